/*
 * Handles arriving track info on the owner: closes dialog 3, stops loading, sets the track info
 * fields from the item's title and description and from trackInfo's artist, album and genre, which
 * are blank when trackInfo is null, then refreshes the views, marks the info shown and opens
 * dialog 2.
 */
package com.ixlerel.dev15933.app111694;

final class TrackInfoCallback implements TrackInfoListener
{
	
	final Audioplayer_1578922918_7c7ce8d83f_9df34a9545 owner;
	final AudioItem item;
	
	TrackInfoCallback(Audioplayer_1578922918_7c7ce8d83f_9df34a9545 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)	
	{
		owner.removeDialog(3);
		owner.stopTrackInfoLoading();

		owner.trackInfoTitle = item.title;
		
		if (trackInfo != null)
		{
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoGenre = trackInfo.genre;
		}
		else
		{
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoGenre = "";
		}
		owner.trackInfoComment = "";
		owner.trackInfoDescription = item.description;

		owner.updateTrackInfoViews();
		owner.trackInfoShown = true;
		owner.prepareTrackInfoDialog();
		owner.showDialog(2);

	}
}
