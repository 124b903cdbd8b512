/*
 * Drives the audio player screen end to end under Robolectric, as a user would. Each test opens
 * the screen from the dashboard's first tile, lets ServiceHost run the services the app starts and
 * binds, and records their local broadcasts. It then checks the views, toasts, dialogs, menus and
 * service state that result. setUp gives every test the same start: mounted storage, a media
 * player that reports each source as TRACK_MILLIS long, the sample-data server, bindable audio and
 * cache services, and a finished first playlist save. The helpers lay out the row list, open
 * context menus by row and pick entries by their localized titles.
 */
package com.ixlerel.dev15933.app111694;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.ixlerel.dev15933.app111694.CacheItem.CacheState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.time.Duration;

import remote.RemoteServer;

/**
 * The player's jobs as a user runs them: from the dashboard's tile, on the sample data with the
 * stand-in remote server. The test does the host's part: it runs the services the app starts and
 * binds, gives the media decoder's answers and grants what the user grants.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
	/**
	 * Action prefix of the playlist manager's broadcasts; ServiceHost.last matches recorded
	 * actions by suffix, so tests wait on names such as "PLAYLIST_SAVED" alone.
	 */
	private static final String MANAGER = "com.ixlerel.dev15933.app111694.Audioplayer_1578893106_ffb9831391_8205e2ae25.PlaylistManager.";
	private static final String CACHE = "com.ixlerel.dev15933.app111694.AudioCache.broadcast.";
	/**
	 * URI of the remote row; it is also the key for cache lookups and for the metadata registered
	 * in the track-info test.
	 */
	private static final String REMOTE_TRACK = "http://127.0.0.1:18765/track.wav";
	/**
	 * Duration the shadow media player reports for every source, so the total time reads 0:05 and
	 * the seek bar's maximum is 5000.
	 */
	private static final int TRACK_MILLIS = 5000;
	/**
	 * Child positions in the laid-out row list, in the playlist's order: two bundled tones, the
	 * remote track, the live stream, then the first feed episode. The second episode, the sixth
	 * row, has no constant.
	 */
	private static final int ROW_MORNING = 0, ROW_EVENING = 1, ROW_REMOTE = 2, ROW_STREAM = 3, ROW_EPISODE = 4;

	/**
	 * As a field initializer this runs before setUp, so the static cache map and the manager's
	 * kept playlist are cleared and the recorder is registered before any screen starts.
	 */
	private final ServiceHost host = new ServiceHost(MANAGER + "broadcast.PLAYLIST_LOADED",
			MANAGER + "broadcast.PLAYLIST_NOT_LOADED", MANAGER + "broadcast.PLAYLIST_EXPANDED",
			MANAGER + "broadcast.PLAYLIST_SAVED", MANAGER + "broadcast.ERROR", CACHE + "DOWNLOADED",
			CACHE + "DOWNLOADING", CACHE + "DELETED", "com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_SET");
	private RemoteServer server;
	private AudioService audio;
	private AudioCacheService cache;
	private ActivityController<Audioplayer_1578893106_ffb9831391_8205e2ae25> controller;
	private Audioplayer_1578893106_ffb9831391_8205e2ae25 player;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The second MediaInfo argument is the preparation delay; zero lets each source finish
		// preparing on the next looper pass.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
		server = RemoteServer.startForSampleData(host.app);
		// Binding intents are listed with started ones, so the host is told which intents to skip
		// when it runs started services.
		audio = host.bindable(AudioService.class, "com.ixlerel.dev15933.app111694.audio.action.START");
		cache = host.bindable(AudioCacheService.class, null);
		openPlayer();
		// Opening the screen loads or expands the playlist; waiting for the save means each test
		// begins with the six rows in place.
		host.runUntil(() -> host.last("PLAYLIST_SAVED") != null);
	}

	@After
	public void tearDown() {
		// the screen leaves: its receivers would outlive the test in the shared broadcast manager
		controller.pause().stop().destroy();
		host.close();
		server.close();
	}

	/** Opens the player from the dashboard's tile, as a user does. */
	private void openPlayer() throws Exception {
		// Building the player from the intent the dashboard actually started means the screen gets
		// exactly the extras the tile sends.
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		RecyclerView tiles = (RecyclerView) dashboard.findViewById(R.id.dashboard_recycler);
		tiles.getChildAt(0).performClick();
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		controller = Robolectric.buildActivity(Audioplayer_1578893106_ffb9831391_8205e2ae25.class, intent).setup();
		player = controller.get();
	}

	/**
	 * Robolectric does no layout on its own; measuring and laying out at a fixed size on each call
	 * makes the current rows exist as children, so getChildAt(row) works after adapter changes
	 * too.
	 */
	private RecyclerView rows() {
		RecyclerView recycler = (RecyclerView) player.findViewById(R.id.recycler);
		recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		recycler.layout(0, 0, 1000, 3000);
		return recycler;
	}

	private String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the service has left Preparing; for a control that starts no preparation,
	 * runUntil returns after one pass of started services and main-thread work.
	 */
	private void click(int id) throws Exception {
		player.findViewById(id).performClick();
		host.runUntil(() -> audio.getPlaybackState() != AudioService.PlaybackState.Preparing);
	}

	private MenuItem optionsItem(int id) throws Exception {
		// The toolbar menu is filled by main-thread work, so the item may not exist yet;
		// onPrepareOptionsMenu then sets checked and visible states as the screen does before a
		// menu shows.
		host.runUntil(() -> ((Toolbar) player.findViewById(R.id.toolbar)).getMenu().findItem(id) != null);
		Menu menu = ((Toolbar) player.findViewById(R.id.toolbar)).getMenu();
		player.onPrepareOptionsMenu(menu);
		return menu.findItem(id);
	}

	/** Long-presses a row: its context menu, as the row builds it. */
	private ContextMenu contextMenu(int row) {
		// createContextMenu fills the builder through the row's own listener, the same path a long
		// press takes.
		ContextMenuBuilder menu = new ContextMenuBuilder(player);
		rows().getChildAt(row).createContextMenu(menu);
		return menu;
	}

	/**
	 * Matches entries by their localized title rather than by id or position, and returns what the
	 * activity's handler returns; a missing entry fails with its title.
	 */
	private boolean choose(int row, int titleId) {
		ContextMenu menu = contextMenu(row);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(player.getString(titleId))) {
				return player.onContextItemSelected(menu.getItem(i));
			}
		}
		throw new AssertionError("no entry " + player.getString(titleId));
	}

	/**
	 * Same title match as choose, but only reports whether the row offers the entry.
	 */
	private boolean hasEntry(int row, int titleId) {
		ContextMenu menu = contextMenu(row);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(player.getString(titleId))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void playlistRefreshesSavesOnLeavingLoadsOnReturnAndUpGoesHome() throws Exception {
		assertEquals(6, rows().getAdapter().getItemCount());
		assertEquals("Episode 1: Middle C", ((TextView) rows().getChildAt(ROW_EPISODE).findViewById(R.id.row_title)).getText());
		assertEquals("A bundled 440 Hz tone", ((TextView) rows().getChildAt(ROW_MORNING).findViewById(R.id.row_description)).getText());

		MenuItem refresh = optionsItem(R.id.refresh);
		// Clearing first means the PLAYLIST_EXPANDED awaited below comes from this refresh.
		host.broadcasts.clear();
		player.onOptionsItemSelected(refresh);
		// Checked before runUntil, while the expansion has not run yet; the action view collapses
		// once the expand broadcast arrives.
		assertTrue("progress shows on the refresh item", refresh.isActionViewExpanded());
		host.runUntil(() -> host.last("PLAYLIST_EXPANDED") != null);
		assertFalse(refresh.isActionViewExpanded());
		assertEquals(6, rows().getAdapter().getItemCount());

		// The refresh triggers a save of its own; waiting for it and then clearing makes the next
		// PLAYLIST_SAVED the one that leaving the screen causes.
		host.runUntil(() -> host.last("PLAYLIST_SAVED") != null);
		host.broadcasts.clear();
		controller.pause().stop();
		host.runUntil(() -> host.last("PLAYLIST_SAVED") != null);
		// Coming back through restart must load the file saved when the screen left.
		controller.restart().start().resume();
		host.runUntil(() -> host.last("PLAYLIST_LOADED") != null);
		assertEquals(6, rows().getAdapter().getItemCount());

		// android.R.id.home is the Up item; it starts the dashboard and finishes the player.
		shadowOf(player).clickMenuItem(android.R.id.home);
		assertEquals(DashboardActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
		assertTrue(player.isFinishing());
	}

	@Test
	public void rowTapPlaysAndControlsDriveTheService() throws Exception {
		rows().getChildAt(ROW_MORNING).performClick();
		host.runUntil(audio::isPlaying);
		assertEquals("Morning Tone", text(R.id.track_title));
		assertEquals("0:05", text(R.id.time_total));
		SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekbar);
		assertEquals(TRACK_MILLIS, seekBar.getMax());
		// Moves the main looper's clock 2.1 s, running the screen's scheduled updates while the
		// shadow player's position advances with it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue("the seek bar moves", seekBar.getProgress() >= 2000);

		click(R.id.pause);
		assertTrue(audio.isPaused());
		assertEquals(View.VISIBLE, player.findViewById(R.id.play).getVisibility());
		click(R.id.play);
		assertTrue("resumed where it was paused", audio.isPlaying() && audio.getCurrentPosition() >= 2000);
		click(R.id.next);
		assertEquals("Evening Tone", text(R.id.track_title));
		click(R.id.prev);
		assertEquals("Morning Tone", text(R.id.track_title));

		// Calls the listener directly with fromUser true, as a drag does; 3500 ms is shown as
		// 0:03, so partial seconds are dropped.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3500, true);
		host.runUntil(() -> audio.getCurrentPosition() >= 3500);
		assertEquals("0:03", text(R.id.time_current));

		// Stop is reached through the options menu, not a button on the screen.
		player.onOptionsItemSelected(optionsItem(R.id.stop));
		host.runUntil(audio::isStopped);
		assertEquals(View.VISIBLE, player.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void tapOnAnotherRowWhilePausedPlaysThatTrackFromItsStart() throws Exception {
		rows().getChildAt(ROW_MORNING).performClick();
		host.runUntil(audio::isPlaying);
		// Two seconds of play put the paused position well past the 1000 ms bound that the new
		// track's start is checked against.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		click(R.id.pause);
		rows().getChildAt(ROW_EVENING).performClick();
		host.runUntil(audio::isPlaying);
		assertEquals("Evening Tone", audio.getTrackTitle());
		assertTrue("from its start", audio.getCurrentPosition() < 1000);
	}

	@Test
	public void shuffleAndRepeatAreToastedShownAndKept() throws Exception {
		click(R.id.indicator_shuffle);
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		assertEquals(Playlist.ShuffleMode.SHUFFLE, audio.getShuffleMode());
		click(R.id.indicator_repeat);
		assertEquals("Repeating the current track", ShadowToast.getTextOfLatestToast());
		ImageButton repeat = (ImageButton) player.findViewById(R.id.indicator_repeat);
		// One click on the repeat indicator moves it to repeating the current track, shown by the
		// repeat-one drawable.
		assertEquals(R.drawable.ic_repeat_one_black_24dp, shadowOf(repeat.getDrawable()).getCreatedFromResId());

		player.onOptionsItemSelected(optionsItem(R.id.repeat_mode_all));
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio.getRepeatMode());

		// Destroying and reopening the screen shows whether the modes survive through the saved
		// playlist, which the reopened screen loads.
		controller.pause().stop().destroy();
		openPlayer();
		host.runUntil(() -> host.last("PLAYLIST_LOADED") != null);
		assertTrue(optionsItem(R.id.repeat_mode_all).isChecked());
		assertTrue(optionsItem(R.id.shuffle_mode_on).isChecked());
		repeat = (ImageButton) player.findViewById(R.id.indicator_repeat);
		assertEquals(R.drawable.ic_repeat_black_24dp, shadowOf(repeat.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Waits for either the info dialog or a toast. It joins the title and stream texts with "|" so
	 * a test can check both with one prefix, and closes the dialog with its positive button.
	 */
	private String trackInfo(int row) throws Exception {
		choose(row, R.string.audio_context_menu_track_info);
		host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing() || ShadowToast.getLatestToast() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String info = ((TextView) dialog.findViewById(R.id.title_text)).getText() + "|"
				+ ((TextView) dialog.findViewById(R.id.shoutcast_text)).getText();
		((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Android prepares a managed dialog each time it is shown; Robolectric's showDialog only
		// when it creates it, so the host drops the dialog to have it prepared again
		player.removeDialog(2);
		return info;
	}

	@Test
	public void trackInfoForBundledRemoteAndStreamAndFailure() throws Exception {
		// Keys the bundled asset's descriptor by its offset, so the metadata added for this
		// DataSource matches what the retriever is given; the finally block resets this static
		// setting.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		AssetFileDescriptor afd = player.getAssets().openFd(
				"Audioplayer_1578893106_ffb9831391_8205e2ae25/playlist_21/morning_tone.wav");
		DataSource bundled = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		ShadowMediaMetadataRetriever.addMetadata(bundled, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Studio");
		ShadowMediaMetadataRetriever.addMetadata(REMOTE_TRACK, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Far Tones");
		try {
			String bundledInfo = trackInfo(ROW_MORNING);
			// A bundled track is described as Offline; the stream's Online state and bitrate come
			// from the running server.
			assertTrue(bundledInfo, bundledInfo.startsWith("Morning Tone\n\nTone Studio|Offline"));
			String remoteInfo = trackInfo(ROW_REMOTE);
			assertTrue(remoteInfo, remoteInfo.startsWith("Remote Tone\n\nFar Tones|"));
			String stream = trackInfo(ROW_STREAM);
			assertTrue(stream, stream.startsWith("Tone Radio\n\nTone Radio - Endless A|Online"));
			assertTrue(stream, stream.contains("Bitrate: 128 kbps"));

			// With the server gone, the stream's info cannot be fetched and the screen reports
			// that in a toast instead of a dialog.
			server.close();
			choose(ROW_STREAM, R.string.audio_context_menu_track_info);
			host.runUntil(() -> "Unable to get the track info.".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			DataSource.setFileDescriptorTransform(null);
		}
	}

	@Test
	public void setAsNotificationSoundAfterPermissionSteps() throws Exception {
		AppOpsManager appOps = host.app.getSystemService(AppOpsManager.class);
		// MODE_ERRORED makes the write-settings check fail, so choosing the entry shows the
		// rationale dialog first.
		appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), host.app.getPackageName(), AppOpsManager.MODE_ERRORED);
		choose(ROW_MORNING, R.string.audio_context_menu_notification_sound);
		// the write-settings step: the rationale dialog, then the system screen where the user allows it
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the dialog's click posts, which starts the system settings screen for a
		// result.
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(player).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
		// The mode is allowed before the result arrives, as when the user has switched it on in
		// settings.
		appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), host.app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		shadowOf(player).receiveResult(settings, Activity.RESULT_OK, null);
		// the storage permission step
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				shadowOf(player).getLastRequestedPermission().requestedPermissions[0]);
		// The grant must be in place before the result callback, which goes on to set the sound.
		shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		player.onRequestPermissionsResult(shadowOf(player).getLastRequestedPermission().requestCode,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
		host.runUntil(() -> host.last("RINGTONE_SET") != null);

		// Reads all the content the new default notification sound points to and checks its byte
		// count.
		Uri sound = RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_NOTIFICATION);
		try (InputStream in = host.app.getContentResolver().openInputStream(sound)) {
			assertEquals(16044, in.readAllBytes().length);
		}
	}

	@Test
	public void shareEntryAndShareItemSendListeningTo() throws Exception {
		choose(ROW_REMOTE, R.string.audio_context_menu_share);
		Intent sent = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The row entry shares the track's title and URI; the toolbar item below shares the app's
		// name.
		assertEquals("Listening to Remote Tone " + REMOTE_TRACK, sent.getStringExtra(Intent.EXTRA_TEXT));

		player.onOptionsItemSelected(optionsItem(R.id.share));
		sent = shadowOf(player).getNextStartedActivity();
		assertEquals("Listening to Audio Player", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void downloadDeleteDownloadAndPlayAndCancel() throws Exception {
		choose(ROW_REMOTE, R.string.audio_context_menu_download);
		// The cache service runs in the foreground with a Downloading notification while the file
		// transfers, and leaves the foreground once it is done.
		Notification notification = shadowOf(cache).getLastForegroundNotification();
		assertEquals("Downloading", notification.extras.getString(Notification.EXTRA_TITLE));
		host.runUntil(() -> host.last("DOWNLOADED") != null);
		assertTrue(cache.isCached(REMOTE_TRACK));
		assertTrue(shadowOf(cache).isForegroundStopped());

		assertTrue(hasEntry(ROW_REMOTE, R.string.audio_context_menu_delete_download));
		choose(ROW_REMOTE, R.string.audio_context_menu_delete_download);
		host.runUntil(() -> host.last("DELETED") != null);
		assertFalse(cache.isCached(REMOTE_TRACK));

		// Clearing makes the DOWNLOADED awaited next the one for download-and-play, which must
		// also start playback.
		host.broadcasts.clear();
		choose(ROW_REMOTE, R.string.audio_context_menu_download_and_play);
		host.runUntil(() -> host.last("DOWNLOADED") != null && audio.isPlaying());
		assertEquals("Remote Tone", audio.getTrackTitle());

		// a slow server: the episode's download stays running until cancelled
		server.close();
		try (TestServer slow = new TestServer(18765, "/episode1.wav")) {
			host.broadcasts.clear();
			choose(ROW_EPISODE, R.string.audio_context_menu_download);
			host.runUntil(() -> host.last("DOWNLOADING") != null);
			choose(ROW_EPISODE, R.string.audio_context_menu_cancel_download);
			String episode = "http://127.0.0.1:18765/episode1.wav";
			// Cancelling sets the item's state while the transfer is still held; releasing it
			// afterwards lets the service finish and leave the foreground without keeping the
			// file.
			host.runUntil(() -> cache.getItem(episode).state == CacheState.CANCELLED);
			slow.hold.countDown();
			host.runUntil(() -> shadowOf(cache).isForegroundStopped());
			assertFalse(cache.isCached(episode));
		}
	}

	@Test
	public void settingsEntriesChangeWhatCacheSyncKeeps() throws Exception {
		choose(ROW_REMOTE, R.string.audio_context_menu_download);
		host.runUntil(() -> cache.isCached(REMOTE_TRACK));

		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		((RecyclerView) dashboard.findViewById(R.id.dashboard_recycler)).getChildAt(1).performClick();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(dashboard).getNextStartedActivity()).setup().get();
		RecyclerView list = ((android.support.v7.preference.PreferenceFragmentCompat) settings
				.getSupportFragmentManager().findFragmentById(R.id.settings_container)).getListView();
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1000, 2000);
		// The first two preferences are toggled, turning keeping cached files off and automatic
		// downloads on.
		list.getChildAt(0).performClick();
		list.getChildAt(1).performClick();
		assertFalse(CacheSettings.keepCached());
		assertTrue(CacheSettings.autoDownload());

		String episode = "http://127.0.0.1:18765/episode2.wav";
		// A queued item gives the sync something to download once the screen comes back.
		cache.setItemStatus(episode, CacheState.QUEUED);
		controller.pause().stop();
		host.broadcasts.clear();
		controller.restart().start().resume();
		// Resuming the screen runs the cache sync: the remote file goes because files are no
		// longer kept, and the queued episode downloads.
		host.runUntil(() -> !cache.isCached(REMOTE_TRACK) && host.last("DOWNLOADED") != null);
		assertEquals(episode, host.last("DOWNLOADED").getStringExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI"));
	}
}
