/*
 * When track info arrives for one AudioItem, closes dialog 3 and fills the outer player's info
 * fields. Title and description come from the item, while artist, album and genre come from
 * trackInfo, or are empty strings when trackInfo is null. It then marks trackInfoLoaded and opens
 * dialog 2, so every field is set before showDialog is called.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1584538719_39518f9fc4$17 implements TrackInfoListener {
	final Audioplayer_1584538719_39518f9fc4 this$0;
	
	final AudioItem audioItem;
	
	Audioplayer_1584538719_39518f9fc4$17(final Audioplayer_1584538719_39518f9fc4 this$0, final AudioItem audioItem) {
		this.this$0 = this$0;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) 
	{
		this$0.removeDialog(3);
		Audioplayer_1584538719_39518f9fc4.access$5300(this$0);
		this$0.infoTitle = audioItem.title;
		
		if (trackInfo != null) {
			this$0.infoArtist = trackInfo.artist;
			this$0.infoAlbum = trackInfo.album;
			this$0.infoGenre = trackInfo.genre;
		} else {
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoGenre = "";
		}
		this$0.infoComment = "";
		this$0.infoDescription = audioItem.description;
		Audioplayer_1584538719_39518f9fc4.access$5100(this$0);
		this$0.trackInfoLoaded = true;
		Audioplayer_1584538719_39518f9fc4.access$5500(this$0);
		this$0.showDialog(2);
	}

}
