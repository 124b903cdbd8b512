package com.ixlerel.dev15933.app111694;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;

/**
 * The podcast playback settings.
 */
public final class PodcastPreferences
{
	static final String KEY_PLAYBACK_MODE = "podcast_playback_mode";

	private PodcastPreferences()
	{
	}

	/**
	 * The stored playback mode, STREAM when none or an unknown one is stored.
	 */
	public static PlaybackMode load(Context context)
	{
		String name = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(KEY_PLAYBACK_MODE, PlaybackMode.STREAM.name());
		for (PlaybackMode mode : PlaybackMode.values()) {
			if (mode.name().equals(name)) {
				return mode;
			}
		}
		return PlaybackMode.STREAM;
	}
}
