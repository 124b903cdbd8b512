/*
 * When track info arrives, removes dialog 3, clears the outer object's track state and fills it
 * again from the item and the info, then refreshes the display, marks the view as showing and
 * shows dialog 2.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1613972554_6799366a34$17 implements TrackInfoListener {

    final Audioplayer_1613972554_6799366a34 outer;
    final AudioItem item;

    Audioplayer_1613972554_6799366a34$17(Audioplayer_1613972554_6799366a34 outer, AudioItem item) {

        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {

        outer.removeDialog(3);
        Audioplayer_1613972554_6799366a34.clearTrackState(outer);

        outer.trackTitle = item.title;

        // With no info, artist, album and genre become empty strings, so no field keeps the
        // previous track's value.
        if (trackInfo != null) {

            outer.artist = trackInfo.artist;
            outer.album = trackInfo.album;
            outer.genre = trackInfo.genre;
        } else {

            outer.artist = "";
            outer.album = "";
            outer.genre = "";
        }

        // extra is always blank on this path, and the path comes from the item, not from the track
        // info.
        outer.extra = "";
        outer.path = item.path;

        Audioplayer_1613972554_6799366a34.updateTrackDisplay(outer);
        outer.showing = true;
        Audioplayer_1613972554_6799366a34.refreshTrackView(outer);
        outer.showDialog(2);
    }
}
