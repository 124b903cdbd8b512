/*
 * Keeps a cache of downloaded audio files keyed by URL and exposes it through start intents and,
 * via a binder, through direct method calls. The in-memory index is an AudioCacheMap, and the
 * actual work is passed to other services: FileDownloader downloads, AudioCacheLoader and
 * AudioCacheSaver read and write cache files, and AudioCacheUpdater records downloads that belong
 * to a different cache file. Their results come back as local broadcasts to four inner receivers,
 * which are registered in onCreate and unregistered in onDestroy. Those receivers update the map
 * and send this service's own broadcasts. pendingDownloads and activeDownloadCount keep the
 * foreground notification alive until the last download settles, and at that point unsaved changes
 * are saved. A static registry maps cache file names to maps, so switching files can reuse a map
 * that is already loaded.
 */
package com.ixlerel.dev15933.app111694;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * Just start the service:
 * start with action "AudioCache.action.START".
 *
 * Load a particular cache file:
 * start with action ("AudioCache.action.LOAD_CACHE") and with
 * extra "extra.FILENAME" set to a String containing the filename.
 *
 * Save current cache:
 * start with action ("AudioCache.action.SAVE_CACHE"), optionally with extra "extra.FILENAME"
 * and extra "extra.ONLY_IF_CHANGED".
 *
 * Start an item to be cached. If extra "extra.OVERWRITE" is true and the item
 * is already cached, download it again.
 * start with action ("AudioCache.action.DOWNLOAD") and with extra
 * "extra.FROM_URI" set to a String containing the URL
 *
 * Delete a cached item:
 * start with action ("AudioCache.action.DELETE") and with extra
 * "extra.FROM_URI" set to a String containing the URL
 *
 */

public class AudioCacheService extends Service implements AdHelper {

    /**
     * Every start action is this prefix plus a suffix, and onStartCommand compares the full
     * strings with equals.
     */
    private static final String ACTION_BASE
            = "com.ixlerel.dev15933.app111694.AudioCache.action.";
    private static final String ACTION_START = ACTION_BASE + "START";
    private static final String ACTION_DOWNLOAD = ACTION_BASE + "DOWNLOAD";
    private static final String ACTION_SAVE_CACHE = ACTION_BASE + "SAVE_CACHE";
    private static final String ACTION_LOAD_CACHE = ACTION_BASE + "LOAD_CACHE";
    private static final String ACTION_DELETE = ACTION_BASE + "DELETE";
    /**
     * Prefix for every local broadcast this service sends, such as ERROR, DOWNLOADED, DELETED,
     * LOADED, SAVED and STATUS_CHANGE.
     */
    private static final String BROADCAST_BASE
            = "com.ixlerel.dev15933.app111694.AudioCache.broadcast.";
    /**
     * onStartCommand accepts this action but does nothing with it.
     */
    private static final String ACTION_SET_ITEM = ACTION_BASE + "SET_ITEM";

    /**
     * Returns true when the URL is already pending, when it is cached and its file still exists
     * (after an ALREADY_IN_CACHE broadcast), or when a request has been handed to FileDownloader.
     * Returns false when there is no map, the URL is empty, or storage is unavailable. The
     * autoplay PendingIntent goes along with the request and is fired when the DOWNLOADED result
     * comes back.
     */
    public final boolean downloadFile(String url, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        // A URL that is already pending, cached or not storable returns before
        // showForegroundNotification. Each downloaded URL thus
        // adds one to activeDownloadCount and gets one matching decrement when its DOWNLOADED,
        // CANCELLED or ERROR arrives.
        if (isPending(url)) return true;
        // This check comes after isPending, so a URL already in flight returns true even when
        // there is no map.
        if (cacheMap == null || url == null || url.length() <= 0) return false;
        // A cached flag on its own is not enough; the file must also still exist on disk. If the
        // file is gone, the code falls through and downloads again under a freshly generated file
        // name.
        if (!overwrite && cacheMap.isCached(url)) {
            String path = cacheMap.getFilePath(url);
            File cachedFile = new File(path);
            if (cachedFile.exists()) {
                cacheMap.setItemStatus(url, CacheItem.CacheState.READY);
                broadcastAlreadyInCache(url, path);
                return true;
            }
        }
        // Storage is checked before the notification is shown, so a call that fails here never
        // raises activeDownloadCount.
        if (!CachePrefs.isStorageAvailable()) return false;
        // The content text is blank until the first PROGRESS broadcast fills in the file name.
        showForegroundNotification(getNotificationBuilder()
                .setContentText("")
                .build());
        cacheMap.setItemStatus(url, CacheItem.CacheState.QUEUED);
        String cacheDir = cacheMap.getCacheDirectory();
        File dir = new File(cacheDir);
        // Makes sure the cache directory exists before the downloader writes into it.
        dir.mkdirs();
        // The new file name is recorded in the map before getFilePath is called, so the path sent
        // as TO_PATH points at the new name and not at an earlier cached file.
        String fileName = cacheMap.newFileName(url);
        cacheMap.setFileName(url, fileName);
        Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI", url);
        String path = cacheMap.getFilePath(url);
        intent.putExtra("com.ixlerel.dev15933.app111694.extra.TO_PATH", path);
        intent.putExtra("com.ixlerel.dev15933.app111694.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY", autoplay);
        // Tags the request with the cache file that is current now. FileDownloaderReceiver
        // compares this tag with currentFilename to decide whether the result belongs to the
        // active cache or must go to AudioCacheUpdater.
        intent.putExtra("com.ixlerel.dev15933.app111694.extra.AUDIO_CACHE_FILENAME", currentFilename);
        intent.putExtra("com.ixlerel.dev15933.app111694.extra.TIMESTAMP", System.currentTimeMillis());
        if (autoplayIntent != null) {
            intent.putExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY_INTENT", autoplayIntent);
        }
        intent.putExtra("com.ixlerel.dev15933.app111694.extra.OVERWRITE", false);
        // Sent with the audio Accept header as the list of content types the downloader should
        // treat as unacceptable.
        ArrayList<String> badMimeTypes = new ArrayList<>();
        badMimeTypes.add("text/html");
        intent.putStringArrayListExtra("com.ixlerel.dev15933.app111694.extra.UNACCEPTABLE_MIME_TYPES", badMimeTypes);
        // The URL is marked pending only after the request is queued. From then on, isPending
        // makes repeated calls for the same URL return early, and the DOWNLOADING broadcast adds
        // it again harmlessly.
        startService(intent);
        addPendingDownload(url);
        return true;
    }

    /**
     * Only asks FileDownloader to cancel. The CANCELLED state and the counter decrement happen
     * later, when FileDownloaderReceiver gets the CANCELLED broadcast. URLs in any state other
     * than QUEUED or DOWNLOADING are left alone.
     */
    public final void cancelDownload(String url) {
        if (cacheMap == null || url == null || url.length() <= 0) return;
        CacheItem.CacheState status = cacheMap.getStatus(url);
        if (status != CacheItem.CacheState.QUEUED && status != CacheItem.CacheState.DOWNLOADING) return;
        Intent intent = new Intent("com.ixlerel.dev15933.app111694.FileDownloader.action.CANCEL",
                null, getApplicationContext(), FileDownloader.class);
        intent.putExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI", url);
        intent.putExtra("com.ixlerel.dev15933.app111694.extra.TIMESTAMP", System.currentTimeMillis());
        intent.putExtra("com.ixlerel.dev15933.app111694.extra.AUDIO_CACHE_FILENAME", currentFilename);
        startService(intent);
    }

    /**
     * Returns true whenever the URL is marked cached, even though the delete itself finishes
     * asynchronously and may fail; the outcome is reported as a DELETED or ERROR broadcast. If the
     * file is already missing, the flag is cleared at once with no broadcast. If the stored path
     * is empty, nothing changes but the result is still true.
     */
    public final boolean deleteCachedFile(final String url) {
        if (cacheMap == null || url == null || url.length() <= 0 || !CachePrefs.isStorageAvailable()) return false;
        if (cacheMap.isCached(url)) {
            final String path = cacheMap.getFilePath(url);
            if (path != null && path.length() > 0) {
                File f = new File(path);
                if (f.exists()) {
                    // The callback runs when the task finishes and reads the cacheMap field at
                    // that moment, which is not necessarily the map that was current when the
                    // delete was requested.
                    FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteResultListener() {
                        @Override
                        public void onResult(boolean deleted) {
                            if (deleted) {
                                // The entry stays in the map with its cached flag cleared and
                                // status READY, so it can be downloaded again.
                                cacheMap.setCached(url, false);
                                cacheMap.setItemStatus(url, CacheItem.CacheState.READY);
                                broadcastDeleted(url, path);
                            } else {
                                broadcastErrorMessage(url, getString(R.string.unable_to_delete_file, path));
                            }
                        }
                    });
                    task.execute(path);
                } else {
                    // The file is already gone, so only the index is brought back in line with the
                    // disk.
                    cacheMap.setCached(url, false);
                    cacheMap.setItemStatus(url, CacheItem.CacheState.READY);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Capacity argument given to every new AudioCacheMap this service creates.
     */
    static int defaultCacheSize() {
        return 1024;
    }

    /**
     * Safe to call at any time, because pendingDownloads is reset to null whenever it becomes
     * empty.
     */
    final boolean isPending(String url) {
        return pendingDownloads != null && url != null && pendingDownloads.contains(url);
    }

    /**
     * Counts one more active download, then starts or refreshes the foreground notification. Every
     * call uses the same notification id, so only one notification is ever shown, updated in
     * place.
     */
    private void showForegroundNotification(Notification n) {
        ++activeDownloadCount;
        startForeground(R.id.audio_download_notification, n);
    }

    /**
     * ERROR broadcast that carries a message and the URL it concerns in FILE.
     */
    final void broadcastErrorMessage(String url, String errorMessage) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_BASE + "ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.ixlerel.dev15933.app111694.extra.ERROR_MESSAGE", errorMessage);
        localIntent.putExtra("com.ixlerel.dev15933.app111694.extra.FILE", url);
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * ERROR broadcast with no message and an empty FILE. It is used for load and save failures,
     * and for download errors that arrive without a message.
     */
    final void broadcastError() {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_BASE + "ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.ixlerel.dev15933.app111694.extra.FILE", "");
        broadcastManager.sendBroadcast(localIntent);
    }

    final void broadcastDownloaded(String url, String toPath) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_BASE + "DOWNLOADED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI", url);
        localIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Uses a separate action from DOWNLOADED so listeners can tell that no download took place.
     */
    private void broadcastAlreadyInCache(String url, String toPath) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_BASE + "ALREADY_IN_CACHE");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI", url);
        localIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(localIntent);
    }

    final void broadcastDeleted(String url, String toPath){
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_BASE + "DELETED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI", url);
        localIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(localIntent);
    }

    final void broadcastLoaded(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_BASE + "LOADED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.ixlerel.dev15933.app111694.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * The same CANCELLED action is used for cancelled loads and cancelled saves. The extra holds
     * the cache file name, not a URL.
     */
    final void broadcastCancelled(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_BASE + "CANCELLED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.ixlerel.dev15933.app111694.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Handles AudioCacheLoader results in two modes. With MERGE_AND_DELETE set (started by
     * mergeCacheFile), the loaded file's map absorbs the current map, becomes current, and the
     * source file is deleted. Without it (started by startLoader), the loaded file is adopted only
     * if it is still the current file.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev15933.app111694.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.FILENAME");
                // A result with no file name is ignored in every mode.
                if (filename == null || filename.length() <= 0) return;
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev15933.app111694.extra.MERGE_AND_DELETE", false);
                if (mergeAndDelete) {
                    boolean callLoaded = false;
                    if (filename.length() > 0 && !filename.equals(currentFilename)) {
                        // The loaded map must already be in the static registry under this file
                        // name. If it is not, nothing changes and no LOADED broadcast is sent.
                        AudioCacheMap cacheMap = findCacheMap(filename);
                        if (cacheMap != null) {
                            cacheMap.deleteListener = deleteListener;
                            cacheMap.statusListener = itemStatusListener;
                            // Folds the entries of the map in use into the loaded map. The loaded
                            // map then replaces it as the current map, so one map holds both sets.
                            if (cacheMap != AudioCacheService.this.cacheMap && AudioCacheService.this.cacheMap != null) {
                                cacheMap.merge(AudioCacheService.this.cacheMap); // merge the current cache into the loaded one
                            }
                            AudioCacheService.this.cacheMap = cacheMap;
                            // The merged map is registered under the active cache name, which does
                            // not change, so later lookups of the current file find the merged
                            // map.
                            registerCacheMap(currentFilename, AudioCacheService.this.cacheMap);
                            // The merged source file sits in the app's private files directory. It
                            // is deleted in the background, and the result is ignored.
                            File f = getFileStreamPath(filename);
                            String path = f.getAbsolutePath();
                            if (f.exists()) {
                                FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteResultListener() {
                                    @Override
                                    public void onResult(boolean deleted) {
                                    }
                                });
                                task.execute(path);
                            }
                            // Marks the file as gone in SharedPreferences so mergeCacheFile skips
                            // it from now on, and drops its registry entry.
                            markNotFound(AudioCacheService.this, filename);
                            if (filename.length() > 0 && audioCaches != null) {
                                audioCaches.remove(filename);
                            }
                            callLoaded = true;
                        }
                    }
                    // Bumping lastChangeTime makes the merged map count as unsaved, so the next
                    // saveIfChanged writes it under the current name.
                    if (callLoaded) {
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(filename);
                    }
                    return;
                }
                // A plain load is applied only if its file is still current; results for a file
                // that is no longer current are not applied. With merge set, entries added to the
                // map in use while loading are folded in. If the registry still holds that same
                // map, nothing is merged.
                if (filename.equals(currentFilename)) {
                    switchCurrentFile(filename, true);
                    if (filename.equals(pendingFilename)) {
                        pendingFilename = "";
                    }
                    lastChangeTime = System.currentTimeMillis();
                    broadcastLoaded(filename);
                    loadingFilename = "";
                }
            } else if ("com.ixlerel.dev15933.app111694.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.FILENAME");
                // A cancellation is reported only if it matches the load in progress.
                if (filename != null && filename.equals(loadingFilename)) {
                    broadcastCancelled(filename);
                    loadingFilename = "";
                }
            } else if ("com.ixlerel.dev15933.app111694.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev15933.app111694.extra.MERGE_AND_DELETE", false);
                // In merge mode, a missing file is only recorded so later merges skip it. No
                // broadcast is sent.
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, filename);
                } else if (filename != null && filename.equals(loadingFilename)) {
                    // Clearing loadingFilename lets startLoader try the same name again, since it
                    // rejects a name equal to the load in progress.
                    broadcastError();
                    loadingFilename = "";
                }
            } else if ("com.ixlerel.dev15933.app111694.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev15933.app111694.extra.MERGE_AND_DELETE", false);
                // Errors in merge mode are silent and the file is not marked as not found, so a
                // later mergeCacheFile call will try it again.
                if (!mergeAndDelete && filename != null && filename.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = "";
                }
            }
        }
    }

    /**
     * Handles AudioCacheSaver results, but only those for the file in savingFilename. On each
     * outcome it clears savingFilename so another save can start, and starts loading
     * pendingFilename if that is set.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev15933.app111694.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    // Only a successful save moves lastSaveTime. For example, a change at t=100
                    // followed by a save finishing at t=150 gives 100 > 150 = false, so
                    // hasUnsavedChanges reports no unsaved changes.
                    lastSaveTime = System.currentTimeMillis();
                    Intent localIntent = new Intent();
                    localIntent.setAction(BROADCAST_BASE + "SAVED");
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    localIntent.putExtra("com.ixlerel.dev15933.app111694.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(localIntent);
                    savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        startLoader(pendingFilename);
                        pendingFilename = "";
                    }
                }
            } else if ("com.ixlerel.dev15933.app111694.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastCancelled(filename);
                    savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        startLoader(pendingFilename);
                        pendingFilename = "";
                    }
                }
            } else if ("com.ixlerel.dev15933.app111694.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastError();
                    savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        startLoader(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Handles FileDownloader results. A result is processed if it was tagged with the current
     * cache file, or if the current map already tracks its URL. A result tagged with another file
     * is also passed to startUpdater when its download finishes.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final String filename = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.AUDIO_CACHE_FILENAME"); // to ignore actions for different audio cache
            final boolean isCurrent = (filename != null && filename.equals(currentFilename));
            if ("com.ixlerel.dev15933.app111694.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String url = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI");
                if (url == null || url.length() <= 0) return;
                // Drops results that neither belong to the current cache nor name a URL the
                // current map knows.
                if (!isCurrent && !cacheMap.contains(url)) return;
                String toPath = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.TO_PATH");
                cacheMap.setItemStatus(url, CacheItem.CacheState.DOWNLOADING);
                // Adds the URL to pendingDownloads even when the download was started somewhere
                // else, but does not raise activeDownloadCount. Only showForegroundNotification
                // does that.
                addPendingDownload(url);
                Intent localIntent = new Intent();
                localIntent.setAction(BROADCAST_BASE + "DOWNLOADING");
                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                localIntent.putExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI", url);
                localIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TO_PATH", toPath);
                broadcastManager.sendBroadcast(localIntent);
            }
            if ("com.ixlerel.dev15933.app111694.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                final String url = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI");
                if (url == null || url.length() <= 0) return;
                // Handles the case where the current map knows the URL, even if the download was
                // tagged with another cache file.
                if (isCurrent || cacheMap.contains(url)) {
                    String toPath = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.TO_PATH");
                    cacheMap.setCached(url, true);
                    cacheMap.setItemStatus(url, CacheItem.CacheState.DOWNLOADED);
                    // Autoplay fires only when requested and an intent was supplied. A
                    // PendingIntent that has already been cancelled is ignored.
                    if (intent.getBooleanExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY", false)) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                            }
                        }
                    }
                    // countIt must be computed before the URL is removed from pendingDownloads.
                    // Once removed, isPending is false, and a download tagged with another file
                    // would never be counted down.
                    boolean countIt = isCurrent || isPending(url);
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(url);
                        if (pendingDownloads.isEmpty()) pendingDownloads = null;
                    }
                    broadcastDownloaded(url, toPath);
                    // Example: two downloads start and the count reaches 2. The first DOWNLOADED
                    // brings it to 1 and the notification stays. The second brings it to 0, which
                    // saves any unsaved changes and removes the notification.
                    if (countIt) {
                        --activeDownloadCount;
                        if (activeDownloadCount <= 0) {
                            activeDownloadCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
                // Downloads tagged with another cache file, or with no tag at all, go to
                // startUpdater. This happens even when the current map was just updated above.
                // startUpdater ignores an empty or missing cache name.
                if (!isCurrent) {
                    String toPath = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.TO_PATH");
                    startUpdater(filename, url, toPath, intent);
                }
            }
            // Updates the shared notification. The display name is the text after the last '/' or,
            // if there is none, after the last '\'. For example, "/x/cache/a1.mp3" gives "a1.mp3".
            // Missing byte extras default to 0, and both values are cast to int for setProgress.
            if ("com.ixlerel.dev15933.app111694.FileDownloader.broadcast.PROGRESS".equals(action)) {
                final String url = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI");
                if (url == null || url.length() <= 0) return;
                if (!isCurrent && !cacheMap.contains(url)) return;
                long prg = intent.getLongExtra("com.ixlerel.dev15933.app111694.extra.PROGRESS_BYTES", 0L);
                long max = intent.getLongExtra("com.ixlerel.dev15933.app111694.extra.TOTAL_BYTES", 0L);
                String filepath = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.TO_PATH");
                String displayName = "";
                if (filepath != null) {
                    int slashPos = filepath.lastIndexOf('/');
                    if (slashPos < 0) {
                        slashPos = filepath.lastIndexOf('\\');
                    }
                    if (slashPos >= 0) {
                        displayName = filepath.substring(slashPos + 1);
                    } else {
                        displayName = filepath;
                    }
                }
                Notification notification = getNotificationBuilder()
                        .setContentText(displayName)
                        .setProgress((int) max, (int) prg, false)
                        .build();
                // Uses the same id as the foreground notification, so the existing notification is
                // updated instead of a second one being added.
                notificationManager.notify(R.id.audio_download_notification, notification);
            }
            if ("com.ixlerel.dev15933.app111694.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String url = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI");
                if (url == null || url.length() <= 0) return;
                // Unlike DOWNLOADED, a cancelled or failed URL leaves pendingDownloads only when
                // the result counts toward activeDownloadCount.
                if (!isCurrent && !cacheMap.contains(url)) return;
                cacheMap.setItemStatus(url, CacheItem.CacheState.CANCELLED);
                boolean countIt = isCurrent || isPending(url);
                if (countIt) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(url);
                        if (pendingDownloads.isEmpty()) pendingDownloads = null;
                    }
                    --activeDownloadCount;
                    if (activeDownloadCount <= 0) {
                        activeDownloadCount = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }
            if ("com.ixlerel.dev15933.app111694.FileDownloader.broadcast.ERROR".equals(action)) {
                String url = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI");
                if (url == null || url.length() <= 0) return;
                if (!isCurrent && !cacheMap.contains(url)) return;
                cacheMap.setItemStatus(url, CacheItem.CacheState.ERROR);
                String errorMessage = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.ERROR_MESSAGE");
                // A message from the downloader is passed on with the URL. Without one, the
                // generic error is sent with an empty FILE.
                if (errorMessage != null && errorMessage.length() > 0) {
                    Intent localIntent = new Intent();
                    localIntent.setAction(BROADCAST_BASE + "ERROR");
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    localIntent.putExtra("com.ixlerel.dev15933.app111694.extra.ERROR_MESSAGE", errorMessage);
                    localIntent.putExtra("com.ixlerel.dev15933.app111694.extra.FILE", url);
                    broadcastManager.sendBroadcast(localIntent);
                } else {
                    broadcastError();
                }
                boolean countIt = isCurrent || isPending(url);
                if (countIt) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(url);
                        if (pendingDownloads.isEmpty()) pendingDownloads = null;
                    }
                    --activeDownloadCount;
                    if (activeDownloadCount <= 0) {
                        activeDownloadCount = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }
        }
    }

    /**
     * Builds a single builder on first use and reuses it afterwards; the channel id matches the
     * channel created in onCreate. Because the builder is shared, values one caller sets, such as
     * a progress bar, remain in later builds unless overwritten.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),
                    "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false)
            ;
        }
        return notificationBuilder;
    }

    /**
     * Saves the current map under the given name. startSaver ignores an empty name or a name whose
     * save is already running.
     */
    private void saveCache(String filename) {
        startSaver(filename, cacheMap);
    }

    /**
     * Saves only when something changed since the last successful save.
     */
    private void saveIfChanged() {
        if (hasUnsavedChanges()) {
            System.currentTimeMillis();
            startSaver(currentFilename, cacheMap);
        }
    }

    /**
     * lastChangeTime moves on item status changes and after a merge load, while lastSaveTime moves
     * on SAVED. Both start at 0, so a fresh service has nothing unsaved.
     */
    private boolean hasUnsavedChanges() {
        return lastChangeTime > lastSaveTime;
    }

    // Non-static members
    LocalBroadcastManager broadcastManager;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Raised once per showForegroundNotification call and lowered once per counted terminal
     * result. It is clamped at 0, and the foreground state is dropped when it reaches 0.
     */
    private int activeDownloadCount;

    /**
     * URLs with a download in flight. It is null instead of empty, and callers check for null
     * first.
     */
    private Set<String> pendingDownloads;
    private AudioCacheSaverReceiver saverReceiver;
    /**
     * Name of the cache file whose plain load is in progress, or "" once onCreate has run.
     * startLoader and the loader receiver use it to ignore duplicate requests and results for
     * other files.
     */
    private String loadingFilename;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * Name of the cache file whose save is in progress, or "". startSaver refuses to start a
     * second save with the same name.
     */
    private String savingFilename;
    /**
     * An empty name means no cache file has been chosen yet. setCurrentFile treats that case
     * specially.
     */
    private String currentFilename = "";
    /**
     * Name of a load to start once the current save finishes, or "" when there is none.
     */
    private String pendingFilename = "";
    private long lastChangeTime;
    private long lastSaveTime;
    /**
     * Given to every map this service creates or adopts, so deletions the map carries out itself
     * are reported as DELETED or ERROR broadcasts.
     */
    private AudioCacheMap.DeleteCallback deleteListener = new AudioCacheMap.DeleteCallback() {
        @Override
        public void onDeleted(String url, String path, boolean deleted) {
            if (deleted) {
                broadcastDeleted(url, path);
            } else {
                broadcastErrorMessage(url, getString(R.string.unable_to_delete_file, path));
            }
        }
    };
    /**
     * Created along with the instance. onCreate attaches the status listener, and onDestroy
     * detaches both listeners and sets this field to null.
     */
    private AudioCacheMap cacheMap = new AudioCacheMap(defaultCacheSize(), deleteListener);
    private FileDownloaderReceiver downloadReceiver;

    /**
     * Shared by every instance in the process, so a map registered here outlives the service that
     * created it. It is created lazily and stays null until the first registration.
     */
    private static Map<String, AudioCacheMap> audioCaches;

    /**
     * A null map removes the entry, and an empty or null name is ignored.
     */
    public static void registerCacheMap(String filename, AudioCacheMap cacheMap) {
        if (filename == null || filename.length() <= 0) return;
        if (audioCaches == null) {
            audioCaches = new ConcurrentHashMap<>();
        }
        if (audioCaches == null) return;
        if (cacheMap != null) {
            audioCaches.put(filename, cacheMap);
        } else {
            audioCaches.remove(filename);
        }
    }

    public static AudioCacheMap findCacheMap(String filename) {
        if (filename == null || filename.length() <= 0) return null;
        if (audioCaches != null) {
            return audioCaches.get(filename);
        } else {
            return null;
        }
    }

    /**
     * Like the other item delegates below, this does nothing once onDestroy has cleared the map.
     */
    public final void setItemCount(String url, int n) {
        if (cacheMap != null) {
            cacheMap.setItemCount(url, n);
        }
    }

    public final void setItemStatus(String url, CacheItem.CacheState state) {
        if (cacheMap != null) {
            cacheMap.setItemStatus(url, state);
        }
    }

    public final void setItemCountAndStatus(String url, int n, CacheItem.CacheState state) {
        if (cacheMap != null) {
            cacheMap.setItemCountAndStatus(url, n, state);
        }
    }

    /**
     * Sets the map's cached flag for the URL, true or false.
     */
    public final void setItemFlag(String url, boolean v) {
        if (cacheMap != null) {
            cacheMap.setCached(url, v);
        }
    }

    private AdHelper.StatusListener statusListener;

    /**
     * filename must be non-null. Choosing the file that is already current does nothing. The first
     * file chosen absorbs the entries tracked so far through a merge. Any later switch first
     * registers and saves the old map under its old name, then switches without merging, so the
     * old file's entries stay out of the new one.
     */
    public final void setCurrentFile(String filename) {
        if (filename.length() <= 0) return;
        if (cacheMap != null) {
            if (filename.equals(currentFilename)) {
                return; // already active
            }
            if (currentFilename == null || currentFilename.length() <= 0) {
                switchCurrentFile(filename, true);
                return;
            }
            registerCacheMap(currentFilename, cacheMap);
            saveCache(currentFilename);
        }
        switchCurrentFile(filename, false);
    }

    /**
     * If the registry has no map for this name, a new empty map becomes current and is registered,
     * and a load is started; a later LOADED result then merges in whatever was added meanwhile. If
     * a map is found, it is reused, and because the registry is static its listeners are rewired
     * to this instance.
     */
    private void switchCurrentFile(String filename, boolean merge) {
        AudioCacheMap newMap = findCacheMap(filename);
        if (newMap == null) {
            cacheMap = new AudioCacheMap(defaultCacheSize(), deleteListener);
            cacheMap.statusListener = itemStatusListener;
            registerCacheMap(filename, cacheMap);
            startLoader(filename);
        } else {
            newMap.deleteListener = deleteListener;
            newMap.statusListener = itemStatusListener;
            if (merge && cacheMap != null && newMap != cacheMap) {
                newMap.merge(cacheMap); // merge current cache into new one
            }
            cacheMap = newMap;
        }
        currentFilename = filename;
    }

    /**
     * Starts a background load that merges the named file into the current cache and then deletes
     * the file. Files recorded as not found are skipped, and so is the current file.
     * loadingFilename is not touched, so this can run alongside a plain load. Results arrive in
     * AudioCacheLoaderReceiver.
     */
    public final void mergeCacheFile(String filename) {
        if (filename.length() <= 0) return;
        boolean fileRemoved = false;
        if (filename.length() > 0) {
            SharedPreferences sharedPrefs = getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            if (sharedPrefs != null) {
                // Looks up the flag that markNotFound stores under the key prefix plus the file
                // name.
                fileRemoved = sharedPrefs.getBoolean("notfound_" + filename, false);
            }
        }
        if (!fileRemoved) {
            if (!filename.equals(currentFilename)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.ixlerel.dev15933.app111694.extra.FILENAME", filename);
                intent.putExtra("com.ixlerel.dev15933.app111694.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    private static final String sharedPreferencesName = "AudioCacheService";

    /**
     * The flag is written asynchronously with apply, and nothing in this class ever clears it, so
     * a marked name is skipped by mergeCacheFile for good.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename == null || filename.length() <= 0) return;
        SharedPreferences sp = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putBoolean("notfound_" + filename, true);
                ed.apply();
            }
        }
    }

    /**
     * Starts one plain load at a time per name. loadingFilename is set before the service is
     * started so the loader receiver can match the result. A matching pendingFilename is cleared,
     * since that load is no longer deferred.
     */
    final void startLoader(String filename) {
        if (filename == null || filename.length() <= 0 || filename.equals(loadingFilename)) return;
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.ixlerel.dev15933.app111694.extra.FILENAME", filename);
        loadingFilename = filename;
        startService(intent);
        if (filename.equals(pendingFilename)) {
            pendingFilename = "";
        }
    }

    /**
     * Registers the map under the file name before starting the saver; the saver's intent carries
     * only the name. savingFilename is set so duplicate saves are rejected and the saver receiver
     * can match results. ContextCompat starts it as a foreground service on platforms that require
     * one.
     */
    private void startSaver(String filename, AudioCacheMap cacheMap) {
        if (filename == null || filename.length() <= 0 || cacheMap == null || filename.equals(savingFilename)) return;
        Intent intent = new Intent(this, AudioCacheSaver.class);
        registerCacheMap(filename, cacheMap);
        intent.putExtra("com.ixlerel.dev15933.app111694.extra.FILENAME", filename);
        savingFilename = filename;
        ContextCompat.startForegroundService(this, intent);
    }

    // Hands an item downloaded for another cache file over to the updater, together with the download's extras.
    private void startUpdater(String cacheFilename, String key, String path, Intent source) {
        // Does nothing unless the cache name, key and path are all non-empty. All extras of the
        // download result, including any autoplay ones, are copied first. The three explicit
        // extras are then written over any entries with the same names.
        if (cacheFilename != null && !cacheFilename.isEmpty() && key != null && !key.isEmpty()
                && path != null && !path.isEmpty()) {
            Intent intent = new Intent("com.ixlerel.dev15933.app111694.AudioCacheUpdater.action.SET_DOWNLOADED",
                    null, getApplicationContext(), AudioCacheUpdater.class);
            if (source != null) {
                intent.putExtras(source.getExtras());
            }
            intent.putExtra("com.ixlerel.dev15933.app111694.extra.AUDIO_CACHE_FILENAME", cacheFilename);
            intent.putExtra("com.ixlerel.dev15933.app111694.extra.KEY", key);
            intent.putExtra("com.ixlerel.dev15933.app111694.extra.PATH", path);
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * Tracked means the map has an entry for the URL. Cached means that entry's cached flag is
     * set, which isTracked does not check.
     */
    public final boolean isTracked(String url) {
        if (cacheMap != null) {
            return cacheMap.contains(url);
        }
        return false;
    }

    public final boolean isCached(String url) {
        if (cacheMap != null) {
            return cacheMap.isCached(url);
        }
        return false;
    }

    /**
     * Returns an empty string instead of null when there is no map. getTempPath and
     * getCacheDirectory below do the same.
     */
    public final String getFilePath(String url) {
        if (cacheMap != null) {
            return cacheMap.getFilePath(url);
        }
        return "";
    }

    public final String getTempPath(String url) {
        if (cacheMap != null) {
            return cacheMap.getTempPath(url);
        }
        return "";
    }

    public final String getCacheDirectory() {
        if (cacheMap != null) {
            return cacheMap.getCacheDirectory();
        }
        return "";
    }

    /**
     * Creates the set lazily, since it is reset to null whenever it empties.
     */
    private void addPendingDownload(String url) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<String>();
        }
        pendingDownloads.add(url);
    }

    /**
     * Returns CacheItem.empty() instead of null when there is no map.
     */
    public final CacheItem getItem(String url) {
        if (cacheMap != null) {
            return cacheMap.getItem(url);
        }
        return CacheItem.empty();
    }

    /**
     * Shorthand for a download with no overwrite and no autoplay.
     */
    public final boolean queueDownload(String url) {
        return downloadFile(url, false, false, null);
    }

    /**
     * Handles AudioCacheUpdater results for downloads that belonged to another cache file. If the
     * key is still pending here, each outcome settles the download counter as
     * FileDownloaderReceiver does. SAVED also sends DOWNLOADED, whether or not the key was
     * pending, and fires autoplay if the broadcast asks for it.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev15933.app111694.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                final String cacheKey = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.KEY");
                if (cacheKey == null || cacheKey.length() <= 0) return;
                final String toPath = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.PATH");
                boolean autoPlay = intent.getBooleanExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY", false);
                if (autoPlay) {
                    PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY_INTENT");
                    if (autoplayIntent != null) {
                        try {
                            autoplayIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                        }
                    }
                }
                if (isPending(cacheKey)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(cacheKey);
                        if (pendingDownloads.isEmpty()) pendingDownloads = null;
                    }
                    broadcastDownloaded(cacheKey, toPath);
                    --activeDownloadCount;
                    if (activeDownloadCount <= 0) {
                        activeDownloadCount = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                } else {
                    broadcastDownloaded(cacheKey, toPath);
                }
            } else if ("com.ixlerel.dev15933.app111694.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                final String cacheKey = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.KEY");
                if (cacheKey == null || cacheKey.length() <= 0) return;
                // Cancellations and errors only settle the counter. No broadcast is sent for them.
                if (isPending(cacheKey)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(cacheKey);
                        if (pendingDownloads.isEmpty()) pendingDownloads = null;
                    }
                    --activeDownloadCount;
                    if (activeDownloadCount <= 0) {
                        activeDownloadCount = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            } else if ("com.ixlerel.dev15933.app111694.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String cacheKey = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.KEY");
                if (cacheKey == null || cacheKey.length() <= 0) return;
                if (isPending(cacheKey)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(cacheKey);
                        if (pendingDownloads.isEmpty()) pendingDownloads = null;
                    }
                    --activeDownloadCount;
                    if (activeDownloadCount <= 0) {
                        activeDownloadCount = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }
        }
    }

    /**
     * Attached to the current map as its status listener. Each change bumps lastChangeTime so the
     * next saveIfChanged will save, sends a STATUS_CHANGE broadcast with the state's enum name,
     * and is passed on to statusListener if one is set.
     */
    private AdHelper.StatusListener itemStatusListener = new AdHelper.StatusListener() {
        @Override
        public void onStatusChanged(String url, CacheItem.CacheState state) {
            AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
            Intent localIntent = new Intent();
            localIntent.setAction(BROADCAST_BASE + "STATUS_CHANGE");
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            localIntent.putExtra("com.ixlerel.dev15933.app111694.extra.STATUS", state.name());
            localIntent.putExtra("com.ixlerel.dev15933.app111694.extra.FILE", url);
            broadcastManager.sendBroadcast(localIntent);
            if (statusListener != null) {
                statusListener.onStatusChanged(url, state);
            }
        }
    };

    // Android overrides
    @Override
    public IBinder onBind(Intent intent) {
        // Binding clients get this instance wrapped in a ServiceBinder and call its public methods
        // directly.
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the platform to call onRebind instead of onBind when clients bind
        // again later.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On platforms with notification channels, creates the low-importance channel used by the
        // download notification. It is hidden on the lock screen and has no badge, lights or
        // vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.audio_manager_notification_channel);
            NotificationChannel channel = new NotificationChannel("audio_cache", name,
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        // Replaces a missing map, or the EMPTY map, with a fresh one so that the status listener
        // below is attached to a map this instance can update.
        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY) {
            cacheMap = new AudioCacheMap(defaultCacheSize(), deleteListener);
        }
        cacheMap.statusListener = itemStatusListener;
        // All four receivers listen through LocalBroadcastManager, so only broadcasts sent within
        // this process reach them. Each is registered at most once per instance. The loading and
        // saving names are reset to "" as their receivers are registered.
        if (downloadReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev15933.app111694.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev15933.app111694.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.ixlerel.dev15933.app111694.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.ixlerel.dev15933.app111694.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev15933.app111694.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloadReceiver = new FileDownloaderReceiver();
            if (downloadReceiver != null) {
                broadcastManager.registerReceiver(downloadReceiver, filter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev15933.app111694.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.ixlerel.dev15933.app111694.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev15933.app111694.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, filter);
                savingFilename = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev15933.app111694.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.ixlerel.dev15933.app111694.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.ixlerel.dev15933.app111694.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev15933.app111694.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, filter);
                loadingFilename = "";
            }
        }
        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev15933.app111694.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.ixlerel.dev15933.app111694.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev15933.app111694.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered first, so no results can reach state that is being torn down.
        if (downloadReceiver != null) {
            broadcastManager.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            // savingFilename is cleared before saveIfChanged runs below, so that final save is not
            // rejected as a duplicate of a save still in flight.
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        saveIfChanged();
        if (cacheMap != null) {
            cacheMap.statusListener = null; // don't broadcast status changes after destroy
            cacheMap.deleteListener = null;
        }
        // From here on the public delegates return their defaults. The map may still stay in the
        // static registry.
        cacheMap = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Expects a non-null intent with a non-null action. Actions that are not recognised fall
        // through and do nothing.
        final String action = intent.getAction();
        if (action.equals(ACTION_START)) {
            // nothing to do, the service is just started
        } else if (action.equals(ACTION_SAVE_CACHE)) {
            String filename = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.FILENAME");
            // Falls back to the current file. If both names are empty, startSaver ignores the
            // request.
            if (filename == null || filename.length() <= 0) {
                if (currentFilename != null && currentFilename.length() > 0) {
                    filename = currentFilename;
                }
            }
            // With ONLY_IF_CHANGED set, the save runs only when lastChangeTime is greater than
            // lastSaveTime.
            boolean onlyIfChanged = intent.getBooleanExtra("com.ixlerel.dev15933.app111694.extra.ONLY_IF_CHANGED", false);
            if (!onlyIfChanged || hasUnsavedChanges()) {
                saveCache(filename);
            }
        } else if (action.equals(ACTION_LOAD_CACHE)) {
            String filename = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.FILENAME");
            if (filename == null || filename.length() <= 0) {
                if (currentFilename != null && currentFilename.length() > 0) {
                    filename = currentFilename;
                }
            }
            // Loading the current file again leads to a LOADED result that merges the map in use
            // into the reloaded one.
            startLoader(filename);
        } else if (action.equals(ACTION_SET_ITEM)) {
            // ignored
        } else if (action.equals(ACTION_DOWNLOAD)) {
            String url = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev15933.app111694.extra.OVERWRITE", false);
            boolean autoPlay = intent.getBooleanExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY_INTENT");
            // The result of downloadFile is ignored here. Failures show up only as missing
            // broadcasts or a false return to direct callers.
            downloadFile(url, overwrite, autoPlay, autoplayIntent);
        } else if (action.equals(ACTION_DELETE)) {
            String url = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI");
            deleteCachedFile(url);
        }
        // With START_NOT_STICKY, the platform does not recreate the service with a null intent
        // after it has been killed.
        return START_NOT_STICKY;
    }
}
