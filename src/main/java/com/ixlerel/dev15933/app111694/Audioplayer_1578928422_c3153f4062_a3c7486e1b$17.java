/*
 * Handles track info for one item. It removes dialog 3, fills the outer object's info fields from
 * the item and the TrackInfo, calls the access helpers, sets trackInfoShown and shows dialog 2.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1578928422_c3153f4062_a3c7486e1b$17 implements InfoCallback {
	final Audioplayer_1578928422_c3153f4062_a3c7486e1b outer;
	final AudioItem item;

	Audioplayer_1578928422_c3153f4062_a3c7486e1b$17(Audioplayer_1578928422_c3153f4062_a3c7486e1b outer,
			AudioItem item)     {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)   {
		outer .removeDialog(3);
		Audioplayer_1578928422_c3153f4062_a3c7486e1b.access$5300(outer );
		outer.infoTitle = item.title;
		// A null trackInfo still shows the dialog, with the item's title and URL and blank artist,
		// album and genre.
		if (trackInfo != null) {
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoGenre = trackInfo.genre;
		}
		else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoUrl = item.url;
		Audioplayer_1578928422_c3153f4062_a3c7486e1b.access$5100(outer );
		outer.trackInfoShown = true;
		Audioplayer_1578928422_c3153f4062_a3c7486e1b.access$5500(this.outer );
		outer.showDialog(2);
	}
}
