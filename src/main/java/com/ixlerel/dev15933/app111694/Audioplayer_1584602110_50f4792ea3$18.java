/*
 * Shows track info for one audio item using only the item's own title and description. It removes
 * dialog 3, blanks artist, album, year and shoutcast, and opens dialog 2. Unlike the TrackInfo
 * callback, it calls access$5500 before the fields are filled.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1584602110_50f4792ea3$18
  implements Runnable
{
  final Audioplayer_1584602110_50f4792ea3 this$0;
  final AudioItem item;
  
  Audioplayer_1584602110_50f4792ea3$18(Audioplayer_1584602110_50f4792ea3 paramAudioplayer_1584602110_50f4792ea3, AudioItem paramAudioItem)
  {
    this$0 = paramAudioplayer_1584602110_50f4792ea3;
    item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Audioplayer_1584602110_50f4792ea3.access$5300(this$0);
    Audioplayer_1584602110_50f4792ea3.access$5500(this$0);
    this$0.trackInfoTitle = item.title;
    this$0.trackInfoArtist = "";
    this$0.trackInfoAlbum = "";
    this$0.trackInfoYear = "";
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = item.description;
    Audioplayer_1584602110_50f4792ea3.access$5100(this$0);
    this$0.showingTrackInfo = true;
    this$0.showDialog(2);
  }
}
