/*
 * Loads one cache file on the IntentService worker thread and puts the map into
 * AudioCacheService's registry for the rest of the app. It then sends a local broadcast whose
 * action is BROADCAST_BASE plus the result word. The MERGE_AND_DELETE flag is not acted on here;
 * it is only copied into the reply for the receiver. readCacheFile and reply are also called by
 * AudioCacheUpdater, and reply by AudioCacheSaver.
 */
package com.ixlerel.dev15933.app111694;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a cache file (FILENAME, in the app's files) into an AudioCacheMap, registers it with
 * AudioCacheService under that name and broadcasts LOADED, FILE_NOT_FOUND, CANCELLED or ERROR,
 * echoing FILENAME and MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService
{
	static final String EXTRA_FILENAME = "com.ixlerel.dev15933.app111694.extra.FILENAME";
	static final String EXTRA_MERGE_AND_DELETE = "com.ixlerel.dev15933.app111694.extra.MERGE_AND_DELETE";
	private static final String BROADCAST_BASE = "com.ixlerel.dev15933.app111694.AudioCacheLoader.broadcast.";

	/**
	 * Set by onDestroy and read on the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;

	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
	}

	static AudioCacheMap readCacheFile(Context context, String filename) throws IOException
	{
		// getFileStreamPath resolves filename inside the app's private files directory, and
		// try-with-resources closes the stream even when read throws.
		try (InputStream in = new BufferedInputStream(new FileInputStream(context.getFileStreamPath(filename)))) {
			// Bounded by the default size, so a file holding more items loses its earliest-read
			// ones while it is read, and evict deletes their files on disk.
			return AudioCacheMap.read(in, AudioCacheService.defaultCacheSize());
		}
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String filename = intent.getStringExtra(EXTRA_FILENAME);
		String result;
		try {
			AudioCacheMap map = readCacheFile(this, filename);
			// Checked only after the whole read; a cancelled load is read but never registered.
			if (cancelled) {
				result = "CANCELLED";
			}
			else {
				AudioCacheService.registerCacheMap(filename, map);
				result = "LOADED";
			}
		} catch (FileNotFoundException e) {
			result = "FILE_NOT_FOUND";
		} catch (IOException | IllegalArgumentException e) {
			result = "ERROR";
		}
		Intent extras = new Intent();
		extras.putExtra(EXTRA_FILENAME, filename);
		// Defaults to false when the request lacks it, so the reply always carries this extra.
		extras.putExtra(EXTRA_MERGE_AND_DELETE, intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false));
		reply(this, BROADCAST_BASE + result, extras);
	}

	/**
	 * Sends a cache service's local reply broadcast with the extras of extras.
	 */
	static void reply(Context context, String action, Intent extras)
	{
		Intent reply = new Intent(action);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtras(extras);
		LocalBroadcastManager.getInstance(context).sendBroadcast(reply);
	}

	@Override
	public void onDestroy()
	{
		cancelled = true;
		super.onDestroy();
	}
}
