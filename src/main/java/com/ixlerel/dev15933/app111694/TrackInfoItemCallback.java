/*
 * Passes an item lookup result for one audio item to the player's showTrackInfoDialog. On error it
 * only stores the message text in the player's lastBadHtml, and only for codes -3 and -1.
 */
package com.ixlerel.dev15933.app111694;

/**
 * Receives the track info result for an audio item.
 * 
 */
final class TrackInfoItemCallback implements MediaCallbacks.ItemCallback {

	final Audioplayer_1613976472_aebea84803 player;
	final AudioItem item;

	TrackInfoItemCallback(Audioplayer_1613976472_aebea84803 triaplayer, AudioItem audioItem) {
		player = triaplayer;
		item = audioItem;
	}

	@Override
	public final void onResult(ItemResult result) {
		player.showTrackInfoDialog(item, result);
	}

	@Override
	public final void onError(final String s, int errorCode) {
		if (errorCode == -3
				|| errorCode == -1)
			player.lastBadHtml = s;
	}
}
