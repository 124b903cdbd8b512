package com.ixlerel.dev15933.app111694;

// callback that forwards the stream result of an audio item to the player
final class AudioItemResultListener implements StreamInfoTask.DownloadListener {
    final Audioplayer_1578919492_6ba128ba15_cc6328d494 player;

    final AudioItem item;

    AudioItemResultListener(Audioplayer_1578919492_6ba128ba15_cc6328d494 context, AudioItem audioItem)
    {
        player = context;

        item = audioItem;
    }

    @Override
    public final void onTrackResult(StreamMetadata stream) {

        // The item bound at construction tells the player which entry the stream belongs to.
        player.handleStreamResult(item, stream);
    }

    @Override
    public final void onFileResult(String file, int error) {
        // remember the file only for these error codes
        if (error == -3
                || error == -1)
        {
            // For any other code lastFailedFile keeps its previous value; nothing here clears it.
            player.lastFailedFile = file;
        }
    }
}
