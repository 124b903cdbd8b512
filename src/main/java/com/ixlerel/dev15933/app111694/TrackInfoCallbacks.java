package com.ixlerel.dev15933.app111694;

/**
 * Results of a TrackInfoTask, called on its background thread. The item is the one the task
 * read, with the tags it found; the result is what the info dialog shows.
 */
public interface TrackInfoCallbacks
{
	void onFinishedSucceeded(AudioItem item, ItemResult result);

	void onFinishedFailed(AudioItem item);
}
