package com.ixlerel.dev15933.app111694;

/**
 * Hears status changes of the audio cache's items.
 */
public interface AudioCacheListener extends AdHelper.StatusListener
{
}
