package com.ixlerel.dev15933.app111694;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a remote track from its URL.
 */
public class RemoteInfoTask extends TrackInfoTask<String>
{
	public RemoteInfoTask(TrackInfoCallbacks callbacks)
	{
		super(callbacks);
	}

	@Override
	protected ItemResult fetch(String url)
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(url, new HashMap<String, String>());
		} catch (RuntimeException e) {
			// readTags releases the retriever; a source that cannot be opened never reaches it
			try {
				retriever.release();
			} catch (Exception ignored) {
			}
			throw e;
		}
		ItemResult result = readTags(retriever, url);
		item.streamType = AudioItem.StreamType.REMOTE;
		return result;
	}
}
