package com.bumptech.glide.d;

import com.bumptech.glide.GlideBuilder;

/**
 * Stand-in for Glide's module interface under the shortened name this app implements: the app's
 * module named in the manifest meta-data gets the builder handed to it.
 */
public interface a {
	void a(GlideBuilder builder);
}
