package com.ixlerel.dev15933.app111694;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

/**
 * The two cache settings of the settings screen: keep downloaded tracks cached, and download
 * queued tracks automatically. attach() gives them the app's preferences.
 */
public final class CacheSettings
{
	static final String KEY_KEEP_CACHED = "cache_keep_downloads";
	static final String KEY_AUTO_DOWNLOAD = "cache_auto_download";

	private static volatile SharedPreferences preferences;

	private CacheSettings()
	{
	}

	public static void attach(Context context)
	{
		preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static boolean keepCached()
	{
		SharedPreferences prefs = preferences;
		return prefs == null || prefs.getBoolean(KEY_KEEP_CACHED, true);
	}

	public static boolean autoDownload()
	{
		SharedPreferences prefs = preferences;
		return prefs != null && prefs.getBoolean(KEY_AUTO_DOWNLOAD, false);
	}
}
