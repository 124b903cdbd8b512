package com.ixlerel.dev15933.app111694;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {
	@Test
	public void manifestModuleMakesBuilderPreferArgb8888() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
				PackageManager.GET_META_DATA);
		String module = null;
		for (String key : info.metaData.keySet()) {
			if ("GlideModule".equals(info.metaData.getString(key))) {
				module = key;
			}
		}
		GlideBuilder builder = new GlideBuilder();
		((a) Class.forName(module).getDeclaredConstructor().newInstance()).a(builder);
		assertEquals(DecodeFormat.PREFER_ARGB_8888, builder.decodeFormat);
	}
}
