/*
 * Opens dialog 2 for one AudioItem without any fetched info. It closes dialog 3, takes the title
 * and URL from the item, blanks artist, album, genre and extra, and sets infoReady. Unlike $17, it
 * calls access$5500 before the fields are set.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1593840807_3d20e0181b$18 implements Runnable {
    final /* synthetic */ Audioplayer_1593840807_3d20e0181b this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1593840807_3d20e0181b$18(Audioplayer_1593840807_3d20e0181b audioplayer_1593840807_3d20e0181b, AudioItem audioItem) {
        this.this$0 = audioplayer_1593840807_3d20e0181b;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        // Dialog 3: fetching track info
        this.this$0.removeDialog(3);
        Audioplayer_1593840807_3d20e0181b.access$5300(this.this$0);
        Audioplayer_1593840807_3d20e0181b.access$5500(this.this$0);
        this.this$0.itemTitle = this.val$item.title;
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackGenre = "";
        this.this$0.trackExtra = "";
        this.this$0.itemUrl = this.val$item.url;
        Audioplayer_1593840807_3d20e0181b.access$5100(this.this$0);
        this.this$0.infoReady = true;
        // Dialog 2: track info
        this.this$0.showDialog(2);
    }
}
