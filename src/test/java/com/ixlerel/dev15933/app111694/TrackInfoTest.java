/*
 * Checks the three track-info tasks by running each through run(), which turns their callbacks
 * into one awaited value. Tags for bundled and remote tracks come from
 * ShadowMediaMetadataRetriever, registered per DataSource by tag(). The stream task reads its
 * counts from the sample RemoteServer. StreamInfoTask's status-page parser is also tested directly
 * on hand-made pages.
 */
package com.ixlerel.dev15933.app111694;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import remote.RemoteServer;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	private static final String TRACK = "Audioplayer_1578893106_ffb9831391_8205e2ae25/playlist_21/morning_tone.wav";

	@After
	public void tearDown() {
		// Resets the descriptor transform so later tests build DataSources from descriptors the
		// default way.
		DataSource.setFileDescriptorTransform(null);
	}

	/** Runs a task as the player does and gives what its callbacks heard: the result, or "failed". */
	private static <S> Object run(Function<TrackInfoCallbacks, TrackInfoTask<S>> task, S source) throws Exception {
		CompletableFuture<Object> heard = new CompletableFuture<>();
		task.apply(new TrackInfoCallbacks() {
			@Override
			public void onFinishedSucceeded(AudioItem item, ItemResult result) {
				heard.complete(result);
			}

			@Override
			public void onFinishedFailed(AudioItem item) {
				heard.complete("failed");
			}
		}).execute(source);
		// The future holds the ItemResult or the string "failed". A task that never calls back
		// ends the test in a TimeoutException after ten seconds.
		return heard.get(10, TimeUnit.SECONDS);
	}

	private static void tag(DataSource source, String title, String artist, String album, String year) {
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, year);
	}

	@Test
	public void bundledRemoteAndStreamTracksGiveTheirValues() throws Exception {
		// the device's metadata reader knows the bundled file by its place in the package
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		// The transform keys a descriptor only by its start offset. That makes the DataSource
		// tagged here equal to the one the task builds from a second openFd of the same asset.
		AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd(TRACK);
		tag(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
				"Morning", "Tone Studio", "Tones", "2026");
		ItemResult local = (ItemResult) run(LocalInfoTask::new,
				RuntimeEnvironment.getApplication().getAssets().openFd(TRACK));
		// The description joins artist, album and year with commas; the title is not part of it.
		assertEquals("Tone Studio, Tones, 2026", local.getDescription());

		String url = "http://127.0.0.1:18765/track.wav";
		tag(DataSource.toDataSource(url), "Remote", "Tone Studio", "Far Tones", "2025");
		assertEquals("Tone Studio, Far Tones, 2025", ((ItemResult) run(RemoteInfoTask::new, url)).getDescription());

		try (RemoteServer server = RemoteServer.startForSampleData(RuntimeEnvironment.getApplication())) {
			// One full read of /stream makes the server count a listener who has already left,
			// hence current 0 while peak and unique are 1.
			try (InputStream listen = new URL("http://127.0.0.1:18765/stream").openStream()) {
				listen.readAllBytes();
			}
			ItemResult stream = (ItemResult) run(StreamInfoTask::new, "http://127.0.0.1:18765/stream");
			assertEquals("Tone Radio - Endless A", stream.getDescription());
			assertEquals(1, stream.online);
			assertEquals(0, stream.currentListeners);
			assertEquals(1, stream.peakListeners);
			assertEquals(1, stream.uniqueListeners);
			assertEquals(32, stream.maxListeners);
			// RemoteServer reports 8000 samples per second times 16 bits, divided by 1000, which
			// is 128.
			assertEquals(128, stream.bitrate);
		}
	}

	@Test
	public void streamServerDownFails() throws Exception {
		// No RemoteServer is started here, so the stream task must end in its failure callback.
		assertEquals("failed", run(StreamInfoTask::new, "http://127.0.0.1:18765/stream"));
	}

	@Test
	public void statusPageKeepsCommasOfSongAndRejectsShortPages() {
		// Fields are current, online, peak, max, unique, bitrate and song. Everything after the
		// sixth comma stays in the song, so "Artist, Song" keeps its comma.
		ItemResult result = StreamInfoTask.parseStatusPage("<html><body>4,0,9,50,6,64,Artist, Song</body></html>");
		assertEquals("Artist, Song", result.getDescription());
		assertEquals(4, result.currentListeners);
		assertEquals(0, result.online);
		assertEquals(64, result.bitrate);
		// A page with only three fields gives null, as does a non-numeric first field.
		assertNull(StreamInfoTask.parseStatusPage("<html><body>4,1,9</body></html>"));
		assertNull(StreamInfoTask.parseStatusPage("<html><body>x,1,9,50,6,64,Song</body></html>"));
	}
}
