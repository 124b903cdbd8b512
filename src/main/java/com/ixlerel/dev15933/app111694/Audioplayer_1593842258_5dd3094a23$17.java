/*
 * Fills the outer screen's track-info fields from the bound item and an optional TrackInfo, then
 * shows dialog 2 in place of dialog 3. The old state is cleared first, so every field is assigned
 * afresh, and the Shoutcast field is always left blank here.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1593842258_5dd3094a23$17 implements TrackInfoListener {
	final Audioplayer_1593842258_5dd3094a23 this$0;
	final AudioItem val$item;
	
	Audioplayer_1593842258_5dd3094a23$17(final Audioplayer_1593842258_5dd3094a23 this$0, final AudioItem val$item) {
		this.this$0 = this$0;
		this.val$item = val$item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.this$0.removeDialog(3);
		Audioplayer_1593842258_5dd3094a23.clearTrackInfoState(this.this$0);
		this.this$0.trackInfoTitle = this.val$item.title;
		// A null TrackInfo leaves artist, album and year as empty strings rather than null.
		if (trackInfo != null) {
			this.this$0.trackInfoArtist = trackInfo.artist;
			this.this$0.trackInfoAlbum = trackInfo.album;
			this.this$0.trackInfoYear = trackInfo.year;
		}
		else {
			this.this$0.trackInfoArtist = "";
			this.this$0.trackInfoAlbum = "";
			this.this$0.trackInfoYear = "";
		}
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$item.description;
		Audioplayer_1593842258_5dd3094a23.prepareTrackInfoDisplay(this.this$0);
		this.this$0.showingTrackInfo = true;
		Audioplayer_1593842258_5dd3094a23.refreshTrackInfoView(this.this$0);
		this.this$0.showDialog(2);
	}
}
