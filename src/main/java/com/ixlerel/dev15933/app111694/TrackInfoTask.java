package com.ixlerel.dev15933.app111694;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Fetches the info of one track off the main thread and reports it to its callbacks from the
 * background thread, unless cancelled. A null result from fetch counts as a failure.
 */
public abstract class TrackInfoTask<Source> extends AsyncTask<Source, Void, Void>
{
	private final TrackInfoCallbacks callbacks;
	/** The item fetch found, with its tags; reported to the callbacks. */
	protected AudioItem item;

	protected TrackInfoTask(TrackInfoCallbacks callbacks)
	{
		this.callbacks = callbacks;
	}

	protected abstract ItemResult fetch(Source source) throws Exception;

	@SafeVarargs
	@Override
	protected final Void doInBackground(Source... sources)
	{
		ItemResult result;
		try {
			result = fetch(sources[0]);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		if (isCancelled()) {
			return null;
		}
		if (result != null) {
			callbacks.onFinishedSucceeded(item, result);
		}
		else {
			callbacks.onFinishedFailed(item);
		}
		return null;
	}

	/**
	 * Reads title, artist, album and year from a retriever whose source is set into item, and
	 * describes them as "artist, album, year".
	 */
	protected ItemResult readTags(MediaMetadataRetriever retriever, String uri)
	{
		try {
			item = new AudioItem(uri, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE), "",
					AudioItem.StreamType.ASSET);
			item.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			item.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
			item.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		StringBuilder description = new StringBuilder();
		for (String tag : new String[]{item.artist, item.album, item.year}) {
			if (tag != null && tag.length() > 0) {
				description.append(description.length() > 0 ? ", " : "").append(tag);
			}
		}
		return new ItemResult(description.toString());
	}
}
