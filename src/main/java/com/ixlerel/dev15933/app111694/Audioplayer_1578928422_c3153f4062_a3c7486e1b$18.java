/*
 * Runnable that shows dialog 2 for an item without track info. It fills only the title and URL,
 * leaves the other info fields empty and calls access$5500 before the fields are set.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1578928422_c3153f4062_a3c7486e1b$18 implements Runnable {
	final Audioplayer_1578928422_c3153f4062_a3c7486e1b outer;
	final AudioItem item;

	Audioplayer_1578928422_c3153f4062_a3c7486e1b$18(Audioplayer_1578928422_c3153f4062_a3c7486e1b outer,
			AudioItem item)  {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run()   {
		outer.removeDialog(3);
		Audioplayer_1578928422_c3153f4062_a3c7486e1b.access$5300(outer);
		Audioplayer_1578928422_c3153f4062_a3c7486e1b.access$5500(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoUrl = item.url;
		Audioplayer_1578928422_c3153f4062_a3c7486e1b.access$5100(outer);
		outer.trackInfoShown = true;
		outer.showDialog(2);
	}
}
