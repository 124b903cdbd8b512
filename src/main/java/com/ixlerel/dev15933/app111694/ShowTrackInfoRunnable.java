/*
 * Fills the player's track-info fields from the audio item alone, using its title and description
 * and blanking artist, album, year and shoutcast. It then refreshes the view, marks track info as
 * showing and opens dialog 2.
 */
package com.ixlerel.dev15933.app111694;

/**
 * TrackInfo Dialog runnable.
 * 
 */
final class ShowTrackInfoRunnable implements Runnable {

	final Audioplayer_1613976472_aebea84803 player;
	final AudioItem item;

	ShowTrackInfoRunnable(Audioplayer_1613976472_aebea84803 triaplayer, AudioItem audioItem) {
		player = triaplayer;
		item = audioItem;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		player.hideProgress();
		player.showTrackInfoPanel();
		player.trackInfoTitle = item.title;
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		player.refreshTrackInfo();
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
