/*
 * Fills the activity's track-info fields when track details arrive for item val$a, then closes
 * dialog 3 and shows dialog 2. The title and description always come from the item, while artist,
 * album and year come from trackinfo.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1578928431_0ad36b1b4b_65539021d6$17
    implements InfoCallback
{

    Audioplayer_1578928431_0ad36b1b4b_65539021d6$17(Audioplayer_1578928431_0ad36b1b4b_65539021d6 activity, AudioItem audioitem)
    {
        owner = activity;
        val$a = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        Audioplayer_1578928431_0ad36b1b4b_65539021d6.access$5300(owner);
        owner.trackInfoTitle = val$a.title;
        // A null trackinfo leaves artist, album and year as empty strings, so the dialog still
        // opens with the item's own title and description.
        if(trackinfo != null)
        {
            owner.trackInfoArtist = trackinfo.artist;
            owner.trackInfoAlbum = trackinfo.album;
            owner.trackInfoYear = trackinfo.year;
        } else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // The shoutcast field is always cleared, whichever source supplied the other details.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = val$a.description;
        Audioplayer_1578928431_0ad36b1b4b_65539021d6.access$5100(owner);
        owner.showingTrackInfo = true;
        Audioplayer_1578928431_0ad36b1b4b_65539021d6.access$5500(owner);
        owner.showDialog(2);
    }

    final Audioplayer_1578928431_0ad36b1b4b_65539021d6 owner;
    final AudioItem val$a;
}
