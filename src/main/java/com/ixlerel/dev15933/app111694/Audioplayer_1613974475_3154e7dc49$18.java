/*
 * Shows the track info dialog using only the item's title and description, with artist, album,
 * year and shoutcast cleared; it follows the same remove, update and show order as the track info
 * listener, except that the title views are shown before the fields are set.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1613974475_3154e7dc49$18 implements Runnable {
    final Audioplayer_1613974475_3154e7dc49 t;
    final com.ixlerel.dev15933.app111694.AudioItem val$item;

    Audioplayer_1613974475_3154e7dc49$18(Audioplayer_1613974475_3154e7dc49 this$0, com.ixlerel.dev15933.app111694.AudioItem audioItem) {
        this.t = this$0;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        t.removeDialog(3);
        t.resetListTextViews();
        t.showListsTitleViews();
        final Audioplayer_1613974475_3154e7dc49 r0 = t;
        r0.trackInfoTitle = val$item.title;
        r0.trackInfoArtist = "";
        r0.trackInfoAlbum = "";
        r0.trackInfoYear = "";
        r0.trackInfoShoutcast = "";
        r0.trackInfoDescription = val$item.description;
        t.updateTrackInfoViews();
        t.showingTrackInfo = true;
        t.showDialog(2);
    }
}
