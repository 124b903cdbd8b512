/*
 * Once track info arrives, closes dialog 3 and fills the activity's track-info fields from the
 * item and the returned info. It then sets showingTrackInfo and shows dialog 2.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1584635432_b858e44fcf$17
  implements InfoCallback
{
  final Audioplayer_1584635432_b858e44fcf this$0;
  final AudioItem val$item;

  Audioplayer_1584635432_b858e44fcf$17(Audioplayer_1584635432_b858e44fcf activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this$0.removeDialog(3);

    Audioplayer_1584635432_b858e44fcf.access$5300(this$0);

    this$0.trackInfoTitle = val$item.title;

    // A null result still opens the dialog, with blank artist, album and year instead of values
    // left from an earlier track.
    if (trackInfo != null)
    {
      this$0.trackInfoArtist = trackInfo.artist;
      this$0.trackInfoAlbum = trackInfo.album;
      this$0.trackInfoYear = trackInfo.year;
    }
    else
    {
      this$0.trackInfoArtist = "";
      this$0.trackInfoAlbum = "";
      this$0.trackInfoYear = "";
    }

    // Always cleared here, so no Shoutcast value from an earlier track is shown.
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = val$item.description;

    Audioplayer_1584635432_b858e44fcf.access$5100(this$0);

    this$0.showingTrackInfo = true;

    Audioplayer_1584635432_b858e44fcf.access$5500(this$0);

    this$0.showDialog(2);
  }
}
