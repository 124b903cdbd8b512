package com.ixlerel.dev15933.app111694;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cache items of one cache file, keyed by URL, at most maxSize of them: adding past the bound
 * evicts the least recently used item, deletes its file and reports it to deleteListener. Each
 * status change is reported to statusListener. Shared between the main thread and the
 * loader/saver threads, so every member is synchronized.
 */
public class AudioCacheMap
{
	public interface DeleteCallback
	{
		void onDeleted(String url, String path, boolean deleted);
	}

	public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

	/** The cache file the player keeps its downloads in. */
	static final String SHARED_CACHE_FILE = "audio_cache.dat";

	private static final int FILE_VERSION = 1;

	private final int maxSize;
	private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>(16, 0.75f, true);
	public volatile DeleteCallback deleteListener;
	public volatile AdHelper.StatusListener statusListener;

	public AudioCacheMap(int maxSize, DeleteCallback deleteListener)
	{
		this.maxSize = maxSize;
		this.deleteListener = deleteListener;
	}

	public synchronized boolean contains(String url)
	{
		return url != null && items.containsKey(url);
	}

	public synchronized CacheItem getItem(String url)
	{
		CacheItem item = url != null ? items.get(url) : null;
		return item != null ? item : CacheItem.empty();
	}

	public synchronized boolean isCached(String url)
	{
		return getItem(url).pinned;
	}

	public synchronized void setCached(String url, boolean cached)
	{
		obtain(url).pinned = cached;
	}

	public synchronized CacheItem.CacheState getStatus(String url)
	{
		return getItem(url).state;
	}

	public void setItemStatus(String url, CacheItem.CacheState state)
	{
		setItemCountAndStatus(url, -1, state);
	}

	public synchronized void setItemCount(String url, int count)
	{
		obtain(url).count = count;
	}

	/**
	 * A negative count leaves the count as it is.
	 */
	public void setItemCountAndStatus(String url, int count, CacheItem.CacheState state)
	{
		boolean changed;
		synchronized (this) {
			CacheItem item = obtain(url);
			if (count >= 0) {
				item.count = count;
			}
			changed = item.state != state;
			item.state = state;
		}
		AdHelper.StatusListener listener = statusListener;
		if (changed && listener != null) {
			listener.onStatusChanged(url, state);
		}
	}

	/**
	 * The downloaded file of url in the shared cache, null when it has none on disk.
	 */
	static File findSharedCachedFile(String url)
	{
		AudioCacheMap cache = AudioCacheService.findCacheMap(SHARED_CACHE_FILE);
		File file = cache != null && cache.isCached(url) ? new File(cache.getFilePath(url)) : null;
		return file != null && file.exists() ? file : null;
	}

	public String getCacheDirectory()
	{
		return CachePrefs.getCacheDirectory().getAbsolutePath();
	}

	/**
	 * A file name for url in the cache directory that no item or file uses yet, keeping the URL's
	 * extension.
	 */
	public synchronized String newFileName(String url)
	{
		String last = url.substring(url.lastIndexOf('/') + 1);
		int query = last.indexOf('?');
		if (query >= 0) {
			last = last.substring(0, query);
		}
		int dot = last.lastIndexOf('.');
		String extension = dot >= 0 ? last.substring(dot) : "";
		String base = Integer.toHexString(url.hashCode());
		String name = base + extension;
		for (int i = 1; isUsed(name); i++) {
			name = base + "_" + i + extension;
		}
		return name;
	}

	public synchronized void setFileName(String url, String fileName)
	{
		obtain(url).filePath = new File(getCacheDirectory(), fileName).getAbsolutePath();
	}

	/**
	 * The file of url, "" when it has none.
	 */
	public synchronized String getFilePath(String url)
	{
		return getItem(url).filePath;
	}

	/**
	 * Where a download of url is written before it is complete, "" when url has no file.
	 */
	public synchronized String getTempPath(String url)
	{
		String path = getFilePath(url);
		return path.length() > 0 ? path + ".part" : "";
	}

	/**
	 * Takes over every item of other; other's items replace those here of the same URL.
	 */
	public void merge(AudioCacheMap other)
	{
		if (other == null || other == this) {
			return;
		}
		List<Map.Entry<String, CacheItem>> entries;
		synchronized (other) {
			entries = new ArrayList<>(other.items.entrySet());
		}
		synchronized (this) {
			for (Map.Entry<String, CacheItem> entry : entries) {
				CacheItem item = obtain(entry.getKey());
				CacheItem source = entry.getValue();
				item.pinned = source.pinned;
				item.state = source.state;
				item.filePath = source.filePath;
				item.count = source.count;
			}
		}
	}

	public synchronized void write(OutputStream stream) throws IOException
	{
		DataOutputStream out = new DataOutputStream(stream);
		out.writeInt(FILE_VERSION);
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.filePath);
			out.writeUTF(item.state.name());
			out.writeBoolean(item.pinned);
			out.writeInt(item.count);
		}
		out.flush();
	}

	public static AudioCacheMap read(InputStream stream, int maxSize) throws IOException
	{
		DataInputStream in = new DataInputStream(stream);
		if (in.readInt() != FILE_VERSION) {
			throw new IOException("Unknown cache file version");
		}
		AudioCacheMap map = new AudioCacheMap(maxSize, null);
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			CacheItem item = map.obtain(in.readUTF());
			item.filePath = in.readUTF();
			item.state = CacheItem.CacheState.valueOf(in.readUTF());
			item.pinned = in.readBoolean();
			item.count = in.readInt();
		}
		return map;
	}

	private boolean isUsed(String name)
	{
		File file = new File(getCacheDirectory(), name);
		if (file.exists()) {
			return true;
		}
		for (CacheItem item : items.values()) {
			if (item.filePath.equals(file.getAbsolutePath())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The item of url, added when missing; adding past maxSize evicts the eldest items.
	 */
	private CacheItem obtain(String url)
	{
		CacheItem item = items.get(url);
		if (item == null) {
			item = new CacheItem();
			items.put(url, item);
			evict();
		}
		return item;
	}

	private void evict()
	{
		Iterator<Map.Entry<String, CacheItem>> iterator = items.entrySet().iterator();
		while (items.size() > maxSize && iterator.hasNext()) {
			Map.Entry<String, CacheItem> eldest = iterator.next();
			iterator.remove();
			String path = eldest.getValue().filePath;
			if (path.length() > 0 && new File(path).exists()) {
				boolean deleted = new File(path).delete();
				DeleteCallback listener = deleteListener;
				if (listener != null) {
					listener.onDeleted(eldest.getKey(), path, deleted);
				}
			}
		}
	}
}
