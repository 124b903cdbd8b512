/*
 * Receives track info for one AudioItem and fills the player's track fields before opening dialog
 * 2. It closes dialog 3 first and copies the title and URL from the item. Artist, album and genre
 * come from the info, and trackExtra is always blanked. infoReady is set before the dialog is
 * shown.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1593840807_3d20e0181b$17 implements InfoCallback {
    final /* synthetic */ Audioplayer_1593840807_3d20e0181b this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1593840807_3d20e0181b$17(Audioplayer_1593840807_3d20e0181b audioplayer_1593840807_3d20e0181b, AudioItem audioItem) {
        this.this$0 = audioplayer_1593840807_3d20e0181b;
        this.val$item = audioItem;
    }

    @Override
    public final void onInfo(FilehostInfo info) {
        // Dialog 3: fetching track info
        this.this$0.removeDialog(3);
        Audioplayer_1593840807_3d20e0181b.access$5300(this.this$0);
        this.this$0.itemTitle = this.val$item.title;
        // A null info still opens dialog 2, with artist, album and genre set to empty strings.
        if (info != null) {
            this.this$0.trackArtist = info.artist;
            this.this$0.trackAlbum = info.album;
            this.this$0.trackGenre = info.genre;
        } else {
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackGenre = "";
        }
        this.this$0.trackExtra = "";
        this.this$0.itemUrl = this.val$item.url;
        Audioplayer_1593840807_3d20e0181b.access$5100(this.this$0);
        this.this$0.infoReady = true;
        Audioplayer_1593840807_3d20e0181b.access$5500(this.this$0);
        // Dialog 2: track info
        this.this$0.showDialog(2);
    }
}
