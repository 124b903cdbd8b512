/*
 * Callback that saves the HTML of some errors on the activity and hands item results, together
 * with the item given at construction, to showTrackInfo.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1610948138_00ae49f89e$16 implements MediaCallbacks.ItemCallback {
    final Audioplayer_1610948138_00ae49f89e activity;
    final AudioItem item;
    
    Audioplayer_1610948138_00ae49f89e$16(final Audioplayer_1610948138_00ae49f89e activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onError(final String html, final int errorCode) {
        // Only codes -3 and -1 store the HTML in lastBadHtml; any other code is ignored.
        if (errorCode == -3 || errorCode == -1) {
            this.activity.lastBadHtml = html;
        }
    }
    
    @Override
    public final void onItemResult(final ItemResult itemResult) {
        this.activity.showTrackInfo(this.item, itemResult);
    }
}
