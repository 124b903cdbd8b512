/*
 * Removes dialog 3 and shows a long toast with the unable-to-get-track-info message, using the
 * outer object as the Context for the toast.
 */
package com.ixlerel.dev15933.app111694;

import android.widget.Toast;

final class Audioplayer_1613972554_6799366a34$19 implements Runnable {

    final Audioplayer_1613972554_6799366a34 outer;

    Audioplayer_1613972554_6799366a34$19(Audioplayer_1613972554_6799366a34 outer) {

        this.outer = outer;
    }

    @Override
    public final void run() {

        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
