/*
 * Fills the owner's info fields with only the item's name and path, blanking artist, album, genre
 * and extra, then marks info ready and shows dialog 2.
 */
package com.ixlerel.dev15933.app111694;

final class PlayerRefreshRunnable implements Runnable {
    final Audioplayer_1584539914_c5006e1ea7 owner;
    final AudioItem item;

    PlayerRefreshRunnable(Audioplayer_1584539914_c5006e1ea7 audioplayer_1584539914_c5006e1ea7,
            AudioItem audioItem) {
        this.owner = audioplayer_1584539914_c5006e1ea7;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        this.owner.cancelTrackInfoTimeout();
        // Unlike PlayerInfoCallback, the dialog is prepared before the fields are set and
        // updateTrackInfo runs.
        this.owner.prepareTrackInfoDialog();
        this.owner.infoName = this.item.name;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoGenre = "";
        this.owner.infoExtra = "";
        this.owner.infoPath = this.item.path;
        this.owner.updateTrackInfo();
        this.owner.trackInfoReady = true;
        this.owner.showDialog(2);
    }
}
