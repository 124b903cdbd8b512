/*
 * Plays a four-track player playlist through AudioService under Robolectric, with
 * ShadowMediaPlayer turning every source into a one-second track. send starts the service with an
 * action and an optional track index, then waits until playback leaves Preparing. finishTrack
 * advances the main looper past the end of the track so that completion handling runs. The tests
 * check the state broadcasts, the titles, the playlist index, and how the repeat and shuffle modes
 * choose the next track.
 */
package com.ixlerel.dev15933.app111694;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.ixlerel.dev15933.app111694.AudioService.PlaybackState;
import com.ixlerel.dev15933.app111694.Playlist.RepeatMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	private static final String PREFIX = "com.ixlerel.dev15933.app111694.";
	/**
	 * finishTrack idles 10 ms past this length so the completion has surely fired.
	 */
	private static final int TRACK_MILLIS = 1000;

	private final ServiceHost host = new ServiceHost(PREFIX + "broadcast.STATE_CHANGED",
			PREFIX + "broadcast.POSITION_CHANGED", PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED");
	private AudioService audio;
	private Playlist playlist;

	@Before
	public void setUp() {
		// the device's decoder: every data source is a one-second track, ready at once
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
		audio = host.service(AudioService.class);
		// The playlist comes from PlaylistManagerTest: "Morning Tone" is index 0, "Evening Tone"
		// is index 1, and the last index is 3.
		playlist = PlaylistManagerTest.playerPlaylist(host.app, true);
		audio.setPlaylist(playlist);
	}

	@After
	public void tearDown() {
		host.close();
	}

	private void send(String action, int index) throws Exception {
		Intent intent = new Intent(PREFIX + "audio.action." + action).setClass(host.app, AudioService.class);
		// An index of -1 sends no TRACK_INDEX, which PAUSE, NEXT, PREV and STOP use.
		if (index >= 0) {
			intent.putExtra(PREFIX + "extra.TRACK_INDEX", index);
		}
		host.app.startService(intent);
		// Waiting past Preparing lets each caller assert on a settled state.
		host.runUntil(() -> audio.getPlaybackState() != PlaybackState.Preparing);
	}

	private List<String> states() {
		List<String> states = new ArrayList<>();
		for (Intent intent : host.broadcasts) {
			if (intent.getAction().endsWith("STATE_CHANGED")) {
				states.add(intent.getStringExtra(PREFIX + "extra.STATE"));
			}
		}
		return states;
	}

	private void finishTrack() throws Exception {
		// Idling the main looper past the duration makes the shadow player complete the track.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MILLIS + 10));
		host.runUntil(() -> audio.getPlaybackState() != PlaybackState.Preparing);
	}

	@Test
	public void playPauseResumeNextPreviousSeekAndStop() throws Exception {
		send("PLAY", 0);
		assertEquals(PlaybackState.Playing, audio.getPlaybackState());
		assertEquals("Morning Tone", audio.getTrackTitle());
		assertEquals(TRACK_MILLIS, audio.getDuration());
		assertEquals("Morning Tone", host.last("NOW_PLAYING_TEXT_CHANGED").getStringExtra(PREFIX + "extra.NOW_PLAYING_TEXT"));

		send("PAUSE", -1);
		send("PLAY", 0);
		send("NEXT", -1);
		assertEquals("Evening Tone", audio.getTrackTitle());
		send("PREV", -1);
		assertEquals(0, playlist.getCurrentIndex());

		audio.seekTo(400);
		host.runUntil(() -> host.last("POSITION_CHANGED") != null);
		assertEquals(400, host.last("POSITION_CHANGED").getIntExtra(PREFIX + "extra.SEEK_POSITION", -1));
		send("STOP", -1);
		// Every track change passes through Preparing before Playing, while resuming after PAUSE
		// goes straight back to Playing.
		assertEquals("[Preparing, Playing, Paused, Playing, Preparing, Playing, Preparing, Playing, Stopped]",
				states().toString());
	}

	@Test
	public void completedTrackMovesOnByRepeatMode() throws Exception {
		playlist.repeatMode = RepeatMode.ONE_TRACK;
		send("PLAY", 1);
		finishTrack();
		assertEquals(1, playlist.getCurrentIndex());
		assertEquals(PlaybackState.Playing, audio.getPlaybackState());

		audio.setRepeatMode(RepeatMode.ALL_TRACKS);
		send("PLAY", 3);
		// With ALL_TRACKS, finishing index 3 wraps to index 0.
		finishTrack();
		assertEquals("wraps to the first track", 0, playlist.getCurrentIndex());

		audio.setRepeatMode(RepeatMode.OFF);
		send("PLAY", 3);
		finishTrack();
		// With OFF, finishing the last track stops playback rather than wrapping.
		assertEquals(PlaybackState.Stopped, audio.getPlaybackState());
	}

	@Test
	public void shuffleVisitsEveryTrackOnce() throws Exception {
		playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
		playlist.repeatMode = RepeatMode.OFF;
		send("PLAY", 2);
		// The loop runs until playback stops with repeat off, and all four indexes must have been
		// current by then.
		playlist.reshuffle();
		HashSet<Integer> visited = new HashSet<>();
		visited.add(playlist.getCurrentIndex());
		while (audio.isPlaying()) {
			finishTrack();
			visited.add(playlist.getCurrentIndex());
		}
		assertEquals(4, visited.size());
		assertTrue(audio.isStopped());
	}
}
