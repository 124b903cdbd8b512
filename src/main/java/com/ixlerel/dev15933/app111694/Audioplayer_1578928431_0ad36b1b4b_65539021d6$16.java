/*
 * Receives the result of a stream download for AudioItem val$a on behalf of the owning activity.
 * Certain error codes store the message, and a resolved stream passes its metadata back to the
 * activity.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1578928431_0ad36b1b4b_65539021d6$16
    implements StreamDownloader.DownloadListener
{

    Audioplayer_1578928431_0ad36b1b4b_65539021d6$16(Audioplayer_1578928431_0ad36b1b4b_65539021d6 activity, AudioItem audioitem)
    {
        owner = activity;
        val$a = audioitem;
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only error codes -3 and -1 keep the message, in lastBadHtml. All other codes are
        // ignored.
        if(i == -3 || i == -1)
            owner.lastBadHtml = s;
    }

    @Override
    public final void onResolved(StreamMetadata streammetadata)
    {
        // Passes both the item and its resolved metadata back to the activity.
        Audioplayer_1578928431_0ad36b1b4b_65539021d6.access$3300(owner, val$a, streammetadata);
    }

    final Audioplayer_1578928431_0ad36b1b4b_65539021d6 owner;
    final AudioItem val$a;
}
