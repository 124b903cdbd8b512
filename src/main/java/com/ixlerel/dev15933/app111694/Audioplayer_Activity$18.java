/*
 * Fallback that shows dialog 2 for one audio item with an empty title, artist, album and comment.
 * Only the item's path and name are kept.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_Activity$18
        implements Runnable {

    final Audioplayer_Activity this$0;
    final AudioItem val$a;

    Audioplayer_Activity$18(Audioplayer_Activity audioplayer, AudioItem audioitem) {
        this$0 = audioplayer;
        val$a = audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_Activity.access$5300(this$0);
        // Unlike the TrackInfo callback, access$5500 runs here before the track fields are set,
        // not after access$5100.
        Audioplayer_Activity.access$5500(this$0);
        this$0.trackPath = val$a.path;
        this$0.trackTitle = "";
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackComment = "";
        this$0.trackName = val$a.name;
        Audioplayer_Activity.access$5100(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
