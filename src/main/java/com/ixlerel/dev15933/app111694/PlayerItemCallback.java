/*
 * Forwards item fetch results for one AudioItem to the owner's showItemResult and keeps only
 * selected error messages.
 */
package com.ixlerel.dev15933.app111694;

final class PlayerItemCallback implements ItemFetcher.ItemCallback {
    final Audioplayer_1584539914_c5006e1ea7 owner;
    final AudioItem item;

    PlayerItemCallback(Audioplayer_1584539914_c5006e1ea7 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onItemResult(ItemResult itemResult) {
        this.owner.showItemResult(this.item, itemResult);
    }

    @Override
    public final void onItemError(String errorMessage, int requestCode) {
        // Only request codes -3 and -1 store the message in itemErrorMessage; every other code
        // drops it, and nothing is shown from here.
        switch (requestCode) {
            case -3:
            case -1:
                this.owner.itemErrorMessage = errorMessage;
                return;
            default:
                return;
        }
    }
}
