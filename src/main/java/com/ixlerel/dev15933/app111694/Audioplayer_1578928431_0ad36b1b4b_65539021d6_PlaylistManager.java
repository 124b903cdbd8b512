/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a file through a
 * PlaylistLoader and keeps the playlist only if its timestamp is within the allowed age, EXPAND
 * rebuilds the held playlist from four string-array resources with a PlaylistExpander, and SAVE
 * writes the held playlist back through a loader. The current playlist sits in a static field, so
 * EXPAND and SAVE act on whatever the last LOAD, EXPAND or setLoadedPlaylist left there. Each step
 * records a PlaylistStatus in a field and in SharedPreferences and reports its outcome as a local
 * broadcast. CANCEL is acted on in onStartCommand on the main thread.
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

/**
 * Loads, expands and saves the playlist in the background and broadcasts the results.
 */
public class Audioplayer_1578928431_0ad36b1b4b_65539021d6_PlaylistManager extends IntentService {

    /**
     * SharedPreferences file that holds the last status under PREF_STATUS; saveStatus writes it
     * and readStatus reads it, so the static is* helpers can check progress from any
     * ContextWrapper.
     */
    private static final String PREFS_COLLECTION_PLAYLIST_MANAGER = "com.ixlerel.dev15933.app111694.Audioplayer_1578928431_0ad36b1b4b_65539021d6.PlaylistManager";

    private static final String PREF_STATUS = "STATUS";

    public static final String PUBLIC_PREFIX = "com.ixlerel.dev15933.app111694.Audioplayer_1578928431_0ad36b1b4b_65539021d6.PlaylistManager.";

    private static final String ACTION_PREFIX = PUBLIC_PREFIX;

    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_PREFIX = PUBLIC_PREFIX + "broadcast.";

    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";

    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * Extra keys use their own prefix, which differs from PUBLIC_PREFIX used for actions and
     * broadcasts, so senders must build keys from these constants and not from getActionPrefix().
     */
    public static final String EXTRA_PREFIX = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.";

    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Static so the loaded or expanded playlist outlives each service instance; LOAD, EXPAND and
     * setLoadedPlaylist write it, while EXPAND, SAVE and getLoadedPlaylist read it.
     */
    private static Playlist playlist;

    /**
     * Volatile because onStartCommand on the main thread sets this loader's state to CANCELLED
     * while onHandleIntent uses it on the worker thread; savePlaylist also replaces it.
     */
    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set only by a CANCEL intent in onStartCommand and read by LOAD and EXPAND on the worker
     * thread.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Last status given to setStatus; broadcastError and the not-loaded broadcast send its name as
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1578928431_0ad36b1b4b_65539021d6_PlaylistManager() {
        super(Audioplayer_1578928431_0ad36b1b4b_65539021d6_PlaylistManager.class.getSimpleName());
    }

    /**
     * Creates an intent with the {@link Audioplayer_1578928431_0ad36b1b4b_65539021d6_PlaylistManager#ACTION_LOAD} action and the filename of a playlist.
     * The maximum age is set to 0, so the cached playlist is never considered stale.
     *
     * @param context  the {@link android.content.Context}.
     * @param filename the filename of the playlist.
     * @return the intent.
     */
    static Intent createLoadIntent(final Context context, final String filename) {

        final Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1578928431_0ad36b1b4b_65539021d6_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A value of 0 makes loadPlaylist accept a file of any age, so this intent uses the file
        // whenever it loads without failure or cancellation.
        long cacheAgeMilliseconds = 0;
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, cacheAgeMilliseconds);

        return intent;

    }

    /**
     * Loads a playlist from the given file unless it's older than the given maximum age.
     *
     * @param filename     the filename of the playlist.
     * @param maxAgeMillis the maximum age in milliseconds; 0 or less means any age.
     * @return the loaded playlist or {@code null} on error.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {

        Playlist result = null;

        loader = new Playlist.PlaylistLoader();

        if (loader != null) {

            try {

                // Taken before loading, so the time spent reading the file does not count toward
                // the cache age.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled load leaves the result null and the status unchanged; a failed one
                // sets ERROR_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: now 1,000,000 and timestamp 900,000 give an age of 100,000 ms,
                    // which passes the 86,400,000 ms default but is STALE under a 50,000 ms limit;
                    // a timestamp later than now gives a negative age, accepted only when the
                    // limit is 0 or less.
                    final long appCacheAge = now - loader.timestamp;
                    if (maxAgeMillis <= 0 ||
                            (appCacheAge >= 0 && appCacheAge <= maxAgeMillis)) {
                        result = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }

        return result;

    }

    /**
     * Reads the status of the playlist from the SharedPreferences.
     *
     * @param context the context.
     * @return the status or {@link PlaylistStatus#UNKNOWN} if it can't be read.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_COLLECTION_PLAYLIST_MANAGER,
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            // valueOf throws IllegalArgumentException if the stored text matches no PlaylistStatus
            // name; a missing key never gets here because of the contains check.
            result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * Returns the action prefix for intents sent by/to the {@link Audioplayer_1578928431_0ad36b1b4b_65539021d6_PlaylistManager}.
     *
     * @return the prefix.
     */
    public static String getActionPrefix() {
        return PUBLIC_PREFIX;
    }

    /**
     * Replaces the shared playlist that EXPAND and SAVE work on, without loading, saving or
     * broadcasting.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        Audioplayer_1578928431_0ad36b1b4b_65539021d6_PlaylistManager.playlist = playlist;
    }

    /**
     * Is called by {@link #onHandleIntent(Intent)} to save a playlist.
     *
     * @param playlist the playlist to save.
     * @param filename the filename of the playlist.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {

        // A null playlist, a null or empty filename, or an IOException from save all fall through
        // to ERROR_SAVING and an error broadcast carrying the filename; only a successful save
        // returns early.
        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            // The new loader goes into the shared field, so a CANCEL arriving during the save sets
            // this loader's state.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (final IOException e) {
                e.printStackTrace();
            }

        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);

    }

    /**
     * Sets and saves the status of the playlist.
     *
     * @param status the status.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        // Writing through to SharedPreferences lets readStatus and the static checks see each
        // transition; commit writes synchronously, so the value is stored before the next step
        // runs.
        saveStatus(PREF_STATUS, status);
    }

    /**
     * Saves a status value to the SharedPreferences.
     *
     * @param fieldName the field name.
     * @param status    the status.
     */
    private void saveStatus(final String fieldName, final PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_COLLECTION_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(fieldName, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts that the playlist is saved.
     */
    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcasts the error.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status current at the call, so receivers can tell a cancellation, a missing
        // file or a save error apart.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    static Playlist getLoadedPlaylist() {
        return playlist;
    }

    static boolean isExpanding(final ContextWrapper context) {
        // These checks read the persisted status rather than the field, so they work without a
        // running service and report the last recorded step.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading here and also as saving in isSaving.
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // onCreate runs before any intent is delivered, so this is set before onHandleIntent sends
        // a broadcast.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

    }

    @Override
    public void onDestroy() {

        // The loader is left alone while status is SAVING, so destroying the service does not mark
        // a save in progress cancelled; a pending or running load or expansion is cancelled.
        if (status != PlaylistStatus.SAVING && loader != null &&
                (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();

    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        // IntentService hands intents over one at a time on its worker thread, so LOAD, EXPAND and
        // SAVE never overlap here; only onStartCommand runs alongside them.
        if (intent != null) {

            final String action = intent.getAction();

            // loading the playlist

            if (ACTION_LOAD.equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // A missing max-age extra defaults to 24*60*60*1000 = 86,400,000 ms, one day;
                // createLoadIntent always sends 0 instead.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

                if (filename != null && !"".equals(filename)) {

                    final Playlist result = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation through the flag, the loader or the expander wins over any
                    // result and reports CANCELLED_LOADING; otherwise a null result leaves the
                    // NOT_FOUND, STALE or ERROR_LOADING status from loadPlaylist, whose name goes
                    // out in the not-loaded broadcast.
                    if (!cancelled &&
                            (loader == null || !loader.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {

                        if (result != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist changes only on a successful, uncancelled load,
                            // so a failed load keeps the previous playlist for EXPAND and SAVE.
                            playlist = result;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        } else {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        }

                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            }

            // expanding the loaded playlist

            else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Copied to a local so the whole expansion uses one playlist even if
                // setLoadedPlaylist replaces the static field meanwhile.
                final Playlist currentPlaylist = playlist;

                if (currentPlaylist != null) {

                    final String playlistId = currentPlaylist.id;

                    // A missing extra leaves 0, which is not a valid resource ID, so
                    // getStringArray throws Resources.NotFoundException; callers must send all
                    // four IDs.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check, so saving is still tried and savePlaylist
                    // reports ERROR_SAVING; an empty filename skips saving.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist result = null;

                    if (cancelled) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;

                    } else if (currentPlaylist != null) {

                        final Resources resources = getResources();

                        if (resources != null) {

                            // Stored in the shared field before expand() runs, so a CANCEL handled
                            // by onStartCommand during expansion reaches this expander.
                            expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);

                            if (expander != null) {

                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // The current playlist's description, genre, author and image go
                                // to the expander unchanged; only the tracks come from the four
                                // arrays.
                                expander.description = currentPlaylist.description;
                                expander.genre = currentPlaylist.genre;
                                expander.author = currentPlaylist.author;
                                expander.image = currentPlaylist.image;

                                result = expander.setTracks(files, titles, descriptions, trackTypes).expand();

                            }

                        }

                    }

                    // Cancellation is checked before the result, so a cancelled expansion reports
                    // CANCELLED_EXPANDING even if expand() returned a playlist, and then neither
                    // replaces the static playlist nor saves.
                    if ((expander != null && expander.isCancelled())) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                        return;

                    } else if (result != null) {

                        // Order here: status EXPANDED, AudioService notified, static playlist
                        // replaced and broadcast, then the optional save moves the status on to
                        // SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        AudioService.onPlaylistExpanded(result);

                        if (result != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            playlist = result;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        }

                        if (saveAfterExpanding) {
                            savePlaylist(result, filename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                } else {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);

                }

            }

            // saving the loaded playlist

            else if (ACTION_SAVE.equals(action)) {

                // savePlaylist sets SAVING again itself; when nothing has been loaded or expanded
                // the static playlist is null and the result is ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));

            }

            // cancelling is handled in onStartCommand()

            else if (ACTION_CANCEL.equals(action)) {

            }

        }

    }

    /**
     * Treats the intent with {@link #ACTION_CANCEL}.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        // Runs on the main thread before the intent is queued, so a CANCEL reaches a long load or
        // expansion while it is still running instead of waiting its turn.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {

            cancelled = true;

            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            // Asks the service to stop; onDestroy then repeats the cancellation of any pending or
            // running loader and expander.
            stopSelf();

        }

        // The super call still queues every intent, CANCEL included, for onHandleIntent, where
        // CANCEL does nothing.
        return super.onStartCommand(intent, flags, startId);

    }

}
