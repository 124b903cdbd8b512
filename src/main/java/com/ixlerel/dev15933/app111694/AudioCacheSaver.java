package com.ixlerel.dev15933.app111694;

import android.app.IntentService;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Foreground service that writes the AudioCacheMap registered under FILENAME to that file in the
 * app's files, and broadcasts SAVED, CANCELLED or ERROR with FILENAME.
 */
public class AudioCacheSaver extends IntentService
{
	private static final String BROADCAST_BASE = "com.ixlerel.dev15933.app111694.AudioCacheSaver.broadcast.";

	private volatile boolean cancelled;

	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
	}

	/**
	 * Writes to a temporary file first, so a failed write leaves the old file whole.
	 */
	static void writeCacheFile(Context context, String filename, AudioCacheMap map) throws IOException
	{
		File target = context.getFileStreamPath(filename);
		File temp = new File(target.getPath() + ".tmp");
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(temp))) {
			map.write(out);
		}
		if (!temp.renameTo(target)) {
			temp.delete();
			throw new IOException("Unable to write " + target);
		}
	}

	/**
	 * Puts a cache service in the foreground while it writes a cache file.
	 */
	static void startForeground(Service service)
	{
		Notification notification = new NotificationCompat.Builder(service, "audio_cache")
				.setContentTitle(service.getString(R.string.status_saving_cache))
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setOngoing(true)
				.build();
		service.startForeground(R.id.audio_cache_file_notification, notification);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		startForeground(this);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String filename = intent.getStringExtra(AudioCacheLoader.EXTRA_FILENAME);
		AudioCacheMap map = AudioCacheService.findCacheMap(filename);
		String result = "ERROR";
		if (cancelled) {
			result = "CANCELLED";
		}
		else if (map != null) {
			try {
				writeCacheFile(this, filename, map);
				result = "SAVED";
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		AudioCacheLoader.reply(this, BROADCAST_BASE + result,
				new Intent().putExtra(AudioCacheLoader.EXTRA_FILENAME, filename));
	}

	@Override
	public void onDestroy()
	{
		cancelled = true;
		stopForeground(true);
		super.onDestroy();
	}
}
