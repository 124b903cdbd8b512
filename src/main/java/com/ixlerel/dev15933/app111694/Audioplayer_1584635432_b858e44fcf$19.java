/*
 * Closes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.ixlerel.dev15933.app111694;

import android.widget.Toast;

final class Audioplayer_1584635432_b858e44fcf$19
  implements Runnable
{
  final Audioplayer_1584635432_b858e44fcf this$0;

  Audioplayer_1584635432_b858e44fcf$19(Audioplayer_1584635432_b858e44fcf activity)
  {
    this$0 = activity;
  }

  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    // A duration of 1 is Toast.LENGTH_LONG.
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
