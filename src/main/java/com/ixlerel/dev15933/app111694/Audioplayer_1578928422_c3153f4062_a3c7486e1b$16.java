/*
 * Listens to a StreamInfoTask download for one AudioItem: it passes metadata with the item to the
 * outer object through access$3300, and stores the message text in lastStreamMessage only for
 * codes -3 and -1.
 */
package com.ixlerel.dev15933.app111694;

final class Audioplayer_1578928422_c3153f4062_a3c7486e1b$16 implements StreamInfoTask.DownloadListener {
	final Audioplayer_1578928422_c3153f4062_a3c7486e1b outer;
	final AudioItem item;

	Audioplayer_1578928422_c3153f4062_a3c7486e1b$16(Audioplayer_1578928422_c3153f4062_a3c7486e1b outer,
			AudioItem item)  {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		Audioplayer_1578928422_c3153f4062_a3c7486e1b.access$3300(outer, item, metadata);
	}

	@Override
	public final void onMessage(String message, int code) {
		if (code == -3 || code == -1)
			outer.lastStreamMessage = message;
	}
}
