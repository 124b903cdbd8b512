/*
 * Run for the player: it removes the player's dialog with id 3, then shows the
 * unable_to_get_track_info string as a long toast.
 */
package com.ixlerel.dev15933.app111694;

import android.widget.Toast;

/**
 * Error Toast runnable.
 * 
 */
final class ErrorToastRunnable implements Runnable {

	final Audioplayer_1613976472_aebea84803 player;

	ErrorToastRunnable(Audioplayer_1613976472_aebea84803 triaplayer) {
		player = triaplayer;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
