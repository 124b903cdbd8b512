/*
 * Applies every GlideModule declared in the manifest to a fresh GlideBuilder. It then reads the
 * builder's private decodeFormat field by reflection to check that ARGB_8888 was chosen.
 */
package com.ixlerel.dev15933.app111694;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {
	@Test
	public void manifestModuleMakesBuilderPreferArgb8888() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		GlideBuilder builder = new GlideBuilder(app);
		for (GlideModule module : new ManifestParser(app).parse()) {
			module.applyOptions(app, builder);
		}
		// A Glide release that renames this private field makes getDeclaredField throw
		// NoSuchFieldException.
		Field format = GlideBuilder.class.getDeclaredField("decodeFormat");
		format.setAccessible(true);
		assertEquals(DecodeFormat.PREFER_ARGB_8888, format.get(builder));
	}
}
