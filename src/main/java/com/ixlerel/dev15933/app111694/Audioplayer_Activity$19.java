/*
 * Closes dialog 3 and reports, in a long toast, that track info could not be obtained.
 */
package com.ixlerel.dev15933.app111694;

import android.widget.Toast;

final class Audioplayer_Activity$19
        implements Runnable {

    final Audioplayer_Activity this$0;

    Audioplayer_Activity$19(Audioplayer_Activity audioplayer) {
        this$0 = audioplayer;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // The literal 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
