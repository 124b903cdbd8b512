package com.ixlerel.dev15933.app111694;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import remote.RemoteServer;

/**
 * The start command (see README): runs the app in its host, Robolectric, launches the activity
 * that the manifest's MAIN/LAUNCHER intent resolves to and prints what its screen shows, with the
 * stand-in remote server of stubs/ answering the sample playlist's URLs.
 * Left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		try (RemoteServer server = RemoteServer.startForSampleData(RuntimeEnvironment.getApplication())) {
			launch();
		}
	}

	private void launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0);
		Class<? extends Activity> launcherClass =
				Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("Screen: " + activity.getTitle());
		RecyclerView tiles = (RecyclerView) activity.findViewById(R.id.dashboard_recycler);
		for (int i = 0; i < tiles.getChildCount(); i++) {
			System.out.println("  [" + ((TextView) tiles.getChildAt(i)).getText() + "]");
		}
	}
}
