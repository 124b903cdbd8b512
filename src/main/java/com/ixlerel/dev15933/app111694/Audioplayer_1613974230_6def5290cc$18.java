/*
 * Shows the same item info as the track-info listener but with no track data: title and
 * description come from the item, the other fields are blank, and shareSongPlay runs before they
 * are filled.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1613974230_6def5290cc$18 implements Runnable {

	final Audioplayer_1613974230_6def5290cc this$0;

	final AudioItem val$item;

	Audioplayer_1613974230_6def5290cc$18(Audioplayer_1613974230_6def5290cc this_0, final AudioItem item)
	{
		this$0 = this_0;
		val$item = item;
	}


	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		this$0.updateCounters();
		this$0.shareSongPlay();
		this$0.infoTitle = val$item.title; 
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoGenre = "";
		this$0.infoComment = "";
		this$0.infoDescription = val$item.description;
		this$0.showItemInfo();
		this$0.infoAvailable = true;
		this$0.showDialog(2);
	}
	


}
