/*
 * Removes dialog 3 on the parent and shows a toast saying the track info could not be obtained.
 */
package com.ixlerel.dev15933.app111694;

import android.widget.Toast;

final class Audioplayer_1593841938_dbd85a33cb$19 implements Runnable {
    final Audioplayer_1593841938_dbd85a33cb parent;

    Audioplayer_1593841938_dbd85a33cb$19(final Audioplayer_1593841938_dbd85a33cb $parent) {
        this.parent = $parent;
    }

    @Override
    public final void run() {
        this.parent.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.parent, R.string.unable_to_get_track_info, 1).show();
    }
}
