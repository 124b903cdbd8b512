/*
 * Receives the track info result for one AudioItem, copies the item's name and path and the
 * artist, album and genre into the owner's info fields, using empty strings when the result is
 * null, then marks info ready and shows dialog 2.
 */
package com.ixlerel.dev15933.app111694;

final class PlayerInfoCallback implements TrackInfoListener {
    final Audioplayer_1584539914_c5006e1ea7 owner;
    final AudioItem item;

    PlayerInfoCallback(Audioplayer_1584539914_c5006e1ea7 audioplayer_1584539914_c5006e1ea7, AudioItem audioItem) {
        this.owner = audioplayer_1584539914_c5006e1ea7;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed and the pending timeout cancelled before any field is written.
        this.owner.removeDialog(3);
        this.owner.cancelTrackInfoTimeout();
        this.owner.infoName = this.item.name;
        if (info != null) {
            this.owner.infoArtist = info.artist;
            this.owner.infoAlbum = info.album;
            this.owner.infoGenre = info.genre;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoGenre = "";
        }
        this.owner.infoExtra = "";
        this.owner.infoPath = this.item.path;
        this.owner.updateTrackInfo();
        // Marked ready after the fields and updateTrackInfo, and before the dialog is prepared and
        // shown.
        this.owner.trackInfoReady = true;
        this.owner.prepareTrackInfoDialog();
        this.owner.showDialog(2);
    }
}
