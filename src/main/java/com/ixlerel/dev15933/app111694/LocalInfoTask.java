/*
 * Reads a bundled track's tags by pointing a MediaMetadataRetriever at the asset's byte range.
 * readTags turns the retriever into an ItemResult, and the descriptor is closed when fetch returns
 * or throws.
 */
package com.ixlerel.dev15933.app111694;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

/**
 * Reads the tags of a bundled track from its asset file.
 */
public class LocalInfoTask extends TrackInfoTask<AssetFileDescriptor>
{
	public LocalInfoTask(TrackInfoCallbacks callbacks)
	{
		super(callbacks);
	}

	@Override
	protected ItemResult fetch(AssetFileDescriptor afd) throws Exception
	{
		try (AssetFileDescriptor source = afd) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			// The offset and length limit reading to this asset within the packaged file that
			// holds it.
			retriever.setDataSource(source.getFileDescriptor(), source.getStartOffset(), source.getLength());
			return readTags(retriever, null);
		}
	}
}
