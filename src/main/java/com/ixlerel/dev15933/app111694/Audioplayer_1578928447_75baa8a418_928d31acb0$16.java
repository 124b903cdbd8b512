/*
 * Listens to a StreamInfoTask download for one item on behalf of the player: downloaded metadata
 * is shown for that item, and for result codes -3 or -1 the returned HTML is kept on the player.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1578928447_75baa8a418_928d31acb0$16 implements StreamInfoTask.DownloadListener {

    final Audioplayer_1578928447_75baa8a418_928d31acb0 player
            ;

    final AudioItem item;

    /* package */

    Audioplayer_1578928447_75baa8a418_928d31acb0$16(Audioplayer_1578928447_75baa8a418_928d31acb0 player, AudioItem item) {
        this.player = player;this.item = item;
    }

    /**
     * The callback that is called when {@link StreamInfoTask}
     * has downloaded the stream metadata.
     */
    @Override
    public final void onMetadataDownloaded(final StreamMetadata metadata) {
        this.player.showTrackInfo(item, metadata);
    }
    @Override
    public final void onResult(String html, int code) {
		// Any other code leaves lastBadHtml as it was.
		if (code == -3 || code == -1) {
            this.player.lastBadHtml = html;
		}
    }

}
