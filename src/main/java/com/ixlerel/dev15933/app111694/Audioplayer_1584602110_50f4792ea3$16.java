/*
 * Forwards stream metadata for one audio item to the owning player. It records an error message
 * only for codes -3 and -1, so other errors leave trackInfoError unchanged.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1584602110_50f4792ea3$16
  implements MediaCallbacks.ItemCallback
{
  final Audioplayer_1584602110_50f4792ea3 this$0;
  final AudioItem item;
  
  Audioplayer_1584602110_50f4792ea3$16(Audioplayer_1584602110_50f4792ea3 paramAudioplayer_1584602110_50f4792ea3, AudioItem paramAudioItem)
  {
    this$0 = paramAudioplayer_1584602110_50f4792ea3;
    item = paramAudioItem;
  }
  
  @Override
  public final void onMetadata(StreamMetadata paramStreamMetadata)
  {
    this$0.showTrackInfo(item, paramStreamMetadata);
  }
  
  @Override
  public final void onError(String paramString, int paramInt)
  {
    if ((paramInt == -3) || (paramInt == -1)) {
      this$0.trackInfoError = paramString;
    }
  }
}
