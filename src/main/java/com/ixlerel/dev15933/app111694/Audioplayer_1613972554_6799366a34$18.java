/*
 * The same update as the track-info listener, used without track info. After dialog 3 is removed
 * and the state cleared, only the title and path come from the item, and artist, album, genre and
 * extra are blanked before dialog 2 is shown.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1613972554_6799366a34$18 implements Runnable {

    final Audioplayer_1613972554_6799366a34 outer;
    final AudioItem item;

    Audioplayer_1613972554_6799366a34$18(Audioplayer_1613972554_6799366a34 outer, AudioItem item) {

        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {

        outer.removeDialog(3);
        Audioplayer_1613972554_6799366a34.clearTrackState(outer);
        // Unlike the track-info listener, the view is refreshed here before the fields are set and
        // before showing is set to true.
        Audioplayer_1613972554_6799366a34.refreshTrackView(outer);
        outer.trackTitle = item.title;
        outer.artist = "";
        outer.album = "";
        outer.genre = "";
        outer.extra = "";
        outer.path = item.path;

        Audioplayer_1613972554_6799366a34.updateTrackDisplay(outer);

        outer.showing = true;
        outer.showDialog(2);
    }
}
