/*
 * Runs when track info cannot be obtained: removes dialog 3 and shows the unable_to_get_track_info
 * message as a long toast, duration 1 being Toast.LENGTH_LONG.
 */
package com.ixlerel.dev15933.app111694;

import android.widget.Toast;

final class PlayerInfoErrorRunnable implements Runnable {
    final Audioplayer_1584539914_c5006e1ea7 owner;

    PlayerInfoErrorRunnable(Audioplayer_1584539914_c5006e1ea7 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
    }
}
