/*
 * Runnable that removes dialog 3 and shows a toast with the unable_to_get_track_info string.
 */
package com.ixlerel.dev15933.app111694;

import android.widget.Toast;

final class Audioplayer_1578928422_c3153f4062_a3c7486e1b$19 implements Runnable {
	final Audioplayer_1578928422_c3153f4062_a3c7486e1b outer;

	Audioplayer_1578928422_c3153f4062_a3c7486e1b$19(Audioplayer_1578928422_c3153f4062_a3c7486e1b outer)
	{
		this.outer = outer;
	}

	@Override
	public final void run()   {
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
	}
}
