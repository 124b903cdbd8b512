/*
 * Item callback bound to one AudioItem and its player: results go to the player's static
 * handleItemResult, and status codes -3 and -1 store the status string as the player's failedItem.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1613974230_6def5290cc$16 implements MediaCallbacks.ItemCallback {

	final Audioplayer_1613974230_6def5290cc this$0;

	final AudioItem val$item;

	Audioplayer_1613974230_6def5290cc$16(Audioplayer_1613974230_6def5290cc this_0, final AudioItem item)
	{
		this$0 = this_0;
		val$item = item;
	}

    @Override
    public final void onResult(final ItemResult result)
    {
    	Audioplayer_1613974230_6def5290cc.handleItemResult(this$0, val$item, result);
    }

    @Override
    public final void onStatus(final String s, final int resultcode)
    { 
    	// Any other result code is ignored.
    	switch (resultcode) {
    		case -3:
    		case -1:     
                this$0.failedItem = s;
                break;
    	}
    }


}
