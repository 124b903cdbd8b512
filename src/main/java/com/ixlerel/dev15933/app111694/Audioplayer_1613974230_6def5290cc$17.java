/*
 * Track-info listener for one AudioItem: it removes dialog 3, refreshes counters, fills the
 * player's info fields from the item and the returned TrackInfo, then shows the item info, shares
 * the play and shows dialog 2.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1613974230_6def5290cc$17 implements TrackInfoListener {

	final Audioplayer_1613974230_6def5290cc this$0;

	final AudioItem val$item;

	Audioplayer_1613974230_6def5290cc$17(Audioplayer_1613974230_6def5290cc this_0, final AudioItem item)
	{
		this$0 = this_0;
		val$item = item;
	}


	@Override
	public final void onTrackInfo(final TrackInfo ti)
	{
		this$0.removeDialog(3);
		this$0.updateCounters();
		this$0.infoTitle = val$item.title; 
		// A null TrackInfo blanks artist, album and genre instead of failing.
		if (ti != null) {
			this$0.infoArtist = ti.artist;
			this$0.infoAlbum = ti.album;
			this$0.infoGenre = ti.genre;
		}
		else {
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoGenre = "";
		}
		this$0.infoComment = "";
		this$0.infoDescription = val$item.description;
		this$0.showItemInfo();
		this$0.infoAvailable = true;
		this$0.shareSongPlay();
		this$0.showDialog(2);
	}
	
	

}
