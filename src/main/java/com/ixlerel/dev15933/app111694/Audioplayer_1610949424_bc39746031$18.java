/*
 * Fallback that shows dialog 2 for one AudioItem without any track info: artist, album, year and
 * shoutcast are blanked, and title and description come from the item. Unlike the listener, it
 * calls access$5500 before filling the fields and sets showingTrackInfo last.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1610949424_bc39746031$18 implements Runnable
{
	final Audioplayer_1610949424_bc39746031 outer;
	final AudioItem item;

	Audioplayer_1610949424_bc39746031$18(Audioplayer_1610949424_bc39746031 player, AudioItem audioItem)
	{
		this.outer = player;
		this.item = audioItem;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Audioplayer_1610949424_bc39746031.access$5300(outer);
		Audioplayer_1610949424_bc39746031.access$5500(outer);
		outer.trackTitle = item.title;
		outer.trackArtist = outer.trackAlbum = outer.trackYear = "";
		outer.trackShoutcast = "";
		outer.trackDescription = item.description;
		Audioplayer_1610949424_bc39746031.access$5100(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
