/*
 * Fills the player's track-info fields for one item from a TrackInfo lookup and opens dialog 2:
 * dialog 3 and the progress indicator go first, artist, album and year come from the result or are
 * blanked when it is null, and title and description come from the item.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1578928447_75baa8a418_928d31acb0$17 implements InfoCallback {

    final Audioplayer_1578928447_75baa8a418_928d31acb0 player
            ;

    final AudioItem item;

    /* package */

    Audioplayer_1578928447_75baa8a418_928d31acb0$17(Audioplayer_1578928447_75baa8a418_928d31acb0 player, AudioItem item) {
        this.player = player;this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {

        player.removeDialog(3);player.hideTrackInfoProgress();

        player.infoTitle = item.title;

        if (trackInfo != null) {
            player.infoArtist = trackInfo.artist;
            player.infoAlbum = trackInfo.album;
            player.infoYear = trackInfo.year;
        } else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoYear = "";
        }

        player.infoShoutcast = "";
        player.infoDescription = item.description;

        player.initializeInfoView();
        // showingTrackInfo is set before updateTrackInfoState, so that call sees the info as
        // shown.
        player.showingTrackInfo = true;player.updateTrackInfoState();
        player.showDialog(2);
    }

}
