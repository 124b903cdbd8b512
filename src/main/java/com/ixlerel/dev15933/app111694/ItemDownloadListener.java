/*
 * Passes the result of a metadata download for one audio item back to the player. On success it
 * shows that item's track info with the downloaded data; on some error codes it saves the cleaned
 * HTML in the player's lastBadHtml field.
 */
package com.ixlerel.dev15933.app111694;

final class ItemDownloadListener implements MetadataDownloader.DownloadListener {
    final Audioplayer_1584424014_7762770d35 player;
    final AudioItem item;

    ItemDownloadListener(Audioplayer_1584424014_7762770d35 player,
            AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onDownloaded(StreamMetadata data) {
        player.showTrackInfo(item, data);
    }

    @Override
    public final void onError(String cleanHtml, int responseCode) {
        // Keep the text only for codes -3 and -1
        if (responseCode == -3 || responseCode == -1) {
            player.lastBadHtml = cleanHtml;
        }
    }
}
