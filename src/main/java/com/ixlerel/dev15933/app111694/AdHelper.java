package com.ixlerel.dev15933.app111694;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service: load and resume show no ad, the ad area is hidden. Also holds the
 * listener type that AudioCacheService reports cache item status changes through.
 */
public interface AdHelper
{
	interface StatusListener
	{
		void onStatusChanged(String url, CacheItem.CacheState state);
	}

	/**
	 * No ad service here: the ad area stays hidden.
	 */
	static void load(Activity activity, LinearLayout adLayout)
	{
		if (adLayout != null) {
			adLayout.removeAllViews();
			adLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * No ad service here: there is no ad to resume.
	 */
	static void resume()
	{
	}
}
