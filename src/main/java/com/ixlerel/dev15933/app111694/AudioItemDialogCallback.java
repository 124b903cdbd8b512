/*
 * Forwards fetch callbacks for one AudioItem to the owner: a state of -3 or -1 records the
 * filename in owner.failedFilename, and every result goes to owner.onItemResult together with the
 * item.
 */
package com.ixlerel.dev15933.app111694;

final class AudioItemDialogCallback implements ItemFetcher.ItemCallback
{
	
	final Audioplayer_1578922918_7c7ce8d83f_9df34a9545 owner;
	final AudioItem item;
	
	AudioItemDialogCallback(Audioplayer_1578922918_7c7ce8d83f_9df34a9545 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onStatusChanged(String filename, int state)
	{
		if (state == -3 || state == -1)
		{
			owner.failedFilename = filename;
		}
	}
	
	@Override
	public final void onResult(ItemResult result)
	{
		owner.onItemResult(item, result);
	}
}
