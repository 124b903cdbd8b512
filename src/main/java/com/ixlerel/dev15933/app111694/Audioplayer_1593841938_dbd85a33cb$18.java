/*
 * Shows dialog 2 for the captured item using only its title and description; artist, album, year
 * and shoutcast text are set empty.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1593841938_dbd85a33cb$18 implements Runnable {
    final Audioplayer_1593841938_dbd85a33cb parent;
    final AudioItem item;

    Audioplayer_1593841938_dbd85a33cb$18(final Audioplayer_1593841938_dbd85a33cb $parent, final AudioItem val$item) {
        this.parent = $parent;
        this.item = val$item;
    }

    @Override
    public final void run() {
        this.parent.removeDialog(3);
        this.parent.clearTrackInfo();
        // Unlike the TrackInfo listener, this calls prepareTrackInfoDialog before the fields are
        // filled in.
        this.parent.prepareTrackInfoDialog();
        this.parent.trackInfoTitle = this.item.title;
        this.parent.trackInfoArtist = "";
        this.parent.trackInfoAlbum = "";
        this.parent.trackInfoYear = "";
        this.parent.trackInfoShoutcast = "";
        this.parent.trackInfoDescription = this.item.description;
        this.parent.refreshTrackInfoViews();
        this.parent.showingTrackInfo = true;
        this.parent.showDialog(2);
    }
}
