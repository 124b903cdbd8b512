package com.ixlerel.dev15933.app111694;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Hands a bound client the service itself; weak, so the binder does not keep it alive.
 */
public class ServiceBinder<S> extends Binder
{
	public final WeakReference<S> serviceRef;

	public ServiceBinder(S service)
	{
		serviceRef = new WeakReference<>(service);
	}
}
