package com.ixlerel.dev15933.app111694;

import android.os.Environment;

import java.io.File;

/**
 * Where the audio cache lives and whether that storage can be used now.
 */
public final class CachePrefs
{
	private CachePrefs()
	{
	}

	public static boolean isStorageAvailable()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	static File getCacheDirectory()
	{
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.ixlerel.dev15933.app111694/files/audio_cache");
	}
}
