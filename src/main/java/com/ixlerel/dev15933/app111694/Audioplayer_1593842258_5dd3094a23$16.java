/*
 * Callback bound to one audio item. A loaded result is passed, with that item, to the outer
 * class's presentTrackInfo. An error stores its text on the outer instance only for codes -3 and
 * -1 and is otherwise ignored.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1593842258_5dd3094a23$16 implements MediaCallbacks.ItemCallback {
	final Audioplayer_1593842258_5dd3094a23 this$0;
	final AudioItem val$item;
	
	Audioplayer_1593842258_5dd3094a23$16(final Audioplayer_1593842258_5dd3094a23 this$0, final AudioItem val$item) {
		this.this$0 = this$0;
		this.val$item = val$item;
	}
	
	@Override
	public final void onItemLoaded(final ItemResult itemResult) {
		Audioplayer_1593842258_5dd3094a23.presentTrackInfo(this.this$0, this.val$item, itemResult);
	}
	
	@Override
	public final void onItemError(final String lastBadHtml, final int n) {
		if (n == -3 || n == -1) {
			this.this$0.lastBadHtml = lastBadHtml;
		}
	}
}
