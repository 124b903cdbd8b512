package com.ixlerel.dev15933.app111694;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Configure PREFER_ARGB_8888 as default format.
 */
public class GlideConfiguration implements a {
	@Override
	public final void a( GlideBuilder builder ) {
		// Every builder passed here prefers ARGB_8888 decoding, which keeps an alpha channel.
		builder.decodeFormat = DecodeFormat.PREFER_ARGB_8888;
	}
}
