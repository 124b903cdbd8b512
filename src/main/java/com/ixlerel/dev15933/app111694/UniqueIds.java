package com.ixlerel.dev15933.app111694;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Numbers that differ on each call in this process, for PendingIntent request codes.
 */
public final class UniqueIds
{
	private static final AtomicInteger last = new AtomicInteger((int) (System.currentTimeMillis() & 0xffff) << 8);

	private UniqueIds()
	{
	}

	public static int next()
	{
		return last.incrementAndGet();
	}
}
