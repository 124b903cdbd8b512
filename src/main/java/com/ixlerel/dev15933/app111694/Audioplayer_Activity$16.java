/*
 * Callback tied to one activity and audio item: a result is passed with that item to the
 * activity's access$3300, and some messages are kept as the activity's lastMessage.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_Activity$16
        implements ItemResolver.ItemCallback {

    final Audioplayer_Activity this$0;
    final AudioItem val$a;

    Audioplayer_Activity$16(Audioplayer_Activity audioplayer, AudioItem audioitem) {
        this$0 = audioplayer;
        val$a = audioitem;
    }

    @Override
    public final void onResult(ItemResult itemresult) {
       Audioplayer_Activity.access$3300(this$0, val$a, itemresult);
    }

    @Override
    public final void onMessage(String s, int i) {
        // Only codes -3 and -1 update lastMessage; any other code is dropped, so the previously
        // stored message stays.
        if (i == -3 || i == -1)
            this$0.lastMessage = s;
    }
}
