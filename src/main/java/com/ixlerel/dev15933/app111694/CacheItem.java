package com.ixlerel.dev15933.app111694;

/**
 * One entry of an AudioCacheMap: the state of a URL's download, its file and whether it is kept
 * (pinned) in the cache.
 */
public class CacheItem
{
	public enum CacheState
	{
		NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
	}

	private static final CacheItem EMPTY = new CacheItem();

	public boolean pinned;
	public CacheState state = CacheState.NONE;
	public String filePath = "";
	public int count;

	public static CacheItem empty()
	{
		return EMPTY;
	}
}
