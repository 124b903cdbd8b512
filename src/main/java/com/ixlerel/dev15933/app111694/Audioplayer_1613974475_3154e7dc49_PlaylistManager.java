/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time. LOAD reads a
 * playlist file and rejects it when it is older than the allowed age. EXPAND builds a larger
 * playlist from the current one plus string-array resources named in the intent, and SAVE writes
 * the current playlist to a file. Each step records its PlaylistStatus both in a field and in
 * private SharedPreferences, so other components can poll it through readStatus, and reports the
 * outcome as a local broadcast. The static currentPlaylist links the operations: loading and
 * expanding replace it, while expanding and saving read it. CANCEL skips the queue in
 * onStartCommand and flags the running loader or expander.
 */
package com.ixlerel.dev15933.app111694;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1613974475_3154e7dc49_PlaylistManager extends IntentService {
    private static final String TAG = "Audioplayer_1613974475_3154e7dc49_PlaylistManager";

    /** Manager settings */
    private static final String SETTINGS =
        "com.ixlerel.dev15933.app111694.Audioplayer_1613974475_3154e7dc49.PlaylistManager";

    /** Notifications */
    private static final String ACTION_PREFIX =
        "com.ixlerel.dev15933.app111694.Audioplayer_1613974475_3154e7dc49.PlaylistManager.";
    private static final String ACTION_ERROR =
        "com.ixlerel.dev15933.app111694.Audioplayer_1613974475_3154e7dc49.PlaylistManager.broadcast.ERROR";
    private static final String ACTION_PLAYLIST_LOADED =
        "com.ixlerel.dev15933.app111694.Audioplayer_1613974475_3154e7dc49.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED =
        "com.ixlerel.dev15933.app111694.Audioplayer_1613974475_3154e7dc49.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED =
        "com.ixlerel.dev15933.app111694.Audioplayer_1613974475_3154e7dc49.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED =
        "com.ixlerel.dev15933.app111694.Audioplayer_1613974475_3154e7dc49.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /** Actions */
    private static final String ACTION_LOAD =
        "com.ixlerel.dev15933.app111694.Audioplayer_1613974475_3154e7dc49.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
        "com.ixlerel.dev15933.app111694.Audioplayer_1613974475_3154e7dc49.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
        "com.ixlerel.dev15933.app111694.Audioplayer_1613974475_3154e7dc49.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
        "com.ixlerel.dev15933.app111694.Audioplayer_1613974475_3154e7dc49.PlaylistManager.action.CANCEL";

    /** Types of information broadcasted in intent's extras */
    private static final String EXTRA_STATUS =
        "com.ixlerel.dev15933.app111694.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
        "com.ixlerel.dev15933.app111694.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILENAME =
        "com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID =
        "com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
        "com.ixlerel.dev15933.app111694.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.ixlerel.dev15933.app111694.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.ixlerel.dev15933.app111694.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS =
        "com.ixlerel.dev15933.app111694.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.ixlerel.dev15933.app111694.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /** Default maximum age of a loaded playlist (one day) */
    private static final long MAX_AGE_DEFAULT_MILLISECS = 86400000L;

    /**
     * Playlist last loaded or expanded
     */
    private static Playlist currentPlaylist;

    /**
     * Current playlist status. Note this is a runtime-value, only to check for possible
     * *current* operations. It is NOT necessarily indicating the last *succesful* operation!
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The loader, the expander, cancelled and status are volatile because onStartCommand and
     * onDestroy touch them on the main thread while onHandleIntent and its helpers use them on the
     * worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader = null;
    private volatile Playlist.PlaylistExpander playlistExpander = null;
    private volatile boolean cancelled = false;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1613974475_3154e7dc49_PlaylistManager() {
        // The name passed to IntentService is used to name its worker thread.
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast goes through this local manager, so only receivers inside this app
        // process see them; the broadcast helpers rely on onCreate having run first.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a CANCEL takes effect while an
        // earlier LOAD or EXPAND is still running; onHandleIntent would only see it after that
        // work had finished.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // cancel call either expander or loader to stop further processing
            cancelled = true;

            if (playlistLoader != null) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }

        // The CANCEL intent is still queued here and reaches onHandleIntent, which ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // broadcast status playlist loading
                setStatus(PlaylistStatus.LOADING);

                String filename = intent
                    .getStringExtra(EXTRA_FILENAME);
                // A missing max-age extra falls back to one day; a value of zero or less turns the
                // age check off, as buildLoadIntent does by passing 0.
                long maxAgeMillisecs = intent.getLongExtra(
                    EXTRA_MAX_AGE_MILLISECS, MAX_AGE_DEFAULT_MILLISECS);
                if (filename == null || "".equals(filename)) {
                    // broadcast status playlist not loaded (error)
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);
                    return;
                }

                // loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING, and the broadcasts
                // below carry that status.
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                // loading was cancelled
                if (cancelled || (playlistLoader != null && playlistLoader.isDone())
                    || (playlistExpander != null && playlistExpander.isCancelled())) {
                    // The load counts as cancelled when the cancel flag is set, when the loader
                    // reports isDone, or when this instance's expander reports cancelled; a
                    // playlist built in that case is not broadcast.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // A null playlist here means stale, not found, failed or not built, and the
                // not-loaded broadcast tells which through the status loadPlaylist left.
                if (playlist != null) {
                    broadcastPlaylistLoaded(filename, playlist);
                } else {
                    broadcastPlaylistNotLoaded(filename);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                // broadcast status playlist expanding
                setStatus(PlaylistStatus.EXPANDING);

                // Read once, so the null check and the expansion use the same playlist even if
                // setCurrentPlaylist replaces the static meanwhile.
                Playlist basePlaylist = currentPlaylist;
                if (basePlaylist == null) {
                    // broadcast status playlist not expanded (error)
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                    return;
                }
                String playlistId = basePlaylist.id;

                // build expanded playlist
                final Playlist expandedPlaylist = buildExpandedPlaylist(intent, basePlaylist);

                // cancelled before expansion started; already reported
                if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                    return;
                }

                // expanding was cancelled
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // Published to AudioService before the broadcast, and
                    // broadcastPlaylistExpanded makes it the new currentPlaylist, so a later SAVE
                    // intent writes the expanded list.
                    AudioService.publishExpandedPlaylist(expandedPlaylist);

                    broadcastPlaylistExpanded(expandedPlaylist);

                    // save the expanded playlist if requested
                    String filename = intent
                        .getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag set and a filename that is not empty; a null filename
                    // passes this test, and savePlaylist then reports ERROR_SAVING.
                    boolean save = !"".equals(filename) && intent.getBooleanExtra(
                        EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (save) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    // broadcast status playlist not expanded (error)
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever was last loaded or expanded; with no current playlist,
                // savePlaylist broadcasts ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                String filename = intent
                    .getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // no op; handled in onStartCommand
            }
        }
    }

    /**
     * Builds expanded playlist from the resource arrays named in the provided intent.
     * 
     * @param intent
     * @param basePlaylist
     * @return the expanded playlist, or null if cancelled or not built
     */
    private Playlist buildExpandedPlaylist(final Intent intent,
        Playlist basePlaylist) {
        // Stays null when cancelled, when basePlaylist is null or when no Resources are available.
        Playlist expandedPlaylist = null;

        // resource ids of the string arrays
        int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        int descriptionsResId = intent
            .getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        int trackTypesResId = intent
            .getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

        // The flag is set by onStartCommand. This path reports the cancellation itself, which is
        // why onHandleIntent returns early on CANCELLED_EXPANDING rather than broadcasting a
        // second error.
        if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, basePlaylist.id);
        } else if (basePlaylist != null) {
            Resources res = getResources();
            if (res != null) {
                // Stored in the field before the resource reads, so a CANCEL or onDestroy that
                // arrives during the build can call cancel on it.
                playlistExpander = new Playlist.PlaylistExpander(
                    basePlaylist.id, basePlaylist.name);
                if (playlistExpander != null) {
                    // Each id must name a string-array resource, or getStringArray throws
                    // Resources.NotFoundException; the four arrays are handed together to
                    // withTracks.
                    String[] files = res.getStringArray(filesResId);
                    String[] titles = res.getStringArray(titlesResId);
                    String[] descriptions = res.getStringArray(descriptionsResId);
                    String[] trackTypes = res.getStringArray(trackTypesResId);

                    // propagate metadata: title, description, etc.
                    playlistExpander.title = basePlaylist.title;
                    playlistExpander.description = basePlaylist.description;
                    playlistExpander.author = basePlaylist.author;
                    playlistExpander.artwork = basePlaylist.artwork;

                    expandedPlaylist = playlistExpander.withTracks(files,
                        titles, descriptions, trackTypes)
                        .build();
                }
            }
        }
        return expandedPlaylist;
    }

    /**
     * Loads playlist from the given file. If maxAgeMillisecs is positive, a playlist older
     * than that is treated as stale and not returned.
     * 
     * @param filename
     * @param maxAgeMillisecs
     * @return the loaded playlist, or null
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // Kept in the field rather than in a local, so onStartCommand and onDestroy can set it to
        // CANCELLED while load runs.
        playlistLoader = new Playlist.PlaylistLoader();

        Playlist playlist = null;
        if (playlistLoader != null) {
            try {
                // Taken before reading, so the age is measured from when loading began.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);

                // The playlist is built only when, after load returns, the loader reports neither
                // isDone nor isActive; otherwise playlist stays null and the status is left as it
                // was.
                if (!playlistLoader.isDone() && !playlistLoader.isActive()) {
                    // Example: now 100,000,000 and lastModified 20,000,000 give an age of
                    // 80,000,000, under the 86,400,000 default, so the playlist is built;
                    // lastModified 10,000,000 gives 90,000,000 and STALE.
                    long playlistAge = now - playlistLoader.lastModified;

                    // playlist is too old (or dated in the future)
                    if (maxAgeMillisecs > 0 && (playlistAge < 0 || playlistAge > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                        // Returns null, so the caller broadcasts PLAYLIST_NOT_LOADED with status
                        // STALE.
                        return playlist;
                    }

                    playlist = playlistLoader.build(this);
                    setStatus(PlaylistStatus.FRESH);

                    AudioService.publishPlaylist(playlist);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it has to be caught first
                // to report NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Shared by SAVE and by EXPAND when saving is requested; it reports every outcome itself,
     * either as an ERROR_SAVING error broadcast or as PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
            return;
        }

        // broadcast status playlist saving
        setStatus(PlaylistStatus.SAVING);

        // Replaces the field with a loader that wraps the playlist; while status is SAVING,
        // onDestroy leaves this loader alone.
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (playlistLoader == null) {
            return;
        }
        try {
            playlistLoader.save(this, filename);

            // SAVED is stored before the broadcast, so a receiver that calls readStatus sees it.
            setStatus(PlaylistStatus.SAVED);

            // broadcast status playlist saved
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
        }
    }

    /**
     * Reads the status that setStatus persisted, from any context, and defaults to UNKNOWN when
     * nothing is stored; a stored text that is not a PlaylistStatus name makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        String status = PlaylistStatus.UNKNOWN.name();
        SharedPreferences prefs = cw.getSharedPreferences(SETTINGS,
            MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                status = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            }
        }
        return PlaylistStatus.valueOf(status);
    }

    /**
     * Each of these checks reads the persisted value through readStatus, so it works from outside
     * the service and needs no instance of it.
     */
    static boolean isExpanding(ContextWrapper cw) {
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onDestroy() {
        // cancel a running load (unless saving) and a running expansion
        if (status != PlaylistStatus.SAVING && playlistLoader != null) {
            // While a save is running, the loader is not marked CANCELLED; otherwise a loader that
            // is still loading or saving is stopped.
            if (playlistLoader.isLoading() || playlistLoader.isSaving()) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (playlistExpander != null) {
            if (playlistExpander.isRunning() || playlistExpander.isPending()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    public static String getActionPrefix() {
        return Audioplayer_1613974475_3154e7dc49_PlaylistManager.ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        // Static, so one value is shared by every instance of the service and by callers outside
        // it.
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    // builds an intent that loads the playlist from the given file
    static Intent buildLoadIntent(Context context, String filename) {
        // Passes 0 as the max age, which turns off the staleness check in loadPlaylist, so the
        // file loads whatever its age.
        Intent intent = new Intent(ACTION_LOAD, null, context,
            Audioplayer_1613974475_3154e7dc49_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Sets the current status and persists it
     */
    private void setStatus(PlaylistStatus status) {
        // The field tracks this instance's current operation, while the persisted copy is what
        // readStatus sees.
        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * Persists a status under the given key
     */
    private void saveStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences prefs = getSharedPreferences(SETTINGS,
            MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                e.putString(key, newStatus.name());
                // commit writes synchronously, so the value is stored before any broadcast that
                // follows is sent.
                e.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the current status, which is why every caller sets the status before calling
        // this.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // update the current playlist before broadcasting
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, filename);
        // playlist must not be null here; onHandleIntent calls this only after checking it.
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status tells receivers why loading failed, for example STALE or NOT_FOUND.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist expandedPlaylist) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // update the current playlist before broadcasting
        currentPlaylist = expandedPlaylist;
        intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }
}
