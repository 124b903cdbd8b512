/*
 * Records a finished download in a cache file that need not be loaded yet. It reuses the
 * registered map, otherwise reads the file, otherwise starts an empty map, and registers the
 * result. It then pins the key as DOWNLOADED under PATH's file name and writes the file through
 * AudioCacheSaver. The reply echoes the whole request intent, so the sender gets its own extras
 * back.
 */
package com.ixlerel.dev15933.app111694;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Foreground service that marks a download (KEY, at PATH) as downloaded in a cache file other
 * than the active one (AUDIO_CACHE_FILENAME) and saves that file. Broadcasts SAVED, CANCELLED or
 * ERROR carrying the request's extras (KEY, PATH, AUTOPLAY, AUTOPLAY_INTENT).
 */
public class AudioCacheUpdater extends IntentService
{
	private static final String ACTION_SET_DOWNLOADED = "com.ixlerel.dev15933.app111694.AudioCacheUpdater.action.SET_DOWNLOADED";
	private static final String BROADCAST_BASE = "com.ixlerel.dev15933.app111694.AudioCacheUpdater.broadcast.";

	private volatile boolean cancelled;

	public AudioCacheUpdater()
	{
		super("AudioCacheUpdater");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		AudioCacheSaver.startForeground(this);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Other actions get no reply broadcast at all.
		if (!ACTION_SET_DOWNLOADED.equals(intent.getAction())) {
			return;
		}
		String filename = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.AUDIO_CACHE_FILENAME");
		String key = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.KEY");
		String path = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.PATH");
		String result = "ERROR";
		try {
			AudioCacheMap map = AudioCacheService.findCacheMap(filename);
			if (map == null) {
				try {
					map = AudioCacheLoader.readCacheFile(this, filename);
				} catch (FileNotFoundException e) {
					// A missing file is not an error: the first download recorded for it starts a
					// fresh map.
					map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
				}
				AudioCacheService.registerCacheMap(filename, map);
			}
			// Only PATH's file name is kept; setFileName places it under the cache directory.
			map.setFileName(key, new File(path).getName());
			map.setCached(key, true);
			map.setItemStatus(key, CacheItem.CacheState.DOWNLOADED);
			// The in-memory map is already updated here; cancelling only skips the write to disk.
			if (cancelled) {
				result = "CANCELLED";
			}
			else {
				AudioCacheSaver.writeCacheFile(this, filename, map);
				result = "SAVED";
			}
		} catch (IOException | IllegalArgumentException e) {
			e.printStackTrace();
		}
		AudioCacheLoader.reply(this, BROADCAST_BASE + result, intent);
	}

	@Override
	public void onDestroy()
	{
		cancelled = true;
		stopForeground(true);
		super.onDestroy();
	}
}
