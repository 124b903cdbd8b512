/*
 * Handles track info for one audio item. It closes dialog 3, fills the activity's track fields
 * from the info, or blanks them when the info is null, and then marks the info as showing and
 * opens dialog 2.
 */
package com.ixlerel.dev15933.app111694;

 final class Audioplayer_Activity$17
    implements TrackInfoListener
{

    final Audioplayer_Activity this$0;
    final AudioItem val$a;

    Audioplayer_Activity$17(Audioplayer_Activity audioplayer, AudioItem audioitem)
    {
        this$0 = audioplayer;
        val$a = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Audioplayer_Activity.access$5300(this$0);
        this$0.trackPath = val$a.path;
        if (trackinfo != null)
        {
            this$0.trackTitle = trackinfo.title;
            this$0.trackArtist = trackinfo.artist;
            this$0.trackAlbum = trackinfo.album;
        } else
        {
            this$0.trackTitle = "";
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
        }
        // trackComment is blanked whichever branch ran, so a comment from an earlier track never
        // carries over.
        this$0.trackComment = "";
        // The name always comes from the audio item, not from the track info.
        this$0.trackName = val$a.name;
        Audioplayer_Activity.access$5100(this$0);
        this$0.showingTrackInfo = true;
        Audioplayer_Activity.access$5500(this$0);
        // Dialog 2 is opened only after every track field and showingTrackInfo have been assigned.
        this$0.showDialog(2);
    }
}
