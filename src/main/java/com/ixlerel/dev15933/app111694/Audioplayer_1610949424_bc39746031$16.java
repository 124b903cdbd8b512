/*
 * Hands one AudioItem's lookup result to the player through access$3300, and on error codes -3 or
 * -1 keeps the returned html in the player's lastBadHtml.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1610949424_bc39746031$16 implements MediaCallbacks.ItemCallback
{
	final Audioplayer_1610949424_bc39746031 outer;
	final AudioItem item;

	Audioplayer_1610949424_bc39746031$16(Audioplayer_1610949424_bc39746031 player, AudioItem audioItem)
	{
		this.outer = player;
		this.item = audioItem;
	}

	@Override
	public final void onItemResult(final ItemResult info)
	{
		Audioplayer_1610949424_bc39746031.access$3300(outer, item, info);
	}

	@Override
	public final void onError(final String html, final int errCode)
	{
		// Any other error code is ignored and leaves lastBadHtml unchanged.
		if (errCode == -3 || errCode == -1)
			outer.lastBadHtml = html;
	}
}
