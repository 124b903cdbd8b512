/*
 * Shows the track-info dialog for the bound item with only its title and description, blanking the
 * other fields; there is no lookup result to draw on.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1593842258_5dd3094a23$18 implements Runnable {
	final Audioplayer_1593842258_5dd3094a23 this$0;
	final AudioItem val$item;
	
	Audioplayer_1593842258_5dd3094a23$18(final Audioplayer_1593842258_5dd3094a23 this$0, final AudioItem val$item) {
		this.this$0 = this$0;
		this.val$item = val$item;
	}
	
	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Audioplayer_1593842258_5dd3094a23.clearTrackInfoState(this.this$0);
		// The view is refreshed here before the fields are filled, unlike the TrackInfo listener,
		// which refreshes after prepareTrackInfoDisplay.
		Audioplayer_1593842258_5dd3094a23.refreshTrackInfoView(this.this$0);
		this.this$0.trackInfoTitle = this.val$item.title;
		this.this$0.trackInfoArtist = "";
		this.this$0.trackInfoAlbum = "";
		this.this$0.trackInfoYear = "";
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$item.description;
		Audioplayer_1593842258_5dd3094a23.prepareTrackInfoDisplay(this.this$0);
		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
	}
}
