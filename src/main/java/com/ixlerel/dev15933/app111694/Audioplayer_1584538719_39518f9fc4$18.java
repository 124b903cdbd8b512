/*
 * Shows info for one AudioItem without track data. It closes dialog 3, fills only the title and
 * description from the item and leaves the other info fields blank, then sets trackInfoLoaded and
 * opens dialog 2. Unlike the TrackInfoListener path, access$5500 runs before the fields are
 * filled.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1584538719_39518f9fc4$18 implements Runnable {
	final Audioplayer_1584538719_39518f9fc4 this$0;
	
	final AudioItem audioItem;
	
	Audioplayer_1584538719_39518f9fc4$18(final Audioplayer_1584538719_39518f9fc4 this$0, final AudioItem audioItem) {
		this.this$0 = this$0;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void run() 
	{
		this$0.removeDialog(3);
		Audioplayer_1584538719_39518f9fc4.access$5300(this$0);
		Audioplayer_1584538719_39518f9fc4.access$5500(this$0);
		this$0.infoTitle = audioItem.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoGenre = "";
		this$0.infoComment = "";
		this$0.infoDescription = audioItem.description;
		Audioplayer_1584538719_39518f9fc4.access$5100(this$0);
		this$0.trackInfoLoaded = true;
		this$0.showDialog(2);
	}
}
