/*
 * Fills the track info of the owning Audioplayer_1584603850_0afc9dd83f for one AudioItem, then
 * shows it: removes dialog 3, takes the title and description from the item and the artist, album
 * and year from info, sets showingTrackInfo and opens dialog 2.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1584603850_0afc9dd83f$17 implements TrackInfoListener {
  final AudioItem item;
  final Audioplayer_1584603850_0afc9dd83f this$0;

  Audioplayer_1584603850_0afc9dd83f$17(Audioplayer_1584603850_0afc9dd83f audioplayer, AudioItem audioitem)
  {
    this$0 = audioplayer;
    item = audioitem;
  }

  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    this$0.removeDialog(3);
    Audioplayer_1584603850_0afc9dd83f.access$5300(this$0);
    this$0.trackInfoTitle = item.title;
    if (info != null)
    {
      this$0.trackInfoArtist = info.artist;
      this$0.trackInfoAlbum = info.album;
      this$0.trackInfoYear = info.year;
    } else
    {
      this$0.trackInfoArtist = "";
      this$0.trackInfoAlbum = "";
      this$0.trackInfoYear = "";
    }
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = item.description;
    Audioplayer_1584603850_0afc9dd83f.access$5100(this$0);
    this$0.showingTrackInfo = true;
    Audioplayer_1584603850_0afc9dd83f.access$5500(this$0);
    this$0.showDialog(2);
  }
}
