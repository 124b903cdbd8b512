/*
 * Opens the player's info dialog for one item without any lookup result: artist, album, year and
 * the Shoutcast field are blanked, and title and description come from the item.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1578928447_75baa8a418_928d31acb0$18 implements Runnable {

    final Audioplayer_1578928447_75baa8a418_928d31acb0 player
            ;

    final AudioItem item;

    /* package */

    Audioplayer_1578928447_75baa8a418_928d31acb0$18(Audioplayer_1578928447_75baa8a418_928d31acb0 player, AudioItem item) {
        this.player = player;this.item = item;
    }

    @Override
    public final void run() {

        player.removeDialog(3);player.hideTrackInfoProgress();
        // Unlike the lookup callback, this state update runs before showingTrackInfo becomes true.
        player.updateTrackInfoState();

        player.infoTitle = item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoYear = "";
        player.infoShoutcast = "";
        player.infoDescription = item.description;

        player.initializeInfoView();
        player.showingTrackInfo = true;
        player.showDialog(2);
    }

}
