/*
 * Runs one request at a time on the IntentService worker thread. onHandleIntent reads the item,
 * asset folder and sound type from the extras, and setAsDefault checks them. It then writes a copy
 * of the audio into the shared folder for that type, registers the copy with the MediaStore and
 * makes it the system default. A local broadcast reports either the new content URI or the error
 * message. copy streams from open, which picks either the bundled asset or the shared cached
 * download, and labelOf and directoryOf map the type to a message word and a public folder.
 */
package com.ixlerel.dev15933.app111694;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sets a track (AUDIO_ITEM, bundled in AUDIO_FOLDER or downloaded to the cache) as the default
 * sound of RINGTONE_TYPE: copies it to the shared ringtones, notifications or alarms folder,
 * registers the copy with the MediaStore and makes it the system default of that type.
 * Broadcasts RINGTONE_SET, or ERROR with ERROR_MESSAGE.
 */
public class SetRingtoneService extends IntentService
{
	/**
	 * Every extra and reply action is this prefix plus a suffix, so receivers must register for
	 * PREFIX + "RINGTONE_SET" and PREFIX + "ERROR" exactly.
	 */
	private static final String PREFIX = "com.ixlerel.dev15933.app111694.SetRingtoneService.";

	public SetRingtoneService()
	{
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
		String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
		// A request without a type extra sets the ringtone.
		int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		Intent reply;
		// Any IOException or RuntimeException from setAsDefault becomes an ERROR broadcast
		// carrying the exception message, which a runtime exception may leave null.
		try {
			Uri uri = setAsDefault(item, folder, type);
			reply = new Intent(PREFIX + "RINGTONE_SET").putExtra(PREFIX + "RINGTONE_URI", uri.toString());
		} catch (IOException | RuntimeException e) {
			reply = new Intent(PREFIX + "ERROR").putExtra(PREFIX + "ERROR_MESSAGE", e.getMessage());
		}
		// An intent filter matches only when it lists every category of the intent, so receivers
		// must declare CATEGORY_DEFAULT.
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		// Local broadcasts reach only receivers in this process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
	}

	private Uri setAsDefault(AudioItem item, String folder, int type) throws IOException
	{
		// The label is resolved before any check because every error message below names the sound
		// type.
		String label = getString(labelOf(type));
		if (item == null) {
			throw new IOException(getString(R.string.error_could_not_get_selected_item));
		}
		// Live streams and feeds have no single file that could be copied.
		if (item.streamType.isLive() || item.streamType == AudioItem.StreamType.FEED) {
			throw new IOException(getString(R.string.unable_to_set_live_stream, label));
		}
		// Both storage branches write to shared external storage, so an unmounted state ends the
		// request before anything is written.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			throw new IOException(getString(R.string.unable_to_set_no_external_storage, label));
		}
		String name = item.uri.substring(item.uri.lastIndexOf('/') + 1);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, item.title);
		// Only a ".wav" ending is registered as WAV; every other name is registered as MPEG audio.
		values.put(MediaStore.MediaColumns.MIME_TYPE, name.endsWith(".wav") ? "audio/x-wav" : "audio/mpeg");
		// For the three known types only the matching flag is true; any other type value sets none
		// of them.
		values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// scoped storage: the MediaStore places the copy in the shared folder
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, directoryOf(type) + "/");
			// The row is inserted before the copy because its URI is the write target. A null URI
			// skips the copy and fails at the check below.
			uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			if (uri != null) {
				try {
					// copy takes over the stream and closes it.
					copy(item, folder, getContentResolver().openOutputStream(uri));
				} catch (IOException e) {
					// A failed copy removes the row so no empty entry stays registered.
					getContentResolver().delete(uri, null, null);
					throw e;
				}
			}
		}
		else {
			// Before Q the file is written straight into the public folder and only afterwards
			// registered through its absolute path in DATA.
			File directory = Environment.getExternalStoragePublicDirectory(directoryOf(type));
			directory.mkdirs();
			// An existing file with the same name is truncated and overwritten.
			File file = new File(directory, name);
			try {
				copy(item, folder, new FileOutputStream(file));
			} catch (IOException e) {
				// The partial file is removed before the error propagates.
				file.delete();
				throw e;
			}
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
		}
		// A null here means the insert was refused in either branch.
		if (uri == null) {
			throw new IOException(getString(R.string.unable_to_set_ringtone, label));
		}
		// A SecurityException thrown here is a RuntimeException, which onHandleIntent reports as
		// ERROR; the copy and its row remain.
		RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
		return uri;
	}

	private void copy(AudioItem item, String folder, OutputStream target) throws IOException
	{
		// Resources open in order, so if open throws, the already-held target is still closed
		// before the exception leaves.
		try (OutputStream out = target; InputStream in = open(item, folder)) {
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, read);
			}
		}
	}

	/**
	 * A bundled track from the assets, a remote one from its downloaded file.
	 */
	private InputStream open(AudioItem item, String folder) throws IOException
	{
		// The folder argument only matters for bundled tracks.
		if (item.isAsset()) {
			return getAssets().open(item.getAssetPath(folder));
		}
		// Remote tracks must already be in the shared download cache, because nothing is fetched
		// here.
		File cached = AudioCacheMap.findSharedCachedFile(item.uri);
		if (cached == null) {
			throw new IOException(getString(R.string.unable_to_set_not_downloaded, item.title));
		}
		return new FileInputStream(cached);
	}

	/**
	 * Gives the string resource for error messages; any type other than notification or alarm is
	 * treated as a ringtone.
	 */
	private static int labelOf(int type)
	{
		switch (type) {
			case RingtoneManager.TYPE_NOTIFICATION:
				return R.string.notification_sound;
			case RingtoneManager.TYPE_ALARM:
				return R.string.alarm_sound;
			default:
				return R.string.ringtone;
		}
	}

	/**
	 * Uses the same fallback as labelOf, so a message's wording and the chosen folder always
	 * agree.
	 */
	private static String directoryOf(int type)
	{
		switch (type) {
			case RingtoneManager.TYPE_NOTIFICATION:
				return Environment.DIRECTORY_NOTIFICATIONS;
			case RingtoneManager.TYPE_ALARM:
				return Environment.DIRECTORY_ALARMS;
			default:
				return Environment.DIRECTORY_RINGTONES;
		}
	}
}
