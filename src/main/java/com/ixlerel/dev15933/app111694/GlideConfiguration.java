/*
 * A Glide module that makes decoding prefer ARGB_8888 and registers no components of its own.
 */
package com.ixlerel.dev15933.app111694;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * Configure PREFER_ARGB_8888 as default format.
 */
public class GlideConfiguration implements GlideModule {
	@Override
	public final void applyOptions( Context context, GlideBuilder builder ) {
		// This becomes the default decode format for image loads.
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}

	@Override
	public void registerComponents(Context context, Glide glide) {
		// no components of its own
	}
}
