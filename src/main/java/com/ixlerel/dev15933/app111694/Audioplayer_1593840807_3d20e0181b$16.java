/*
 * Receives the download outcome for one AudioItem on the player's behalf. A result is handed, with
 * that item, to access$3300 on the player, while a failure only records its message.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1593840807_3d20e0181b$16 implements Filehost.DownloadListener {
    final /* synthetic */ Audioplayer_1593840807_3d20e0181b this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1593840807_3d20e0181b$16(Audioplayer_1593840807_3d20e0181b audioplayer_1593840807_3d20e0181b, AudioItem audioItem) {
        this.this$0 = audioplayer_1593840807_3d20e0181b;
        this.val$item = audioItem;
    }

    @Override
    public final void onResult(ItemResult itemResult) {
        Audioplayer_1593840807_3d20e0181b.access$3300(this.this$0, this.val$item, itemResult);
    }

    @Override
    public final void onFailure(String message, int reason) {
        // Only reason codes -3 and -1 store the message; other codes leave errorMessage unchanged.
        if (reason == -3 || reason == -1) {
            this.this$0.errorMessage = message;
        }
    }
}
