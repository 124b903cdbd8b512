/*
 * Passes an item lookup result, along with the item captured at construction, to the parent's
 * track-info dialog. On failure it may store the error text on the parent.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1593841938_dbd85a33cb$16 implements MediaCallbacks.ItemCallback {
    final Audioplayer_1593841938_dbd85a33cb parent;
    final AudioItem item;

    Audioplayer_1593841938_dbd85a33cb$16(final Audioplayer_1593841938_dbd85a33cb $parent, final AudioItem val$item) {
        this.parent = $parent;
        this.item = val$item;
    }

    @Override
    public final void onItemResult(final ItemResult result) {
        this.parent.showTrackInfoDialog(this.item, result);
    }

    @Override
    public final void onItemError(final String errString, final int failOp) {
        // Only fail codes -3 and -1 store the error string on the parent; any other code is
        // ignored.
        if (failOp == -3 || failOp == -1) {
            this.parent.lastBadHtml = errString;
        }
    }
}
