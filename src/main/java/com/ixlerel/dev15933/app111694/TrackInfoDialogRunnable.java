/*
 * Opens the track info dialog without fetched data: after closing dialog 3, stopping loading and
 * preparing the dialog, it takes title and description from the item, blanks the other fields,
 * refreshes the views and shows dialog 2.
 */
package com.ixlerel.dev15933.app111694;

final class TrackInfoDialogRunnable implements Runnable
{
	
	final Audioplayer_1578922918_7c7ce8d83f_9df34a9545 owner;
	final AudioItem item;
	
	TrackInfoDialogRunnable(Audioplayer_1578922918_7c7ce8d83f_9df34a9545 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	public final void run()
	{
		owner.removeDialog(3);
		owner.stopTrackInfoLoading();
		owner.prepareTrackInfoDialog();

		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoGenre = "";
		owner.trackInfoComment = "";
		owner.trackInfoDescription = item.description;
		
		owner.updateTrackInfoViews();
		owner.trackInfoShown = true;
		owner.showDialog(2);
	}
}
