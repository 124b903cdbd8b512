package com.ixlerel.dev15933.app111694;

// shows the track info dialog without fetched track details
final class TrackInfoUpdateTask implements Runnable {

    final AudioItem item;

    final Audioplayer_1578919492_6ba128ba15_cc6328d494 player;

    TrackInfoUpdateTask(Audioplayer_1578919492_6ba128ba15_cc6328d494 context, AudioItem audioItem)
    {
        player = context;

        item = audioItem;
    }

    @Override
    public final void run()
    {
        // progress dialog
        player.removeDialog(3);

        player.saveTrackProperties();

        player.infoTitle = item.title;

        // the fetched values are unavailable, so they are left empty
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
        player.infoComment = "";
        player.infoLocation = item.location;

        player.setTrackProperties();
        // Set even though nothing was fetched; the fields hold the title, the location and empty
        // strings.
        player.trackInfoAvailable = true;

        // The dialog is refreshed after the values and the flag are set, then shown.
        player.updateTrackInfoDialog();

        // track info dialog
        player.showDialog(2);
    }
}
