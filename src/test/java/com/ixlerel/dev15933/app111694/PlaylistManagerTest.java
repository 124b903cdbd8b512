/*
 * Runs the playlist manager service through ServiceHost with its EXPAND, LOAD, SAVE and CANCEL
 * intents. It checks the broadcasts it sends, the status it stores, the file it writes and the
 * playlist it keeps statically. playerPlaylist builds the playlist the player hands over;
 * expandIntent stores it as the manager's last playlist before naming the resource arrays and the
 * file. Feed episodes come from the sample server when a test starts it; without it, expansion
 * fails.
 */
package com.ixlerel.dev15933.app111694;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import remote.RemoteServer;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	static final String PLAYLIST_ID = "com.ixlerel.dev15933.app111694.Audioplayer_1578893106_ffb9831391_8205e2ae25";
	private static final String MANAGER = "com.ixlerel.dev15933.app111694.Audioplayer_1578893106_ffb9831391_8205e2ae25.PlaylistManager.";
	/**
	 * Extras use a different prefix from the manager's actions.
	 */
	private static final String EXTRA = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.";
	/**
	 * Saved in the app's private files directory, where getFileStreamPath finds it.
	 */
	private static final String FILE = "Audioplayer_1578893106_ffb9831391_8205e2ae25_playlist.json";

	private final ServiceHost host = new ServiceHost(MANAGER + "broadcast.PLAYLIST_LOADED",
			MANAGER + "broadcast.PLAYLIST_NOT_LOADED", MANAGER + "broadcast.PLAYLIST_EXPANDED",
			MANAGER + "broadcast.PLAYLIST_SAVED", MANAGER + "broadcast.ERROR");

	@After
	public void tearDown() {
		host.close();
	}

	/** The playlist the player hands to the manager before expanding, as the player builds it. */
	static Playlist playerPlaylist(android.content.Context context, boolean withSources) {
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(context);
		expander.path = "Audioplayer_1578893106_ffb9831391_8205e2ae25/playlist_21";
		if (withSources) {
			expander.withSources(context, R.array.Audioplayer_1578893106_ffb9831391_8205e2ae25_track_files,
					R.array.Audioplayer_1578893106_ffb9831391_8205e2ae25_track_titles,
					R.array.Audioplayer_1578893106_ffb9831391_8205e2ae25_track_descriptions,
					R.array.Audioplayer_1578893106_ffb9831391_8205e2ae25_track_types);
		}
		expander.id = PLAYLIST_ID;
		return expander.build();
	}

	private void expand() {
		// startService only queues the intent; ServiceHost runs it inside the next runUntil.
		host.app.startService(expandIntent());
	}

	private Intent expandIntent() {
		Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.setLastPlaylist(playerPlaylist(host.app, false));
		Intent intent = new Intent(MANAGER + "action.EXPAND").setClass(host.app,
				Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.class);
		intent.putExtra(EXTRA + "FILES_RES_ID", R.array.Audioplayer_1578893106_ffb9831391_8205e2ae25_track_files);
		intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1578893106_ffb9831391_8205e2ae25_track_titles);
		intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1578893106_ffb9831391_8205e2ae25_track_descriptions);
		intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1578893106_ffb9831391_8205e2ae25_track_types);
		intent.putExtra(EXTRA + "FILENAME", FILE);
		// Expansion is followed by a save, so PLAYLIST_SAVED comes after PLAYLIST_EXPANDED.
		intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		return intent;
	}

	/**
	 * Waits for the first broadcast after clearing, which is PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED; a file older than maxAge milliseconds counts as stale.
	 */
	private void load(long maxAge) throws Exception {
		host.broadcasts.clear();
		Intent intent = new Intent(MANAGER + "action.LOAD").setClass(host.app,
				Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.class);
		intent.putExtra(EXTRA + "FILENAME", FILE);
		intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
		host.app.startService(intent);
		host.runUntil(() -> !host.broadcasts.isEmpty());
	}

	@Test
	public void expandFetchesFeedEpisodesSavesAndHandsThemToAudioService() throws Exception {
		AudioService audio = host.service(AudioService.class);
		audio.setPlaylist(playerPlaylist(host.app, true));
		try (RemoteServer server = RemoteServer.startForSampleData(host.app)) {
			expand();
			host.runUntil(() -> host.last("PLAYLIST_SAVED") != null);
		}
		// Exactly these two broadcasts, in this order, and no error.
		assertEquals("[PLAYLIST_EXPANDED, PLAYLIST_SAVED]", host.actions().toString());
		Playlist expanded = Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.getLastPlaylist();
		// The bundled tracks followed by the feed's episodes, six in all.
		assertEquals(6, expanded.size());
		assertEquals("Episode 1: Middle C", expanded.getItem(4).title);
		assertEquals("http://127.0.0.1:18765/episode2.wav", expanded.getItem(5).uri);
		assertTrue(expanded.getItem(5).isDownloadable());
		assertEquals("Audioplayer_1578893106_ffb9831391_8205e2ae25/playlist_21", expanded.folder);
		assertTrue(host.app.getFileStreamPath(FILE).exists());
		assertEquals(PlaylistStatus.SAVED, Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.getStatus(host.app));
		// After expanding, the manager hands the six items to the running AudioService as well.
		assertEquals("the service plays the expanded playlist", 6, audio.getPlaylist().size());
	}

	@Test
	public void expandWithServerDownEndsInErrorExpanding() throws Exception {
		expand();
		host.runUntil(() -> host.last("ERROR") != null);
		assertEquals("ERROR_EXPANDING", host.last("ERROR").getStringExtra(EXTRA + "STATUS"));
		assertTrue(host.actions().stream().noneMatch(a -> a.equals("PLAYLIST_EXPANDED")));
	}

	@Test
	public void expandAfterCancelReportsOnlyTheCancel() throws Exception {
		Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager manager =
				host.service(Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.class);
		// Delivering CANCEL through onStartCommand and then running the expansion directly on the
		// test thread makes the cancel land before the expansion starts.
		manager.onStartCommand(new Intent(MANAGER + "action.CANCEL"), 0, 1);
		manager.onHandleIntent(expandIntent());
		// One pass of the host loop delivers the broadcasts the expansion sent.
		host.runUntil(() -> true);
		assertEquals("[ERROR]", host.actions().toString());
		assertEquals("CANCELLED_EXPANDING", host.last("ERROR").getStringExtra(EXTRA + "STATUS"));
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.getStatus(host.app));
	}

	@Test
	public void loadGivesSavedPlaylistOrStaleOrNotFound() throws Exception {
		// No file has been saved yet, so the load reports NOT_FOUND.
		load(86400000L);
		assertEquals("NOT_FOUND", host.last("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

		Playlist saved = playerPlaylist(host.app, true);
		saved.setCurrentIndex(2);
		Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.setLastPlaylist(saved);
		host.app.startService(new Intent(MANAGER + "action.SAVE").setClass(host.app,
				Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.class).putExtra(EXTRA + "FILENAME", FILE));
		host.runUntil(() -> host.last("PLAYLIST_SAVED") != null);
		// Clearing the kept playlist makes the next load's result come from the file alone.
		Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.setLastPlaylist(null);

		load(86400000L);
		assertNotNull(host.last("PLAYLIST_LOADED"));
		Playlist loaded = Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.getLastPlaylist();
		assertTrue(loaded.isEqualTo(saved));
		assertEquals(2, loaded.getCurrentIndex());
		assertEquals(saved.folder, loaded.folder);
		assertEquals(AudioItem.StreamType.LIVE, loaded.getItem(3).streamType);

		File file = host.app.getFileStreamPath(FILE);
		// 86400000 ms is one day; backdating the file by two days puts it past the one-day limit,
		// so the load reports STALE.
		assertTrue(file.setLastModified(System.currentTimeMillis() - 2 * 86400000L));
		load(86400000L);
		assertEquals("STALE", host.last("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
		assertNull(host.last("PLAYLIST_LOADED"));
	}
}
