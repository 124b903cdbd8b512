/*
 * Closes dialog 3 and shows dialog 2 using only item val$a's title and description, with the other
 * track-info fields blank. Unlike the callback that receives track details, it calls access$5500
 * before the fields are filled rather than after.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1578928431_0ad36b1b4b_65539021d6$18
    implements Runnable
{

    Audioplayer_1578928431_0ad36b1b4b_65539021d6$18(Audioplayer_1578928431_0ad36b1b4b_65539021d6 activity, AudioItem audioitem)
    {
        owner = activity;
        val$a = audioitem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audioplayer_1578928431_0ad36b1b4b_65539021d6.access$5300(owner);
        Audioplayer_1578928431_0ad36b1b4b_65539021d6.access$5500(owner);
        owner.trackInfoTitle = val$a.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = val$a.description;
        Audioplayer_1578928431_0ad36b1b4b_65539021d6.access$5100(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    final Audioplayer_1578928431_0ad36b1b4b_65539021d6 owner;
    final AudioItem val$a;
}
