/*
 * Runnable that removes dialog 3 and shows a long toast saying track info could not be retrieved.
 */
package com.ixlerel.dev15933.app111694;

import android.widget.Toast;

final class Audioplayer_1610948138_00ae49f89e$19 implements Runnable
{
	final Audioplayer_1610948138_00ae49f89e	activity;

	Audioplayer_1610948138_00ae49f89e$19(final Audioplayer_1610948138_00ae49f89e	activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
