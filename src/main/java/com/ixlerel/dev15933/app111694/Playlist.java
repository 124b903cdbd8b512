/*
 * Holds the tracks of one playlist and moves a current index through them, either in list order or
 * in a shuffled order, applying the repeat rules when it advances. The order list is a permutation
 * of item indexes: add extends it and reshuffle permutes it. positionOf and trackAt convert
 * between play-order positions and item indexes, but only in SHUFFLE mode. PlaylistExpander builds
 * playlists from resource arrays and replaces feed entries with the RSS episodes it fetches.
 * PlaylistLoader writes a playlist to a JSON file in app storage and reads it back through load
 * followed by createPlaylist.
 */
package com.ixlerel.dev15933.app111694;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of AudioItems with a current position, a repeat mode and a shuffle mode. In
 * SHUFFLE mode the tracks are visited in a shuffled order; the indexes stay those of the list.
 */
public class Playlist
{
	public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

	public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

	public enum PlaylistAdvanceReason { MANUAL, COMPLETED }

	public enum PlaylistSourceType { AUTOMATIC, FILE }

	public RepeatMode repeatMode = RepeatMode.OFF;
	public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;
	public PlaylistSourceType sourceType = PlaylistSourceType.AUTOMATIC;
	public String folder;
	public String id;
	public String name;
	public String title;
	public String annotation;
	public String creator;
	public String image;

	private final List<AudioItem> items = new ArrayList<>();
	/**
	 * Holds item indexes and is always the same size as items. Until reshuffle runs, it lists 0 to
	 * size-1 in order.
	 */
	private final List<Integer> order = new ArrayList<>();
	/**
	 * -1 means there is no current track; setCurrentIndex turns any out-of-range value into -1.
	 */
	private int currentIndex = -1;

	/** The loader the last playlist read from a file came from, until clearLoaderState. */
	private static volatile PlaylistLoader lastLoader;

	public static void clearLoaderState()
	{
		lastLoader = null;
	}

	/**
	 * True when a track type of the arrays must be fetched before it can be played: a feed.
	 */
	public static boolean isExpandable(Context context, int typesArray, int filesArray)
	{
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesArray);
		String[] files = resources.getStringArray(filesArray);
		// Scans only as far as both arrays reach; the files array contributes nothing but its
		// length.
		for (int i = 0; i < Math.min(types.length, files.length); i++) {
			if (AudioItem.StreamType.fromTypeName(types[i]) == AudioItem.StreamType.FEED) {
				return true;
			}
		}
		return false;
	}

	void add(AudioItem item)
	{
		items.add(item);
		// order.size() equals the new item's index because both lists grow together. For example,
		// adding a third item appends 2.
		order.add(order.size());
	}

	public int size()
	{
		return items.size();
	}

	public boolean isSameAs(Playlist other)
	{
		// Two different objects count as the same only when this id is non-null and equal to the
		// other's. A null id matches only the same object.
		return other != null && (other == this || (id != null && id.equals(other.id)));
	}

	public boolean isEqualTo(Object other)
	{
		// Requires both the same id and the same tracks in the same positions.
		return other == this || (other instanceof Playlist && isSameAs((Playlist) other)
				&& isSameContent((Playlist) other));
	}

	public boolean isSameContent(Playlist other)
	{
		if (other == null || other.size() != size()) {
			return false;
		}
		for (int i = 0; i < size(); i++) {
			if (!items.get(i).isSameAs(other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	public int getCurrentIndex()
	{
		return currentIndex;
	}

	public void setCurrentIndex(int index)
	{
		// For example, setCurrentIndex(5) on a three-track list sets -1, not the last track.
		currentIndex = isValidIndex(index) ? index : -1;
	}

	public boolean isValidIndex(int index)
	{
		return index >= 0 && index < items.size();
	}

	public boolean canModify(int index)
	{
		return isValidIndex(index);
	}

	public AudioItem getItem(int index)
	{
		return isValidIndex(index) ? items.get(index) : null;
	}

	public AudioItem getCurrentItem()
	{
		return getItem(currentIndex);
	}

	public String getUriAt(int index)
	{
		AudioItem item = getItem(index);
		return item != null ? item.uri : null;
	}

	public int indexOf(AudioItem item)
	{
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSameAs(item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOf(String uri)
	{
		for (int i = 0; i < items.size(); i++) {
			// The first match wins, so when a uri appears more than once the lowest index is
			// returned.
			if (items.get(i).uri.equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A new shuffled order, which starts with the current track.
	 */
	public void reshuffle()
	{
		Collections.shuffle(order);
		// With no current track the shuffled order is left as it is.
		if (currentIndex >= 0) {
			// Integer.valueOf makes remove take out the element with this value rather than the
			// element at this position.
			order.remove(Integer.valueOf(currentIndex));
			// Putting the current track at position 0 means advance continues from the start of
			// the new order, so every other track plays before the order wraps. For example, order
			// [2,0,1] with current track 0 becomes [0,2,1].
			order.add(0, currentIndex);
		}
	}

	/**
	 * Moves to the next track of the play order. A completed track repeats in ONE_TRACK mode; past
	 * the last track the order wraps only in ALL_TRACKS mode, otherwise it stays and returns false.
	 */
	public boolean advance(PlaylistAdvanceReason reason)
	{
		if (items.isEmpty()) {
			return false;
		}
		// Only a completed track repeats in ONE_TRACK mode; a MANUAL advance still moves on to the
		// next track.
		if (reason == PlaylistAdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && currentIndex >= 0) {
			return true;
		}
		// With no current track, play starts at position 0. For example, in SEQUENTIAL mode with
		// three tracks and current track 2, the position is 3: under ALL_TRACKS it wraps to 0,
		// otherwise the method returns false and the current track stays 2.
		int position = currentIndex >= 0 ? positionOf(currentIndex) + 1 : 0;
		if (position >= items.size()) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = 0;
		}
		currentIndex = trackAt(position);
		return true;
	}

	/**
	 * Moves to the previous track of the play order, staying on the first.
	 */
	public void moveToPrevious()
	{
		if (!items.isEmpty()) {
			// The position is clamped at 0, so the first track of the play order stays selected.
			// With no current track, positionOf gives -1 in both modes, which also clamps to the
			// first track of the play order.
			currentIndex = trackAt(Math.max(positionOf(currentIndex) - 1, 0));
		}
	}

	private int positionOf(int index)
	{
		// In SHUFFLE mode this is a linear search of order, and it returns -1 for an index that is
		// not in order.
		return shuffleMode == ShuffleMode.SHUFFLE ? order.indexOf(index) : index;
	}

	private int trackAt(int position)
	{
		return shuffleMode == ShuffleMode.SHUFFLE ? order.get(position) : position;
	}

	/**
	 * Builds playlists: from the four track arrays (withSources, then build) or, through expand,
	 * with each podcast feed entry fetched and replaced by its episodes. cancel() may be called from
	 * another thread while expand runs.
	 */
	public static class PlaylistExpander
	{
		enum State { PENDING, RUNNING, DONE, CANCELLED }

		public String path;
		public PlaylistSourceType sourceType = PlaylistSourceType.AUTOMATIC;
		public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		public RepeatMode repeatMode = RepeatMode.OFF;
		public String id;
		public String name;
		public String title;
		public String annotation;
		public String creator;
		public String image;

		/**
		 * Volatile so that a cancel() from another thread is seen by the checks inside expand.
		 */
		private volatile State state = State.PENDING;
		private final List<AudioItem> sources = new ArrayList<>();
		/**
		 * Set only by a completed expand; calling build on its own leaves this null.
		 */
		private Playlist playlist;

		public PlaylistExpander(Context context)
		{
			// The default name is the simple class name of the given context.
			name = context.getClass().getSimpleName();
		}

		public PlaylistExpander(String id, String name)
		{
			this.id = id;
			this.name = name;
		}

		/**
		 * Each call appends to the same sources, so calling it repeatedly concatenates the array
		 * sets in call order.
		 */
		public PlaylistExpander withSources(Context context, int files, int titles, int descriptions, int types)
		{
			Resources resources = context.getResources();
			addSources(resources.getStringArray(files), resources.getStringArray(titles),
					resources.getStringArray(descriptions), resources.getStringArray(types));
			return this;
		}

		/**
		 * A playlist with this expander's details and its playable sources; feeds are left out.
		 */
		public Playlist build()
		{
			Playlist result = new Playlist();
			result.folder = path;
			result.sourceType = sourceType;
			result.shuffleMode = shuffleMode;
			result.repeatMode = repeatMode;
			result.id = id;
			result.name = name;
			result.title = title;
			result.annotation = annotation;
			result.creator = creator;
			result.image = image;
			for (AudioItem item : sources) {
				// Feed entries are dropped because they cannot be played directly; only expand
				// replaces them with their episodes.
				if (item.streamType != AudioItem.StreamType.FEED) {
					result.add(item);
				}
			}
			if (shuffleMode == ShuffleMode.SHUFFLE) {
				// At this point the new playlist has no current track, so nothing is moved to the
				// front of the shuffled order.
				result.reshuffle();
			}
			return result;
		}

		/**
		 * Builds the playlist with each feed replaced by its episodes. getPlaylist() is null when
		 * a feed could not be fetched or read, or when cancelled.
		 */
		public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types)
		{
			state = State.RUNNING;
			// Sources already added by withSources come before the entries of these arrays.
			addSources(files, titles, descriptions, types);
			List<AudioItem> expanded = new ArrayList<>();
			try {
				for (AudioItem item : sources) {
					// Checked before each source, so a cancel stops the work before the next feed
					// fetch, but a fetch already under way runs to its end.
					if (isCancelled()) {
						return this;
					}
					if (item.streamType == AudioItem.StreamType.FEED) {
						expanded.addAll(fetchEpisodes(item.uri));
					}
					else {
						expanded.add(item);
					}
				}
			} catch (IOException | XmlPullParserException e) {
				e.printStackTrace();
				state = State.DONE;
				return this;
			}
			// sources now holds the expanded list, so build sees episodes instead of feeds.
			sources.clear();
			sources.addAll(expanded);
			// Shares its lock with cancel(). If cancel() runs first, no playlist is set. If
			// cancel() runs after this block, state becomes CANCELLED while getPlaylist() stays
			// non-null.
			synchronized (this) {
				if (!isCancelled()) {
					playlist = build();
					state = State.DONE;
				}
			}
			return this;
		}

		public Playlist getPlaylist()
		{
			return playlist;
		}

		public boolean isRunning()
		{
			return state == State.RUNNING;
		}

		public boolean isPending()
		{
			return state == State.PENDING;
		}

		public boolean isCancelled()
		{
			return state == State.CANCELLED;
		}

		public synchronized void cancel()
		{
			state = State.CANCELLED;
		}

		private void addSources(String[] files, String[] titles, String[] descriptions, String[] types)
		{
			// The files array sets the count; missing titles, descriptions or types become empty
			// strings. For example, 3 files with 2 titles give the third item an empty title.
			for (int i = 0; i < files.length; i++) {
				AudioItem.StreamType type = AudioItem.StreamType.fromTypeName(i < types.length ? types[i] : "");
				sources.add(new AudioItem(files[i], i < titles.length ? titles[i] : "",
						i < descriptions.length ? descriptions[i] : "", type));
			}
		}

		private static List<AudioItem> fetchEpisodes(String feedUrl) throws IOException, XmlPullParserException
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
			try {
				// Any code other than 200, including other 2xx codes, throws.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + connection.getResponseCode() + " for " + feedUrl);
				}
				try (InputStream in = connection.getInputStream()) {
					return parseFeed(in);
				}
			} finally {
				connection.disconnect();
			}
		}

		/**
		 * The episodes of an RSS feed: each item with an enclosure, with its title, description
		 * and author.
		 */
		static List<AudioItem> parseFeed(InputStream in) throws IOException, XmlPullParserException
		{
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser work out the encoding from the document.
			parser.setInput(in, null);
			List<AudioItem> episodes = new ArrayList<>();
			AudioItem episode = null;
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// getName is null for text events, so those events match none of the tag checks
				// below.
				String tag = parser.getName();
				// A new item start replaces any episode still being built.
				if (event == XmlPullParser.START_TAG && "item".equals(tag)) {
					episode = new AudioItem(null, "", "", AudioItem.StreamType.EPISODE);
				}
				else if (event == XmlPullParser.START_TAG && episode != null) {
					if ("enclosure".equals(tag)) {
						// If an item has several enclosures, the url of the last one is kept.
						episode.uri = parser.getAttributeValue(null, "url");
					}
					else if ("title".equals(tag)) {
						// nextText leaves the parser on the closing tag, so the loop's next()
						// continues after this element.
						episode.title = parser.nextText().trim();
					}
					else if ("description".equals(tag)) {
						episode.description = parser.nextText().trim();
					}
					else if ("author".equals(tag) || "itunes:author".equals(tag)) {
						episode.artist = parser.nextText().trim();
					}
				}
				else if (event == XmlPullParser.END_TAG && "item".equals(tag)) {
					// Items without an enclosure url are skipped.
					if (episode != null && episode.uri != null) {
						episodes.add(episode);
					}
					episode = null;
				}
			}
			return episodes;
		}
	}

	/**
	 * Saves a playlist to, and reads one from, a JSON file in the app's files. timestamp is the
	 * time the file was written.
	 */
	public static class PlaylistLoader
	{
		public enum LoaderState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

		/**
		 * Volatile so that another thread can set CANCELLED while load is reading.
		 */
		public volatile LoaderState state = LoaderState.PENDING;
		/**
		 * The file's last-modified time in milliseconds, set after a successful load or save.
		 */
		public long timestamp;
		private Playlist playlist;
		/**
		 * Set by a successful load and read by createPlaylist, so createPlaylist needs a load to
		 * have finished first.
		 */
		private JSONObject json;

		public PlaylistLoader()
		{
		}

		public PlaylistLoader(Playlist playlist)
		{
			this.playlist = playlist;
		}

		public void load(Context context, String filename) throws IOException
		{
			state = LoaderState.RUNNING;
			File file = context.getFileStreamPath(filename);
			StringBuilder text = new StringBuilder();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), StandardCharsets.UTF_8))) {
				// State is checked between lines so that a cancel from another thread stops the
				// read. load then returns with state CANCELLED and json unset.
				for (String line; (line = reader.readLine()) != null && state != LoaderState.CANCELLED; ) {
					text.append(line).append('\n');
				}
				if (state == LoaderState.CANCELLED) {
					return;
				}
				json = new JSONObject(text.toString());
				timestamp = file.lastModified();
				state = LoaderState.DONE;
			} catch (JSONException e) {
				state = LoaderState.FAILED;
				// Text that is not a JSON object marks the loader FAILED and is reported as an
				// IOException, like a read error.
				throw new IOException("Not a playlist file: " + filename, e);
			} catch (IOException e) {
				state = LoaderState.FAILED;
				throw e;
			}
		}

		public void save(Context context, String filename) throws IOException
		{
			state = LoaderState.RUNNING;
			File target = context.getFileStreamPath(filename);
			// The data is written to a .tmp sibling and then renamed. A failed write throws before
			// the rename, so the existing target file is not touched.
			File temp = new File(target.getPath() + ".tmp");
			try (OutputStream out = new FileOutputStream(temp)) {
				out.write(toJson(playlist).toString().getBytes(StandardCharsets.UTF_8));
			} catch (JSONException e) {
				state = LoaderState.FAILED;
				throw new IOException(e);
			}
			if (!temp.renameTo(target)) {
				state = LoaderState.FAILED;
				throw new IOException("Unable to write " + target);
			}
			timestamp = target.lastModified();
			state = LoaderState.DONE;
		}

		/**
		 * The playlist read by load.
		 */
		public Playlist createPlaylist(Context context)
		{
			Playlist result = new Playlist();
			result.sourceType = PlaylistSourceType.FILE;
			// optString with a null fallback keeps an absent key null instead of turning it into
			// an empty string.
			result.id = json.optString("id", null);
			result.name = json.optString("name", null);
			result.title = json.optString("title", null);
			result.annotation = json.optString("annotation", null);
			result.creator = json.optString("creator", null);
			result.image = json.optString("image", null);
			result.folder = json.optString("folder", null);
			// valueOf throws IllegalArgumentException for a stored name that is not a constant of
			// the enum; the same holds for the track type below.
			result.repeatMode = RepeatMode.valueOf(json.optString("repeatMode", RepeatMode.OFF.name()));
			result.shuffleMode = ShuffleMode.valueOf(json.optString("shuffleMode", ShuffleMode.SEQUENTIAL.name()));
			JSONArray tracks = json.optJSONArray("tracks");
			for (int i = 0; tracks != null && i < tracks.length(); i++) {
				JSONObject track = tracks.optJSONObject(i);
				// A missing uri, title or description becomes an empty string, while a missing
				// artist, album or year below stays null.
				AudioItem item = new AudioItem(track.optString("uri"), track.optString("title"),
						track.optString("description"),
						AudioItem.StreamType.valueOf(track.optString("type", AudioItem.StreamType.REMOTE.name())));
				item.artist = track.optString("artist", null);
				item.album = track.optString("album", null);
				item.year = track.optString("year", null);
				result.add(item);
			}
			// Set after all tracks are added so the range check sees the full list, and before
			// reshuffle so the current track leads the new order.
			result.setCurrentIndex(json.optInt("currentIndex", -1));
			if (result.shuffleMode == ShuffleMode.SHUFFLE) {
				result.reshuffle();
			}
			// Records this loader in the static field that clearLoaderState resets.
			lastLoader = this;
			return result;
		}

		public boolean isCancelled()
		{
			return state == LoaderState.CANCELLED;
		}

		public boolean isFailed()
		{
			return state == LoaderState.FAILED;
		}

		public boolean isRunning()
		{
			return state == LoaderState.RUNNING;
		}

		public boolean isPending()
		{
			return state == LoaderState.PENDING;
		}

		private static JSONObject toJson(Playlist playlist) throws JSONException
		{
			JSONObject json = new JSONObject();
			// org.json's put with a null value leaves the key out, and createPlaylist reads a
			// missing key back as null.
			json.put("id", playlist.id);
			json.put("name", playlist.name);
			json.put("title", playlist.title);
			json.put("annotation", playlist.annotation);
			json.put("creator", playlist.creator);
			json.put("image", playlist.image);
			json.put("folder", playlist.folder);
			json.put("repeatMode", playlist.repeatMode.name());
			json.put("shuffleMode", playlist.shuffleMode.name());
			// An index of -1 is written as it is and read back as no current track.
			json.put("currentIndex", playlist.currentIndex);
			JSONArray tracks = new JSONArray();
			for (AudioItem item : playlist.items) {
				JSONObject track = new JSONObject();
				track.put("uri", item.uri);
				track.put("title", item.title);
				track.put("description", item.description);
				track.put("type", item.streamType.name());
				track.put("artist", item.artist);
				track.put("album", item.album);
				track.put("year", item.year);
				tracks.put(track);
			}
			json.put("tracks", tracks);
			return json;
		}
	}
}
