/*
 * Fills the activity's track-info fields from a TrackInfo and the captured item, then shows dialog
 * 2 after removing dialog 3. The title and description always come from the item, and the
 * shoutcast field is always blank.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1610948138_00ae49f89e$17 implements TrackInfoListener
{
	final Audioplayer_1610948138_00ae49f89e	activity;
	final AudioItem				item;

	Audioplayer_1610948138_00ae49f89e$17(
			final Audioplayer_1610948138_00ae49f89e	activity,
			final AudioItem				item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo)
	{
		this.activity.removeDialog(3);
		this.activity.clearTrackInfo();

		this.activity.trackInfoTitle = this.item.title;

		// A null trackInfo still opens the dialog, with artist, album and year set to empty
		// strings.
		if (trackInfo != null)
		{
			this.activity.trackInfoArtist = trackInfo.artist;
			this.activity.trackInfoAlbum = trackInfo.album;
			this.activity.trackInfoYear = trackInfo.year;
		}
		else
		{
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}

		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;

		// The fields are set before the views are refreshed and the dialog is prepared and shown,
		// so both pick up the new values.
		this.activity.refreshTrackInfoViews();
		this.activity.showingTrackInfo = true;
		this.activity.prepareTrackInfoDialog();
		this.activity.showDialog(2);
	}
}
