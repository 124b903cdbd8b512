package com.ixlerel.dev15933.app111694;

/**
 * What a track info task found: a description (the tags of a file, or the song a stream plays)
 * and, for a stream, the values of its server's status page.
 */
public class ItemResult
{
	private static final ItemResult EMPTY = new ItemResult("");

	private final String description;
	public int online;
	public int currentListeners;
	public int uniqueListeners;
	public int peakListeners;
	public int maxListeners;
	public int bitrate;

	public ItemResult(String description)
	{
		this.description = description != null ? description : "";
	}

	public static ItemResult empty()
	{
		return EMPTY;
	}

	public String getDescription()
	{
		return description;
	}
}
