/*
 * Fills the player's track-info fields once track info arrives. Title and description come from
 * the audio item; artist, album and year come from the info, or are empty strings when it is null;
 * shoutcast is always blanked. It then refreshes the view, shows the panel and opens dialog 2.
 */
package com.ixlerel.dev15933.app111694;

/**
 * TrackInfo dialog data listener.
 * 
 */
final class TrackInfoListenerImpl implements InfoCallback {

	final Audioplayer_1613976472_aebea84803 player;
	final AudioItem item;

	TrackInfoListenerImpl(Audioplayer_1613976472_aebea84803 triaplayer, AudioItem audioItem) {
		player = triaplayer;
		item = audioItem;
	}

	@Override
	public final void onInfo(TrackInfo info) {
		player.removeDialog(3);
		player.hideProgress();
		player.trackInfoTitle = item.title;

		if (info != null) {
			player.trackInfoArtist = info.artist;
			player.trackInfoAlbum = info.album;
			player.trackInfoYear = info.year;
		} else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		player.refreshTrackInfo();
		player.showingTrackInfo = true;
		player.showTrackInfoPanel();
		player.showDialog(2);
	}
}
