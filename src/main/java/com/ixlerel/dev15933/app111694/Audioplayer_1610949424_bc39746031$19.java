/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.ixlerel.dev15933.app111694;

import android.widget.Toast;

final class Audioplayer_1610949424_bc39746031$19 implements Runnable
{
	final Audioplayer_1610949424_bc39746031 outer;

	Audioplayer_1610949424_bc39746031$19(Audioplayer_1610949424_bc39746031 player)
	{
		this.outer = player;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		final Toast t = Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		t.show();
	}
}
