/*
 * Starts DashboardActivity with Robolectric and checks its tile grid. startDashboard builds the
 * activity and drains the main looper so the RecyclerView lays out its tiles. It then hands back
 * the recycler, along with the activity through a one-element array. The tests check the first
 * tile's label and the screen it opens, and the grid's span count on a default screen and a wide
 * one.
 */
package com.ixlerel.dev15933.app111694;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

	private static RecyclerView startDashboard(DashboardActivity[] out) {
		DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// Posted layout work must run before the tiles can be read as children.
		ShadowLooper.idleMainLooper();
		// The one-element array returns the activity alongside the recycler.
		out[0] = activity;
		return (RecyclerView) activity.findViewById(R.id.dashboard_recycler);
	}

	@Test
	public void tilesShowScreensAndTapOpensIt() {
		DashboardActivity[] activity = new DashboardActivity[1];
		RecyclerView recycler = startDashboard(activity);
		assertEquals("Home", String.valueOf(activity[0].getTitle()));
		TextView tile = (TextView) recycler.getChildAt(0);
		assertEquals("Audio Player", tile.getText().toString());

		tile.performClick();
		Intent started = shadowOf(activity[0]).getNextStartedActivity();
		// The tap must start exactly this generated activity class.
		assertEquals("com.ixlerel.dev15933.app111694.Audioplayer_1578893106_ffb9831391_8205e2ae25",
				started.getComponent().getClassName());
	}

	@Test
	public void narrowScreenKeepsConfiguredColumns() {
		RecyclerView recycler = startDashboard(new DashboardActivity[1]);
		// On the default screen the configured two columns are kept unchanged.
		assertEquals(2, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
	}

	@Test
	@Config(qualifiers = "w1600dp-h900dp-mdpi")
	public void wideScreenPicksSpanClosestToBaseColumnWidth() {
		// base 960 px over 2 columns is 480 px; 1592 px of list gives 3 columns of 530 px
		RecyclerView recycler = startDashboard(new DashboardActivity[1]);
		assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());

		// attached again, the count is worked out from the configured columns, not the last result
		ViewGroup parent = (ViewGroup) recycler.getParent();
		// Detaching and attaching the recycler again reruns the column computation.
		parent.removeView(recycler);
		parent.addView(recycler);
		assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
	}
}
