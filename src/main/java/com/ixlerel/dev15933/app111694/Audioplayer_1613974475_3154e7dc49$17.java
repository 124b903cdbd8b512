/*
 * Fills the owner's track info fields and shows the track info dialog: title and description
 * always come from the captured item, artist, album and year come from trackInfo or become empty
 * strings when it is null, and shoutcast is cleared. Dialog 3 is removed first and dialog 2 shown
 * last, after updateTrackInfoViews has copied the fields to the views.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1613974475_3154e7dc49$17 implements TrackInfoListener {
    final Audioplayer_1613974475_3154e7dc49 t;
    final com.ixlerel.dev15933.app111694.AudioItem val$item;

    Audioplayer_1613974475_3154e7dc49$17(Audioplayer_1613974475_3154e7dc49 this$0, com.ixlerel.dev15933.app111694.AudioItem audioItem) {
        this.t = this$0;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        t.removeDialog(3);
        t.resetListTextViews();
        t.trackInfoTitle = val$item.title;
        if (trackInfo != null) {
            t.trackInfoArtist = trackInfo.artist;
            t.trackInfoAlbum = trackInfo.album;
            t.trackInfoYear = trackInfo.year;
        } else {
            t.trackInfoArtist = "";
            t.trackInfoAlbum = "";
            t.trackInfoYear = "";
        }
        t.trackInfoShoutcast = "";
        t.trackInfoDescription = val$item.description;
        t.updateTrackInfoViews();
        t.showingTrackInfo = true;
        t.showListsTitleViews();
        t.showDialog(2);
    }
}
