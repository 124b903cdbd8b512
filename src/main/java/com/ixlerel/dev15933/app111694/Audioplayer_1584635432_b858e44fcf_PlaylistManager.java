/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. A load reads a file through
 * Playlist.PlaylistLoader and rejects it as STALE when it is older than the requested maximum age.
 * A successful load is cached in the static currentPlaylist. An expand rebuilds that cached
 * playlist from four string-array resources and replaces the cache, and a save writes the cached
 * playlist to a file. Each stage records its PlaylistStatus in a volatile field and in private
 * SharedPreferences, which the static getStatus, isBusy and similar helpers read back. A CANCEL
 * intent is acted on in onStartCommand, before it is queued, so it can reach a load or expand that
 * is already running.
 */
package com.ixlerel.dev15933.app111694;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1584635432_b858e44fcf_PlaylistManager extends IntentService {
    
    // Broadcast actions for communication with the activity
    public static final String PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX =
            "com.ixlerel.dev15933.app111694.Audioplayer_1584635432_b858e44fcf" +
            ".PlaylistManager.";
    /**
     * Sent after a successful load with EXTRA_FILENAME and EXTRA_PLAYLIST_ID only; the Playlist
     * object is not in the intent, so receivers fetch it with getCurrentPlaylist.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    /**
     * Sent when loadPlaylist returns null without a cancellation, for example NOT_FOUND or STALE;
     * EXTRA_STATUS carries the status name that tells which.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Carries only EXTRA_PLAYLIST_ID; the expanded Playlist is in the static cache.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    /**
     * Carries EXTRA_STATUS, plus EXTRA_FILENAME and EXTRA_PLAYLIST_ID only when broadcastError was
     * given them.
     */
    public static final String BROADCAST_ERROR =
            PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX + "broadcast.ERROR";
    
    // Actions handled by this service
    private static final String PLAYLIST_MANAGER_ACTION_PREFIX =
            "com.ixlerel.dev15933.app111694.Audioplayer_1584635432_b858e44fcf" +
            ".PlaylistManager.action.";
    private static final String ACTION_LOAD =
            PLAYLIST_MANAGER_ACTION_PREFIX + "LOAD";
    private static final String ACTION_EXPAND =
            PLAYLIST_MANAGER_ACTION_PREFIX + "EXPAND";
    private static final String ACTION_SAVE =
            PLAYLIST_MANAGER_ACTION_PREFIX + "SAVE";
    /**
     * Never does work in onHandleIntent; onStartCommand handles it on delivery.
     */
    private static final String ACTION_CANCEL =
            PLAYLIST_MANAGER_ACTION_PREFIX + "CANCEL";

    // SharedPreferences for status tracking
    private static final String TAG = "com.ixlerel.dev15933.app111694" +
            ".Audioplayer_1584635432_b858e44fcf.PlaylistManager";
    /**
     * TAG names the private SharedPreferences file and this is its one key; saveStatus writes the
     * enum name here and getStatus parses it back with valueOf.
     */
    private static final String KEY_STATUS = "STATUS";

    // Extras for communication with the activity
    private static final String PLAYLIST_MANAGER_EXTRA_PREFIX =
            "com.ixlerel.dev15933.app111694.PlaylistManager.extra.";
    public static final String EXTRA_STATUS =
            PLAYLIST_MANAGER_EXTRA_PREFIX + "STATUS";
    public static final String EXTRA_FILENAME =
            PLAYLIST_MANAGER_EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_PLAYLIST_ID =
            PLAYLIST_MANAGER_EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID =
            PLAYLIST_MANAGER_EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            PLAYLIST_MANAGER_EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            PLAYLIST_MANAGER_EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            PLAYLIST_MANAGER_EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    /**
     * A value of 0 or less turns off the staleness check in loadPlaylist; when the extra is
     * absent, a load uses 24 hours.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            PLAYLIST_MANAGER_EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    /**
     * Read by EXPAND only when EXTRA_FILENAME is not the empty string; the expanded playlist is
     * then saved to that file.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            PLAYLIST_MANAGER_EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Written on the worker thread and read on the main thread by onStartCommand and onDestroy to
     * cancel the work in progress. savePlaylist also reuses this field for its own loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Nothing here clears this flag, so once a cancel arrives it stays true for the rest of this
     * service instance.
     */
    private volatile boolean cancelled;

    /**
     * Static so it outlives the service instance, letting EXPAND and SAVE requests in a later
     * instance use the playlist an earlier LOAD produced.
     */
    private static Playlist currentPlaylist; // Cache of the Playlist object
    
    /**
     * Sets max age 0, which skips the staleness check in loadPlaylist, so a file of any age is
     * accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(
                ACTION_LOAD, null, context, Audioplayer_1584635432_b858e44fcf_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(Audioplayer_1584635432_b858e44fcf_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                (long) 0);
        return intent;
    }

    public Audioplayer_1584635432_b858e44fcf_PlaylistManager() {
        // The name passed here names the worker thread.
        super(Audioplayer_1584635432_b858e44fcf_PlaylistManager.class.getSimpleName());
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any onHandleIntent call; every broadcast below goes through it, so they
        // stay inside the app process.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread when the intent is delivered, not when it is dequeued, so it can
        // flag a loader or expander the worker is still running. The intent is still passed to
        // super and queued, and onHandleIntent ignores it.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                // Cancel the loader!
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                // Cancel the expander!
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The loader is left alone while SAVING because savePlaylist reuses the loader field, and
        // cancelling it would interrupt the write.
        if ((status != PlaylistStatus.SAVING) && (loader != null) &&
                (loader.isWorking() || loader.isPending())) {
            // Cancel the loader!
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            // Cancel the expander!
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 86400000 ms is 24 × 60 × 60 × 1000.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L); // 24 hours
                // A null or empty name is rejected before any loader is created; the error
                // broadcast carries the name as given.
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAge);
                // After loading, the cancel flag or a finished loader or expander overrides
                // whatever status loadPlaylist set, with CANCELLED_LOADING, and nothing is cached.
                if (cancelled || 
                        ((loader != null) && loader.isFinished()) || 
                        ((expander != null) && expander.isFinished())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        // Broadcast the loaded playlist for consumption by the activity
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The cache is set before sendBroadcast, so a receiver that calls
                        // getCurrentPlaylist sees this playlist.
                        Audioplayer_1584635432_b858e44fcf_PlaylistManager.currentPlaylist = playlist; // Cache the playlist object
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
                else {
                    // Broadcast that the playlist wasn't loaded
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // status here is the value loadPlaylist left, such as NOT_FOUND, STALE or
                    // ERROR_LOADING.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works only on the cached playlist, from an earlier LOAD or
                // setCurrentPlaylist; with none, the error broadcast has neither filename nor id.
                Playlist playlist = Audioplayer_1584635432_b858e44fcf_PlaylistManager.currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.playlistId;
                    boolean saveAfterExpanding = false;
                    // Each resource id defaults to 0 when its extra is missing, so callers supply
                    // all four.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test too, and then the save reports
                    // ERROR_SAVING.
                    if ("".equals(filename) == false) {
                        if (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                            saveAfterExpanding = true;
                        }
                    }
                    Playlist expandedPlaylist = null;
                    // Checked before building, so a cancel that arrived earlier skips the
                    // expansion entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.playlistId);
                        return;
                    }
                    else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Create a new PlaylistExpander
                            expander =
                                    new Playlist.PlaylistExpander(playlist.playlistId, playlist.title);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // Fill in some values from the original playlist
                                expander.baseUrl = playlist.baseUrl;
                                expander.sourceUrl = playlist.sourceUrl;
                                expander.fileType = playlist.fileType;
                                expander.cacheKey = playlist.cacheKey;
                                expandedPlaylist =
                                        expander.withResources(files, titles, descriptions,
                                                trackTypes).build();
                            }
                        }
                    }
                    // A finished expander counts as cancelled even when build() returned a
                    // playlist, which is then discarded.
                    if ((expander != null) && expander.isFinished()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {
                        // Order: status EXPANDED, publish to AudioService, replace the cache,
                        // broadcast, then optionally save, which moves status on to SAVED or
                        // ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        // Publish the expanded playlist for consumption by an audio player
                        AudioService.publishExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            // Broadcast the expanded playlist for consumption by the activity
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Cache the expanded playlist object
                            Audioplayer_1584635432_b858e44fcf_PlaylistManager.currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.playlistId);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        if (saveAfterExpanding) {
                            // Persist the playlist
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Saves whatever is cached; with no cached playlist, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(Audioplayer_1584635432_b858e44fcf_PlaylistManager.currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Returns a playlist only when the loader ends neither finished nor failed and the file is
     * fresh; every other path returns null and leaves a status behind. Example: maxAge 86400000,
     * start 100000000 and lastModified 10000000 give age 90000000, which exceeds maxAge, so the
     * status is STALE. A negative age, from a lastModified after start, is stale too.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load() so time spent loading does not count toward the file's age.
                long start = System.currentTimeMillis(); // timestamp before load()
                loader.load(this, filename);
                if (loader.isFinished() || loader.isFailed()) {
                    if (loader.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
                else {
                    long age = start - loader.lastModified;
                    if ((maxAge > 0L) && ((age < 0L) || (age > maxAge))) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = loader.build(this);
                        setStatus(PlaylistStatus.FRESH);
                        // Only the fresh path publishes to AudioService.
                        AudioService.publishLoaded(playlist);
                    }
                }
            }
            catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Requires a non-null playlist and a non-empty filename. Success sets SAVED and broadcasts
     * PLAYLIST_SAVED and returns; every other path falls through to ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && ("".equals(filename) == false)) {
            setStatus(PlaylistStatus.SAVING);
            // Assigned to the shared field while status is SAVING, which is what makes onDestroy
            // leave it running.
            loader =
                    new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // Broadcast that the playlist was saved
                broadcastSaved(filename);
                return;
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Reports the current status field, so callers set the status first; null arguments are left
     * out of the intent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void setStatus(PlaylistStatus newStatus) {
        // The field serves this instance, and the preference serves other components through
        // getStatus.
        status = newStatus;
        saveStatus(KEY_STATUS, newStatus);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    private void saveStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences prefs = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, newStatus.name());
                // commit() writes synchronously on the worker thread, so the new status is stored
                // before the next step runs.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status was ever stored. valueOf throws IllegalArgumentException for
     * a stored name that is not a PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(KEY_STATUS)) {
            status =
                    PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Reads the stored status, not the field, so it works from any component with a context.
     */
    static boolean isBusy(ContextWrapper context) {
        PlaylistStatus status;
        status = getStatus(context);
        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status;
        status = getStatus(context);
        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    public static String getActionPrefix() {
        return PLAYLIST_MANAGER_BROADCAST_ACTION_PREFIX;
    }

    /**
     * Lets other code seed or replace the playlist that EXPAND and SAVE read.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1584635432_b858e44fcf_PlaylistManager.currentPlaylist = playlist;
    }

}
