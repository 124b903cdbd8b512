/*
 * Runnable that shows the track-info dialog using only the captured item's title and description,
 * with artist, album, year and shoutcast set to empty strings.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1610948138_00ae49f89e$18 implements Runnable
{
	final Audioplayer_1610948138_00ae49f89e	activity;
	final AudioItem				item;

	Audioplayer_1610948138_00ae49f89e$18(
			final Audioplayer_1610948138_00ae49f89e	activity,
			final AudioItem				item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run()
	{
		this.activity.removeDialog(3);
		this.activity.clearTrackInfo();
		// Unlike the TrackInfoListener path, the dialog is prepared here before the fields are
		// filled in; the views are refreshed afterwards.
		this.activity.prepareTrackInfoDialog();

		this.activity.trackInfoTitle = this.item.title;
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.description;

		this.activity.refreshTrackInfoViews();
		this.activity.showingTrackInfo = true;

		this.activity.showDialog(2);
	}
}
