/*
 * Opens the track info dialog (dialog 2) for one item with only its title and description filled
 * in, after removing dialog 3 and clearing earlier info.
 */
package com.ixlerel.dev15933.app111694;

final class ShowEmptyTrackInfoTask implements Runnable {
    final Audioplayer_1584424014_7762770d35 player;
    final AudioItem item;

    ShowEmptyTrackInfoTask(Audioplayer_1584424014_7762770d35 player,
            AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        player.clearTrackInfo();
        player.prepareTrackInfoDialog();
        player.infoTitle = item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoYear = "";
        player.infoShoutcast = "";
        player.infoDescription = item.description;
        // The fields are set before this call so the refresh reads the new blank values.
        player.refreshTrackInfoFields();
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
