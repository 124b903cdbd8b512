package com.ixlerel.dev15933.app111694;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for tests: runs each service intent the app starts (one instance per
 * service class, destroyed once it stops itself, as Android does), delivers local broadcasts and
 * records their actions.
 */
final class ServiceHost implements AutoCloseable {
	final Application app = RuntimeEnvironment.getApplication();
	final List<Intent> broadcasts = new ArrayList<>();
	private final Map<Class<?>, ServiceController<? extends Service>> running = new LinkedHashMap<>();
	private int startId;
	private final Map<Class<?>, Integer> lastStartIds = new LinkedHashMap<>();
	/** The intents the app binds with: Robolectric lists them with the started ones. */
	private final List<Intent> bindIntents = new ArrayList<>();
	private final BroadcastReceiver recorder = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			broadcasts.add(intent);
		}
	};

	ServiceHost(String... actions) {
		// a new process: no cache maps registered, no playlist kept by the manager
		try {
			java.lang.reflect.Field caches = AudioCacheService.class.getDeclaredField("audioCaches");
			caches.setAccessible(true);
			caches.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.setLastPlaylist(null);
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
	}

	@SuppressWarnings("unchecked")
	<S extends Service> S service(Class<S> type) {
		return (S) running.computeIfAbsent(type, t -> Robolectric.buildService((Class<S>) t).create()).get();
	}

	/** Creates the service of type and lets the app bind it with an intent of action, as Android does. */
	<S extends Service> S bindable(Class<S> type, String action) {
		S service = service(type);
		Intent intent = new Intent(action).setClass(app, type);
		bindIntents.add(intent);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
				service.onBind(intent));
		return service;
	}

	/** Destroys the running instance of type, as when its process ends. */
	void stop(Class<?> type) {
		ServiceController<? extends Service> controller = running.remove(type);
		if (controller != null) {
			controller.destroy();
		}
	}

	/** Ends every service and the recording; local broadcasts outlive a test otherwise. */
	@Override
	public void close() {
		for (Class<?> type : new ArrayList<>(running.keySet())) {
			stop(type);
		}
		LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
	}

	/** Runs started intents and main-thread work until done holds, for at most ten seconds. */
	void runUntil(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
				if (bindIntents.stream().anyMatch(intent::filterEquals)) {
					continue;
				}
				Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				service(type);
				lastStartIds.put(type, ++startId);
				running.get(type).withIntent(intent).startCommand(0, startId);
			}
			ShadowLooper.idleMainLooper();
			for (Map.Entry<Class<?>, ServiceController<? extends Service>> entry : new ArrayList<>(running.entrySet())) {
				// stopSelf(startId) ends a service only when no later start came in
				int stopId = shadowOf(entry.getValue().get()).getStopSelfId();
				if (shadowOf(entry.getValue().get()).isStoppedBySelf()
						&& (stopId <= 0 || stopId == lastStartIds.getOrDefault(entry.getKey(), 0))) {
					stop(entry.getKey());
				}
			}
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; broadcasts: " + actions());
			}
			Thread.sleep(10);
		}
	}

	List<String> actions() {
		List<String> actions = new ArrayList<>();
		for (Intent intent : broadcasts) {
			actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
		}
		return actions;
	}

	Intent last(String action) {
		for (int i = broadcasts.size() - 1; i >= 0; i--) {
			if (broadcasts.get(i).getAction().endsWith(action)) {
				return broadcasts.get(i);
			}
		}
		return null;
	}
}
