/*
 * Copies a received TrackInfo and the captured item into the parent's track-info fields. It then
 * refreshes the views, prepares the dialog and shows dialog 2, after first removing dialog 3.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1593841938_dbd85a33cb$17 implements TrackInfoListener {
    final Audioplayer_1593841938_dbd85a33cb parent;
    final AudioItem item;

    Audioplayer_1593841938_dbd85a33cb$17(final Audioplayer_1593841938_dbd85a33cb $parent, final AudioItem val$item) {
        this.parent = $parent;
        this.item = val$item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        this.parent.removeDialog(3);
        this.parent.clearTrackInfo();
        this.parent.trackInfoTitle = this.item.title;
        // A null info sets artist, album and year to empty strings, so the dialog still opens with
        // the item's title and description.
        if (info != null) {
            this.parent.trackInfoArtist = info.artist;
            this.parent.trackInfoAlbum = info.album;
            this.parent.trackInfoYear = info.year;
        } else {
            this.parent.trackInfoArtist = "";
            this.parent.trackInfoAlbum = "";
            this.parent.trackInfoYear = "";
        }
        this.parent.trackInfoShoutcast = "";
        this.parent.trackInfoDescription = this.item.description;
        this.parent.refreshTrackInfoViews();
        this.parent.showingTrackInfo = true;
        this.parent.prepareTrackInfoDialog();
        this.parent.showDialog(2);
    }
}
