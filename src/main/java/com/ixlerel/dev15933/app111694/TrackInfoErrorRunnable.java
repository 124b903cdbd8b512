/*
 * Closes dialog 3 on the owner and shows a long toast with the unable_to_get_track_info text,
 * using the owner as the toast's Context.
 */
package com.ixlerel.dev15933.app111694;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
{
	
	final Audioplayer_1578922918_7c7ce8d83f_9df34a9545 owner;

	TrackInfoErrorRunnable(Audioplayer_1578922918_7c7ce8d83f_9df34a9545 owner)
	{
		this.owner = owner;
	}
	
	public final void run()
	{
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
