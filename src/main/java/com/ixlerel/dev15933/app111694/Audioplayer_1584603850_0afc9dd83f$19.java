/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast with duration 1, which
 * is Toast.LENGTH_LONG, using this$0 as the Context.
 */
package com.ixlerel.dev15933.app111694;

import android.widget.Toast;

final class Audioplayer_1584603850_0afc9dd83f$19 implements Runnable {
  final Audioplayer_1584603850_0afc9dd83f this$0;

  Audioplayer_1584603850_0afc9dd83f$19(Audioplayer_1584603850_0afc9dd83f audioplayer)
  {
    this$0 = audioplayer;
  }

  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
