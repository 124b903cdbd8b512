/*
 * Closes dialog 3 and shows dialog 2 using only the item's title and description, with no fetched
 * track info.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1584635432_b858e44fcf$18
  implements Runnable
{
  final Audioplayer_1584635432_b858e44fcf this$0;
  final AudioItem val$item;

  Audioplayer_1584635432_b858e44fcf$18(Audioplayer_1584635432_b858e44fcf activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }

  @Override
  public final void run()
  {
    this$0.removeDialog(3);

    Audioplayer_1584635432_b858e44fcf.access$5300(this$0);

    Audioplayer_1584635432_b858e44fcf.access$5500(this$0);

    this$0.trackInfoTitle = val$item.title;
    // Blanked so nothing from an earlier track stays in the dialog.
    this$0.trackInfoArtist = "";
    this$0.trackInfoAlbum = "";
    this$0.trackInfoYear = "";
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = val$item.description;

    Audioplayer_1584635432_b858e44fcf.access$5100(this$0);

    this$0.showingTrackInfo = true;

    this$0.showDialog(2);
  }
}
