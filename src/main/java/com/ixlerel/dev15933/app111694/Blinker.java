package com.ixlerel.dev15933.app111694;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task every half second on the main thread between start() and stop().
 */
public class Blinker
{
	private static final long PERIOD_MILLIS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable task;
	private final Runnable tick = new Runnable()
	{
		@Override
		public void run()
		{
			task.run();
			handler.postDelayed(this, PERIOD_MILLIS);
		}
	};

	public Blinker(Runnable task)
	{
		this.task = task;
	}

	public void start()
	{
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, PERIOD_MILLIS);
	}

	public void stop()
	{
		handler.removeCallbacks(tick);
	}
}
