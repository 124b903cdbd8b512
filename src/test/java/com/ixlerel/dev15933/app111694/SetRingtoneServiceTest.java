/*
 * Drives SetRingtoneService under Robolectric and checks the broadcast it answers with. Each test
 * sends an AudioItem, folder and ringtone type through set(), which starts the service and waits
 * until a RINGTONE_SET or ERROR reply arrives. Successful replies are checked against
 * RingtoneManager's default and the copied content. Refusals are checked against the content
 * resolver's records or the error text.
 */
package com.ixlerel.dev15933.app111694;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	private static final String PREFIX = "com.ixlerel.dev15933.app111694.SetRingtoneService.";
	/**
	 * Collects broadcasts whose action is one of the two names given; set() reads the first of
	 * them.
	 */
	private final ServiceHost host = new ServiceHost(PREFIX + "RINGTONE_SET", PREFIX + "ERROR");

	@After
	public void tearDown() {
		host.close();
	}

	private Intent set(AudioItem item, int type) throws Exception {
		// Cleared first so each call in the loop reads the reply to its own start, not one left
		// from the previous type.
		host.broadcasts.clear();
		Intent intent = new Intent(host.app, SetRingtoneService.class);
		intent.putExtra(PREFIX + "AUDIO_ITEM", item);
		intent.putExtra(PREFIX + "AUDIO_FOLDER", "Audioplayer_1578893106_ffb9831391_8205e2ae25/playlist_21");
		intent.putExtra(PREFIX + "RINGTONE_TYPE", type);
		host.app.startService(intent);
		// Runs the host until at least one broadcast is collected; only the first is returned.
		host.runUntil(() -> !host.broadcasts.isEmpty());
		return host.broadcasts.get(0);
	}

	@Test
	public void bundledTrackBecomesDefaultRingtoneNotificationAndAlarm() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AudioItem item = new AudioItem("morning_tone.wav", "Morning Tone", "", AudioItem.StreamType.ASSET);
		int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		for (int i = 0; i < types.length; i++) {
			Intent reply = set(item, types[i]);
			// The assertion message carries the action and error text, so a failure shows why the
			// service refused.
			assertTrue(reply.getAction() + " " + reply.getStringExtra(PREFIX + "ERROR_MESSAGE"), reply.getAction().endsWith("RINGTONE_SET"));
			Uri uri = Uri.parse(reply.getStringExtra(PREFIX + "RINGTONE_URI"));
			assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(host.app, types[i]));
			// Reading through the returned URI checks that the file behind the new default holds
			// the expected number of bytes.
			try (InputStream copy = host.app.getContentResolver().openInputStream(uri)) {
				assertEquals(16044, copy.readAllBytes().length);
			}
		}
	}

	@Test
	public void undownloadedRemoteTrackLeavesNoMediaStoreEntry() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AudioItem remote = new AudioItem("http://127.0.0.1:18765/track.wav", "Remote Tone", "", AudioItem.StreamType.REMOTE);
		Intent reply = set(remote, RingtoneManager.TYPE_RINGTONE);
		assertTrue(reply.getAction().endsWith("ERROR"));
		ShadowContentResolver store = shadowOf(host.app.getContentResolver());
		// No server is started in this test, so the service must report ERROR, and the one row it
		// inserted must be deleted again.
		assertEquals(1, store.getInsertStatements().size());
		assertEquals("the row made for the copy is removed again", 1, store.getDeletedUris().size());
	}

	@Test
	public void liveStreamIsRefused() throws Exception {
		AudioItem stream = new AudioItem("http://127.0.0.1:18765/stream", "Tone Radio", "", AudioItem.StreamType.LIVE);
		Intent reply = set(stream, RingtoneManager.TYPE_ALARM);
		assertTrue(reply.getAction().endsWith("ERROR"));
		assertEquals("A live stream cannot be set as alarm sound.", reply.getStringExtra(PREFIX + "ERROR_MESSAGE"));
	}
}
