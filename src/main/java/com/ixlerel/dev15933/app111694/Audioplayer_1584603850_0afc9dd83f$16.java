/*
 * Callback tied to one AudioItem and its Audioplayer_1584603850_0afc9dd83f: results go to
 * access$3300 together with that item, and bad HTML is stored only when the flag is -3 or -1,
 * while other flags are dropped.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1584603850_0afc9dd83f$16 implements ItemRequest.ItemCallback {
  final AudioItem item;
  final Audioplayer_1584603850_0afc9dd83f this$0;

  Audioplayer_1584603850_0afc9dd83f$16(Audioplayer_1584603850_0afc9dd83f audioplayer, AudioItem audioitem)
  {
    this$0 = audioplayer;
    item = audioitem;
  }

  @Override
  public final void onResult(ItemResult result)
  {
    Audioplayer_1584603850_0afc9dd83f.access$3300(this$0, item, result);
  }

  @Override
  public final void onBadHtml(String badHtml, int badHtmlFlags)
  {
    if (badHtmlFlags == -3 || badHtmlFlags == -1)
    {
      // Each matching call overwrites lastBadHtml, so it keeps only the latest one.
      this$0.lastBadHtml = badHtml;
      return;
    } else
    {
      return;
    }
  }
}
