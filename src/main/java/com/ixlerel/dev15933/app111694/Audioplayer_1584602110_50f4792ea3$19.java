/*
 * Removes dialog 3 and shows a toast saying the track info could not be fetched.
 */
package com.ixlerel.dev15933.app111694;

import android.widget.Toast;

final class Audioplayer_1584602110_50f4792ea3$19
  implements Runnable
{
  final Audioplayer_1584602110_50f4792ea3 this$0;
  
  Audioplayer_1584602110_50f4792ea3$19(Audioplayer_1584602110_50f4792ea3 paramAudioplayer_1584602110_50f4792ea3)
  {
    this$0 = paramAudioplayer_1584602110_50f4792ea3;
  }
  
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    // A duration of 1 is Toast.LENGTH_LONG.
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
