package com.bumptech.glide;

import com.bumptech.glide.load.DecodeFormat;

/**
 * Stand-in for Glide's builder under the name this app calls: no published Glide has this shape.
 * It only holds the decode format that a registered module sets.
 */
public class GlideBuilder {
	public DecodeFormat decodeFormat = DecodeFormat.DEFAULT;
}
