/*
 * Closes dialog 3 and shows a long toast saying that the track info could not be fetched.
 */
package com.ixlerel.dev15933.app111694;

import android.widget.Toast;

final class Audioplayer_1578928431_0ad36b1b4b_65539021d6$19
    implements Runnable
{

    Audioplayer_1578928431_0ad36b1b4b_65539021d6$19(Audioplayer_1578928431_0ad36b1b4b_65539021d6 activity)
    {
        owner = activity;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1578928431_0ad36b1b4b_65539021d6 owner;
}
