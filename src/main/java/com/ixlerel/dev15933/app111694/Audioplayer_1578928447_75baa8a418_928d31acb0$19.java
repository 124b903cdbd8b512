/*
 * Removes the player's dialog 3 and shows a long toast saying track info could not be fetched,
 * using the player as the toast's Context.
 */
package com.ixlerel.dev15933.app111694;

import android.widget.Toast;

final class Audioplayer_1578928447_75baa8a418_928d31acb0$19 implements Runnable {

    final Audioplayer_1578928447_75baa8a418_928d31acb0 player
            ;

    /* package */
    Audioplayer_1578928447_75baa8a418_928d31acb0$19(Audioplayer_1578928447_75baa8a418_928d31acb0 player) {
        this.player = player;
    }

    @Override

    public final void run() {

        player.removeDialog(3);
        
        Toast.makeText(player, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();

    }

}
