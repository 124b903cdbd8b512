/*
 * Fills the owner's track-info fields from one audio item and the returned TrackInfo, then removes
 * dialog 3, marks track info as showing and opens dialog 2. The title and description always come
 * from the item. A null TrackInfo leaves artist, album and year as empty strings, and the
 * shoutcast field is always cleared.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1584602110_50f4792ea3$17
  implements InfoCallback
{
  final Audioplayer_1584602110_50f4792ea3 this$0;
  final AudioItem item;
  
  Audioplayer_1584602110_50f4792ea3$17(Audioplayer_1584602110_50f4792ea3 paramAudioplayer_1584602110_50f4792ea3, AudioItem paramAudioItem)
  {
    this$0 = paramAudioplayer_1584602110_50f4792ea3;
    item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this$0.removeDialog(3);
    Audioplayer_1584602110_50f4792ea3.access$5300(this$0);
    this$0.trackInfoTitle = item.title;
    if (paramTrackInfo != null)
    {
      this$0.trackInfoArtist = paramTrackInfo.artist;
      this$0.trackInfoAlbum = paramTrackInfo.album;
      this$0.trackInfoYear = paramTrackInfo.year;
    }
    else
    {
      this$0.trackInfoArtist = "";
      this$0.trackInfoAlbum = "";
      this$0.trackInfoYear = "";
    }
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = item.description;
    Audioplayer_1584602110_50f4792ea3.access$5100(this$0);
    this$0.showingTrackInfo = true;
    Audioplayer_1584602110_50f4792ea3.access$5500(this$0);
    this$0.showDialog(2);
  }
}
