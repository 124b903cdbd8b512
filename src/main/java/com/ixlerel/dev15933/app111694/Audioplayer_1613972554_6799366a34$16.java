/*
 * Item callback bound to an outer object and an item. A result is passed with both to the outer
 * class's static handleItemResult. An error message is stored in the outer object's errorMessage
 * only for reason codes -3 and -1, and any other code leaves it unchanged.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1613972554_6799366a34$16 implements MediaCallbacks.ItemCallback {

    final Audioplayer_1613972554_6799366a34 outer;
    final AudioItem item;

    Audioplayer_1613972554_6799366a34$16(Audioplayer_1613972554_6799366a34 outer, AudioItem item) {

        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResult(ItemResult result){

        Audioplayer_1613972554_6799366a34.handleItemResult(outer, item, result);
    }

    @Override
    public final void onError(final String msg, int errReason) {

        if (errReason == -3 || errReason == -1) {
            outer.errorMessage = msg;
        }
    }
}
