/*
 * Runnable on the player that removes dialog 3 and shows a toast saying track info could not be
 * obtained.
 */
package com.ixlerel.dev15933.app111694;

import android.widget.Toast;

final class Audioplayer_1613974230_6def5290cc$19 implements Runnable {

	final Audioplayer_1613974230_6def5290cc this$0;

	Audioplayer_1613974230_6def5290cc$19(Audioplayer_1613974230_6def5290cc this_0)
	{
		this$0 = this_0;
	}


	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		// The literal 1 is Toast.LENGTH_LONG.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
	


}
