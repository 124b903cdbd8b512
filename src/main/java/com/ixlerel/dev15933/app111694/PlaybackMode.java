package com.ixlerel.dev15933.app111694;

/**
 * How podcast episodes are played: streamed from their URL or downloaded first.
 */
public enum PlaybackMode
{
	STREAM, DOWNLOAD
}
