/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string, leaving the
 * track-info fields untouched.
 */
package com.ixlerel.dev15933.app111694;

import android.widget.Toast;

final class Audioplayer_1593842258_5dd3094a23$19 implements Runnable {
	final Audioplayer_1593842258_5dd3094a23 this$0;
	
	Audioplayer_1593842258_5dd3094a23$19(final Audioplayer_1593842258_5dd3094a23 this$0) {
		this.this$0 = this$0;
	}
	
	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
