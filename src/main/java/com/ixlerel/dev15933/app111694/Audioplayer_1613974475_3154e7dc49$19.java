/*
 * Removes dialog 3 and shows a toast saying track info could not be fetched, using the owner as
 * the toast's context.
 */
package com.ixlerel.dev15933.app111694;

import android.widget.Toast;

final class Audioplayer_1613974475_3154e7dc49$19 implements Runnable {
    final Audioplayer_1613974475_3154e7dc49 t;

    Audioplayer_1613974475_3154e7dc49$19(Audioplayer_1613974475_3154e7dc49 this$0) {
        this.t = this$0;
    }

    @Override
    public final void run() {
        t.removeDialog(3);
        Toast.makeText(t, R.string.unable_to_get_track_info, 1).show();
    }
}
