package com.ixlerel.dev15933.app111694;

import android.widget.Toast;

// tells the user that the track info could not be fetched
final class TrackInfoErrorTask implements Runnable {

    final Audioplayer_1578919492_6ba128ba15_cc6328d494 player;

    TrackInfoErrorTask(Audioplayer_1578919492_6ba128ba15_cc6328d494 context)
    {
        player = context;
    }

    @Override
    public final void run()
    {
        // progress dialog
        player.removeDialog(3);
        // The progress dialog is dismissed first so it does not stay open after the failure; only
        // the toast remains.
        Toast.makeText(player,
                R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
