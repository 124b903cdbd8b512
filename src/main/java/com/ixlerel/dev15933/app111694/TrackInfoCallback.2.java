/*
 * Receives the result of a track info lookup for one item and shows it in the player's track info
 * dialog, removing dialog 3 first and then opening dialog 2.
 */
package com.ixlerel.dev15933.app111694;

final class TrackInfoCallback implements InfoCallback {
    final Audioplayer_1584424014_7762770d35 player;
    final AudioItem item;

    TrackInfoCallback(Audioplayer_1584424014_7762770d35 player,
            AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        player.removeDialog(3);
        player.clearTrackInfo();

        // Fill the dialog with track data
        player.infoTitle = item.title;
        // A null result still opens the dialog: artist, album and year stay empty, and only the
        // item's own title and description are shown.
        if (result != null) {
            player.infoArtist = result.artist;
            player.infoAlbum = result.album;
            player.infoYear = result.year;
        } else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoYear = "";
        }
        player.infoShoutcast = "";
        player.infoDescription = item.description;

        player.refreshTrackInfoFields();
        player.showingTrackInfo = true;
        player.prepareTrackInfoDialog();
        player.showDialog(2);
    }
}
