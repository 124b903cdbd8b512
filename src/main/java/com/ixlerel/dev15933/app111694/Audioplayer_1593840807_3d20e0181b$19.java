/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string; unlike $17 and
 * $18, it leaves the track fields and infoReady untouched.
 */
package com.ixlerel.dev15933.app111694;

import android.widget.Toast;

final class Audioplayer_1593840807_3d20e0181b$19 implements Runnable {
    final /* synthetic */ Audioplayer_1593840807_3d20e0181b this$0;

    Audioplayer_1593840807_3d20e0181b$19(Audioplayer_1593840807_3d20e0181b audioplayer_1593840807_3d20e0181b) {
        this.this$0 = audioplayer_1593840807_3d20e0181b;
    }

    @Override
    public final void run() {
        // Dialog 3: fetching track info
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
