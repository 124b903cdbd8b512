/*
 * Fills the track info fields with only the item's title and description, clears artist, album,
 * year and shoutcast to empty strings, then opens dialog 2; unlike the TrackInfoListener, it calls
 * access$5500 before setting the fields.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1584603850_0afc9dd83f$18 implements Runnable {
  final AudioItem item;
  final Audioplayer_1584603850_0afc9dd83f this$0;

  Audioplayer_1584603850_0afc9dd83f$18(Audioplayer_1584603850_0afc9dd83f audioplayer, AudioItem audioitem)
  {
    this$0 = audioplayer;
    item = audioitem;
  }

  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Audioplayer_1584603850_0afc9dd83f.access$5300(this$0);
    Audioplayer_1584603850_0afc9dd83f.access$5500(this$0);
    this$0.trackInfoTitle = item.title;
    this$0.trackInfoArtist = "";
    this$0.trackInfoAlbum = "";
    this$0.trackInfoYear = "";
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = item.description;
    Audioplayer_1584603850_0afc9dd83f.access$5100(this$0);
    this$0.showingTrackInfo = true;
    this$0.showDialog(2);
  }
}
