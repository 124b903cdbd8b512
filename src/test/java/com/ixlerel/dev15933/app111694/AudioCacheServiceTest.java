/*
 * Drives AudioCacheService under Robolectric through its intent actions against a local
 * TestServer, recording replies through a ServiceHost that listens for the broadcast actions
 * listed in setUp. Each test sends an action and waits with runUntil for a broadcast or an item
 * state. It then checks the broadcast extras, the item's CacheState, the file on disk and whether
 * the foreground notification was stopped. The last two tests use AudioCacheMap directly, covering
 * eviction past its size bound and which changes reach its status listener.
 */
package com.ixlerel.dev15933.app111694;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Environment;

import com.ixlerel.dev15933.app111694.CacheItem.CacheState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * These names must match the service's own action, broadcast and extra strings, or the host
	 * never sees the replies.
	 */
	private static final String ACTION = "com.ixlerel.dev15933.app111694.AudioCache.action.";
	private static final String BROADCAST = "com.ixlerel.dev15933.app111694.AudioCache.broadcast.";
	private static final String EXTRA = "com.ixlerel.dev15933.app111694.extra.";

	private TestServer server;
	private ServiceHost host;
	private AudioCacheService cache;

	@Before
	public void setUp() throws Exception {
		// External storage is marked as mounted before the service is created, so every test runs
		// with it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = new TestServer();
		// The host records only these seven actions; host.last and host.actions refer to them by
		// the suffix after BROADCAST.
		host = new ServiceHost(BROADCAST + "DOWNLOADING", BROADCAST + "DOWNLOADED", BROADCAST + "ALREADY_IN_CACHE",
				BROADCAST + "ERROR", BROADCAST + "DELETED", BROADCAST + "LOADED", BROADCAST + "SAVED");
		cache = host.service(AudioCacheService.class);
	}

	@After
	public void tearDown() {
		host.close();
		server.close();
	}

	private void send(String action, String url) {
		// The explicit class sends the intent to the service, and FROM_URI names the track for
		// every action, including DELETE.
		Intent intent = new Intent(ACTION + action).setClass(host.app, AudioCacheService.class);
		intent.putExtra(EXTRA + "FROM_URI", url);
		host.app.startService(intent);
	}

	private String download(String url) throws Exception {
		send("DOWNLOAD", url);
		// Blocks until DOWNLOADED arrives and returns the cached file path from its TO_PATH extra.
		host.runUntil(() -> host.last("DOWNLOADED") != null);
		return host.last("DOWNLOADED").getStringExtra(EXTRA + "TO_PATH");
	}

	@Test
	public void downloadCachesFileWithNotificationAndSecondAnswersAlreadyInCache() throws Exception {
		// The answer for "/hold.mp3" stays held until server.hold.countDown(), so the download is
		// still in progress while its notification is checked.
		String url = server.url("/hold.mp3");
		send("DOWNLOAD", url);
		host.runUntil(() -> host.last("DOWNLOADING") != null);
		Notification notification = shadowOf(cache).getLastForegroundNotification();
		assertEquals("Downloading", notification.extras.getString(Notification.EXTRA_TITLE));
		server.hold.countDown();
		host.runUntil(() -> host.last("DOWNLOADED") != null);
		String path = host.last("DOWNLOADED").getStringExtra(EXTRA + "TO_PATH");

		// Exactly these two broadcasts arrive, in this order, with no error or cache hit in
		// between.
		assertEquals(Arrays.asList("DOWNLOADING", "DOWNLOADED"), host.actions());
		assertEquals(url, host.last("DOWNLOADED").getStringExtra(EXTRA + "FROM_URI"));
		assertEquals(path, host.last("DOWNLOADING").getStringExtra(EXTRA + "TO_PATH"));
		assertTrue(path.startsWith(cache.getCacheDirectory()));
		assertEquals(2 * TestServer.TRACK_SIZE, new File(path).length());
		assertEquals(CacheState.DOWNLOADED, cache.getItem(url).state);
		assertTrue(cache.isCached(url));
		assertTrue(shadowOf(cache).isForegroundStopped());

		// A second download of the same URL finds the finished item and answers from the cache.
		send("DOWNLOAD", url);
		host.runUntil(() -> host.last("ALREADY_IN_CACHE") != null);
		assertEquals(path, host.last("ALREADY_IN_CACHE").getStringExtra(EXTRA + "TO_PATH"));
		assertTrue("no download runs, so no notification stays", shadowOf(cache).isForegroundStopped());
	}

	@Test
	public void htmlAnswerEndsInErrorWithoutCachedFile() throws Exception {
		String url = server.url("/page.html");
		send("DOWNLOAD", url);
		host.runUntil(() -> host.last("ERROR") != null);

		assertEquals(CacheState.ERROR, cache.getItem(url).state);
		assertFalse(cache.isCached(url));
		// No file is left at the path the item would have used.
		assertFalse(new File(cache.getFilePath(url)).exists());
		assertTrue(host.last("ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE").contains("text/html"));
		assertTrue(shadowOf(cache).isForegroundStopped());
	}

	@Test
	public void cancelThroughBoundServiceLeavesNoFile() throws Exception {
		String url = server.url("/hold.mp3");
		send("DOWNLOAD", url);
		host.runUntil(() -> host.last("DOWNLOADING") != null);
		// The part file path is read while the server still holds the body.
		File part = new File(host.last("DOWNLOADING").getStringExtra(EXTRA + "TO_PATH"));

		// Cancelling goes through the binder's weak reference, as a bound client would.
		AudioCacheService bound = (AudioCacheService) ((ServiceBinder<?>) cache.onBind(new Intent())).serviceRef.get();
		bound.cancelDownload(url);
		// Cancellation is seen before the held body is released; releasing it lets the download
		// end and remove the part file.
		host.runUntil(() -> cache.getItem(url).state == CacheState.CANCELLED);
		server.hold.countDown();
		host.runUntil(() -> !part.exists());

		assertEquals(CacheState.CANCELLED, cache.getItem(url).state);
		assertFalse(cache.isCached(url));
		assertFalse(host.actions().contains("DOWNLOADED"));
		assertTrue(shadowOf(cache).isForegroundStopped());
	}

	@Test
	public void deleteRemovesCachedFileAndIgnoresUnknownUrl() throws Exception {
		String url = server.url("/track.mp3");
		String path = download(url);

		send("DELETE", url);
		host.runUntil(() -> host.last("DELETED") != null);
		assertFalse(new File(path).exists());
		assertEquals(path, host.last("DELETED").getStringExtra(EXTRA + "TO_PATH"));
		assertFalse(cache.isCached(url));

		String unknown = server.url("/unknown.mp3");
		send("DELETE", unknown);
		// A condition that is already true just runs the pending work, so the DELETE for the
		// unknown URL is handled before the checks.
		host.runUntil(() -> true);
		assertFalse(cache.isTracked(unknown));
		// The unknown URL produces no DELETED broadcast, so only the first delete counts.
		assertEquals(1, host.actions().stream().filter("DELETED"::equals).count());
	}

	@Test
	public void savedCacheLoadsBackAndMergeAddsOtherFile() throws Exception {
		String file = "audio_cache.dat";
		// Choosing the file first and letting pending work run makes the load finish before items
		// are set.
		cache.setCurrentFile(file);
		host.runUntil(() -> true);
		cache.setItemCountAndStatus("http://127.0.0.1/a.mp3", 3, CacheState.DOWNLOADED);
		cache.setItemFlag("http://127.0.0.1/a.mp3", true);
		cache.setItemStatus("http://127.0.0.1/b.mp3", CacheState.QUEUED);
		Intent save = new Intent(ACTION + "SAVE_CACHE").setClass(host.app, AudioCacheService.class);
		save.putExtra(EXTRA + "FILENAME", file);
		host.app.startService(save);
		host.runUntil(() -> host.last("SAVED") != null);

		// a new process: nothing registered, a new service instance
		AudioCacheService.registerCacheMap(file, null);
		// Replacing the service means fresh can get its items only from the saved file.
		host.stop(AudioCacheService.class);
		AudioCacheService fresh = host.service(AudioCacheService.class);
		fresh.setCurrentFile(file);
		host.runUntil(() -> fresh.isTracked("http://127.0.0.1/b.mp3"));
		assertEquals(CacheState.DOWNLOADED, fresh.getItem("http://127.0.0.1/a.mp3").state);
		assertEquals(3, fresh.getItem("http://127.0.0.1/a.mp3").count);
		// a was saved as DOWNLOADED with count 3, so after the reload it still counts as cached.
		assertTrue(fresh.isCached("http://127.0.0.1/a.mp3"));
		assertEquals(CacheState.QUEUED, fresh.getItem("http://127.0.0.1/b.mp3").state);

		// This map has a bound of 8 and no eviction callback; it is written with the same saver
		// whose format the service reads.
		AudioCacheMap other = new AudioCacheMap(8, null);
		other.setItemStatus("http://127.0.0.1/c.mp3", CacheState.READY);
		AudioCacheSaver.writeCacheFile(host.app, "other.dat", other);
		fresh.mergeCacheFile("other.dat");
		host.runUntil(() -> fresh.isTracked("http://127.0.0.1/c.mp3"));
		assertEquals(CacheState.READY, fresh.getItem("http://127.0.0.1/c.mp3").state);
		// The merge adds c without dropping the items already loaded.
		assertTrue(fresh.isTracked("http://127.0.0.1/a.mp3"));
	}

	@Test
	public void mapEvictsEldestPastBoundDeletingItsFile() throws Exception {
		List<String> deleted = new ArrayList<>();
		// With a bound of 2, adding the third key evicts the eldest, "a"; the callback gets ok
		// true when that file was deleted.
		AudioCacheMap map = new AudioCacheMap(2, (url, path, ok) -> deleted.add(url + (ok ? " deleted" : " kept")));
		// The directory is created so that createNewFile succeeds.
		new File(map.getCacheDirectory()).mkdirs();
		List<File> files = new ArrayList<>();
		for (String name : new String[]{"a", "b", "c"}) {
			// Each key is registered before its file exists, so adding "c" evicts "a" while a's
			// file is already on disk.
			map.setFileName(name, map.newFileName("http://h/" + name + ".mp3"));
			files.add(new File(map.getFilePath(name)));
			assertTrue(files.get(files.size() - 1).createNewFile());
		}
		assertFalse(map.contains("a"));
		assertFalse(files.get(0).exists());
		assertTrue(map.contains("b") && map.contains("c") && files.get(2).exists());
		assertEquals(Arrays.asList("a deleted"), deleted);
	}

	@Test
	public void statusListenerHearsOnlyRealChanges() {
		List<String> heard = new ArrayList<>();
		AudioCacheMap map = new AudioCacheMap(4, null);
		map.statusListener = (url, state) -> heard.add(url + "=" + state);
		// Setting QUEUED twice reports once, and a count-only change reports nothing, so only the
		// two state changes are heard.
		map.setItemStatus("u", CacheState.QUEUED);
		map.setItemStatus("u", CacheState.QUEUED);
		map.setItemCountAndStatus("u", 2, CacheState.DOWNLOADING);
		map.setItemCount("u", 5);
		assertEquals(Arrays.asList("u=QUEUED", "u=DOWNLOADING"), heard);
	}
}
