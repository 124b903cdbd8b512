/*
 * Passes a resolver's result back to the activity together with the item it was made for, and
 * keeps the status message for two codes.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1584635432_b858e44fcf$16
  implements ItemResolver.ItemCallback
{
  final Audioplayer_1584635432_b858e44fcf this$0;
  final AudioItem val$item;

  Audioplayer_1584635432_b858e44fcf$16(Audioplayer_1584635432_b858e44fcf activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }

  @Override
  public final void onResult(ItemResult result)
  {
    Audioplayer_1584635432_b858e44fcf.access$3300(this$0, val$item, result);
  }

  /**
   * Other codes are ignored, so lastErrorMessage keeps whatever an earlier call stored.
   */
  @Override
  public final void onStatus(String message, int code)
  {
    // Only codes -3 and -1 keep their message
    if ((code == -3) || (code == -1))
      this$0.lastErrorMessage = message;
  }
}
