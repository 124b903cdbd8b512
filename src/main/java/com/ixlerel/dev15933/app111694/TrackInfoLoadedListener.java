package com.ixlerel.dev15933.app111694;

// shows the track info dialog once the track info has been fetched
final class TrackInfoLoadedListener implements InfoCallback {

    final AudioItem item;

    final Audioplayer_1578919492_6ba128ba15_cc6328d494 player;

    TrackInfoLoadedListener(Audioplayer_1578919492_6ba128ba15_cc6328d494 context, AudioItem audioItem)
    {
        player = context;

        item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo)
    {
        // progress dialog
        player.removeDialog(3);

        // The current properties are saved before the info fields are overwritten, and
        // setTrackProperties applies them again once the fields are filled.
        player.saveTrackProperties();

        player.infoTitle = item.title;

        // without track info the values are set to empty strings
        if (trackInfo != null)
        {
            player.infoArtist = trackInfo.artist;
            player.infoAlbum = trackInfo.album;
            player.infoGenre = trackInfo.genre;
        }
        else
        {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoGenre = "";
        }

        player.infoComment = "";
        player.infoLocation = item.location;

        player.setTrackProperties();
        player.trackInfoAvailable = true;

        // The dialog is refreshed after the values and the flag are set, then shown.
        player.updateTrackInfoDialog();

        // track info dialog
        player.showDialog(2);
    }
}
