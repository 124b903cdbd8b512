/*
 * Unit checks of Playlist's own rules, run without services: how advancing and going back move the
 * current index at the ends of the list and under each repeat mode, and how feed parsing turns RSS
 * items into episodes.
 */
package com.ixlerel.dev15933.app111694;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixlerel.dev15933.app111694.Playlist.PlaylistAdvanceReason;
import com.ixlerel.dev15933.app111694.Playlist.RepeatMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	/**
	 * Three bundled items titled a, b and c, with no current track.
	 */
	private static Playlist threeTracks() {
		Playlist playlist = new Playlist();
		for (String name : new String[]{"a", "b", "c"}) {
			playlist.add(new AudioItem(name + ".wav", name, "", AudioItem.StreamType.ASSET));
		}
		return playlist;
	}

	@Test
	public void advanceStopsAtEndUnlessRepeatingAllAndPreviousStaysOnFirst() {
		Playlist playlist = threeTracks();
		assertTrue(playlist.advance(PlaylistAdvanceReason.MANUAL));
		assertEquals("with no current track, advancing starts at the first", 0, playlist.getCurrentIndex());
		playlist.setCurrentIndex(2);
		// At the last track with the default repeat mode, advancing returns false and stays put.
		assertFalse(playlist.advance(PlaylistAdvanceReason.MANUAL));
		assertEquals(2, playlist.getCurrentIndex());

		playlist.repeatMode = RepeatMode.ONE_TRACK;
		assertFalse("only ALL_TRACKS wraps past the last track", playlist.advance(PlaylistAdvanceReason.MANUAL));
		assertEquals(2, playlist.getCurrentIndex());

		playlist.setCurrentIndex(0);
		playlist.moveToPrevious();
		assertEquals(0, playlist.getCurrentIndex());
		// An index past the three items clears the current track to -1.
		playlist.setCurrentIndex(7);
		assertEquals(-1, playlist.getCurrentIndex());
	}

	@Test
	public void feedItemsWithoutEnclosureAreNoEpisodes() throws Exception {
		// The trailer has no enclosure and is dropped; the episode's title is trimmed and its
		// author becomes the artist.
		String rss = "<rss><channel><title>Feed</title>"
				+ "<item><title>Trailer</title><description>text only</description></item>"
				+ "<item><title> One </title><description>First</description><author>Ann</author>"
				+ "<enclosure url=\"http://127.0.0.1:1/1.mp3\" type=\"audio/mpeg\"/></item>"
				+ "</channel></rss>";
		List<AudioItem> episodes = Playlist.PlaylistExpander.parseFeed(
				new ByteArrayInputStream(rss.getBytes(StandardCharsets.UTF_8)));
		assertEquals(1, episodes.size());
		assertEquals("One", episodes.get(0).title);
		assertEquals("Ann", episodes.get(0).artist);
		assertEquals("http://127.0.0.1:1/1.mp3", episodes.get(0).uri);
		assertEquals(AudioItem.StreamType.EPISODE, episodes.get(0).streamType);
	}
}
