/*
 * Removes dialog 3 and tells the user, with a toast, that track info could not be fetched.
 */
package com.ixlerel.dev15933.app111694;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Audioplayer_1584424014_7762770d35 player;

    TrackInfoErrorToast(Audioplayer_1584424014_7762770d35 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }
}
