/*
 * When track info for one AudioItem arrives, closes dialog 3, fills the player's track fields from
 * the item and the info, marks track info as showing and opens dialog 2.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1610949424_bc39746031$17 implements TrackInfoListener
{
	final Audioplayer_1610949424_bc39746031 outer;
	final AudioItem item;

	Audioplayer_1610949424_bc39746031$17(Audioplayer_1610949424_bc39746031 player, AudioItem audioItem)
	{
		this.outer = player;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info)
	{
		outer.removeDialog(3);
		Audioplayer_1610949424_bc39746031.access$5300(outer);
		outer.trackTitle = item.title;
		if (info != null)
		{
			outer.trackArtist = info.artist;
			outer.trackAlbum = info.album;
			outer.trackYear = info.year;
		}
		else
		{
			// A null info blanks artist, album and year instead of keeping the previous track's
			// values; title and description always come from the item.
			outer.trackArtist = outer.trackAlbum = outer.trackYear = "";
		}
		outer.trackShoutcast = "";
		outer.trackDescription = item.description;
		Audioplayer_1610949424_bc39746031.access$5100(outer);
		outer.showingTrackInfo = true;
		Audioplayer_1610949424_bc39746031.access$5500(outer);
		outer.showDialog(2);
	}
}
