/*
 * Receives the outcome of a MediaProvider item request for one AudioItem and passes a result,
 * together with that item, to the outer player's access$3300. An error only records logMsg as
 * lastErrorMessage, and only for codes -3 and -1; other codes are dropped.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1584538719_39518f9fc4$16 implements MediaProvider.ItemCallback {
	final Audioplayer_1584538719_39518f9fc4 this$0;
	
	final AudioItem audioItem;
	
	Audioplayer_1584538719_39518f9fc4$16(final Audioplayer_1584538719_39518f9fc4 this$0, final AudioItem audioItem) {
		this.this$0 = this$0;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void onResult(final ItemResult item) 
	{
		Audioplayer_1584538719_39518f9fc4.access$3300(this$0, audioItem, item);
	}
	
	@Override
	public final void onError(final String logMsg, final int errorCode) 
	{
		if ((errorCode == -3) || (errorCode == -1)) 
			this$0.lastErrorMessage = logMsg;
	}
}
