/*
 * Item callback tied to one audio item: a result is passed with that item to the owner's
 * onItemResult, and an error with status -3 or -1 stores its source in the owner's lastBadHtml
 * while other statuses are ignored.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1613974475_3154e7dc49$16 implements com.ixlerel.dev15933.app111694.MediaCallbacks.ItemCallback {
    final Audioplayer_1613974475_3154e7dc49 t;
    final com.ixlerel.dev15933.app111694.AudioItem val$item;

    Audioplayer_1613974475_3154e7dc49$16(Audioplayer_1613974475_3154e7dc49 this$0, com.ixlerel.dev15933.app111694.AudioItem audioItem) {
        this.t = this$0;
        this.val$item = audioItem;
    }

    @Override
    public final void onResult(com.ixlerel.dev15933.app111694.ItemResult result) {
        t.onItemResult(val$item, result);
    }

    @Override
    public final void onError(final String source, int status) {
        // Keep the source of pages that could not be handled
        if (status == -3 || status == -1) {
            t.lastBadHtml = source;
        }
    }
}
