/*
 * Runs playlist work on the IntentService worker thread. Each LOAD, EXPAND or SAVE intent is
 * handled one at a time in onHandleIntent, and each outcome is sent as a local broadcast carrying
 * the filename, the playlist id or the status name. Every status change goes through setStatus,
 * which keeps the volatile field and a SharedPreferences entry in step, so the static readStatus
 * helpers can check progress from any component without a service instance. The loaded or expanded
 * playlist is kept in a static field, and a later EXPAND or SAVE reads it as its input. A CANCEL
 * intent takes effect in onStartCommand on the main thread, where it flags the running loader and
 * expander; the queued work checks those flags when it finishes.
 */
package com.ixlerel.dev15933.app111694;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1593841938_dbd85a33cb_PlaylistManager extends IntentService {
    private static final String PKG = "com.ixlerel.dev15933.app111694.Audioplayer_1593841938_dbd85a33cb";

    private static final String ACTION_PREFIX = PKG + ".PlaylistManager.";

    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

    // extras use a shorter prefix than actions and broadcasts
    private static final String EXTRA_PREFIX = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.";

    /**
     * Preferences file holding the single STATUS key; saveStatus writes it with commit, so the
     * value is on disk before the next step runs.
     */
    private static final String PREFS_NAME_PLM = PKG + ".PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    private static final String INTENT_ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String INTENT_ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String INTENT_ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String INTENT_ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String INTENT_BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String INTENT_BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String INTENT_BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String INTENT_BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String INTENT_BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    private static final String INTENT_EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String INTENT_EXTRA_MAX_AGE_MILLIS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String INTENT_EXTRA_RES_ID_FILES = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String INTENT_EXTRA_RES_ID_TITLES = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String INTENT_EXTRA_RES_ID_DESCS = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String INTENT_EXTRA_RES_ID_TYPES = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String INTENT_EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String INTENT_EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String INTENT_EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    /**
     * Loader for the current read or write. It is volatile because onStartCommand and onDestroy on
     * the main thread set its state while onHandleIntent uses it on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistFile;

    /**
     * Static, so it outlives a service instance. LOAD and EXPAND set it, and EXPAND and SAVE read
     * it as their input.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * In-memory copy of the persisted status. broadcastError and the NOT_LOADED broadcast read
     * this field, so callers must set it before sending them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private volatile Playlist.PlaylistExpander expander;

    /**
     * Only a CANCEL intent sets this, and this class never resets it, so it stays true for the
     * rest of this instance's life; a new instance starts false.
     */
    private volatile boolean cancelled;

    public Audioplayer_1593841938_dbd85a33cb_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1593841938_dbd85a33cb_PlaylistManager");
    }

    /**
     * Builds the explicit LOAD intent. With a max age of 0 the staleness test in loadPlaylist
     * never fires, whereas a LOAD intent without this extra gets a one-day limit.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(INTENT_ACTION_LOAD, null, context, Audioplayer_1593841938_dbd85a33cb_PlaylistManager.class);
        intent.putExtra(INTENT_EXTRA_FILENAME, filename);
        intent.putExtra(INTENT_EXTRA_MAX_AGE_MILLIS, 0L); // always use the cached version if available
        return intent;
    }

    /**
     * Builds a playlist only when the read is neither cancelled nor failed and the data is young
     * enough. Every other path returns null and leaves the reason in status. On success
     * AudioService is told before the caller sends its broadcast.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // Taken before the read, so the age is measured from when loading began.
                final long now = System.currentTimeMillis();
                playlistFile.readFile(this, filename);
                // A cancelled read sets no status here, so the caller gets null with status still
                // LOADING; a failed one sets ERROR_LOADING.
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    final long ageOfCache = now - playlistFile.timestamp;
                    // A max age of 0 or less turns the check off. Example: maxAgeMillis 86,400,000
                    // and a timestamp 172,800,000 ms before now give an age of 172,800,000, which
                    // is over the limit, so the result is STALE and null. A timestamp later than
                    // now gives a negative age, which is also STALE.
                    if (maxAgeMillis > 0 && (ageOfCache < 0 || ageOfCache > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = playlistFile.buildPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else if (playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (final FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Persists synchronously, so readStatus in another component sees the new value as soon as
     * this returns.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    /**
     * A null playlist, a null or empty filename, or an IOException from the write all end at
     * ERROR_SAVING with an error broadcast. Only a completed write returns early, after SAVED and
     * the saved broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.writeFile(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            }
            catch (final IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Stores the constant's name, which readStatus turns back into a constant with valueOf;
     * renaming a PlaylistStatus constant makes an already stored value unreadable.
     */
    private void saveStatus(final String name, final PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME_PLM, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(name, value.name());
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(INTENT_BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(INTENT_EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Both extras are optional. The status extra is always the current field value, so callers set
     * it just before calling.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(INTENT_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(INTENT_EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(INTENT_EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(INTENT_EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. A stored name that matches no constant
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(final ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME_PLM, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(final ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here so the broadcast helpers, which run later on the worker thread, always have
        // an instance.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is left alone so a write in progress is not marked cancelled.
        // Otherwise a pending or running load is cancelled, and so is any pending or running
        // expansion.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread before the intent is queued, so a CANCEL takes effect even while
        // onHandleIntent is still busy with earlier work.
        boolean cancelling = false;
        if (intent != null) {
            final String action = intent.getAction();
            cancelling = INTENT_ACTION_CANCEL.equals(action);
        }
        if (cancelling) {
            cancelled = true;

            if (playlistFile != null) {
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }
            // Asks the system to stop the service, which leads to onDestroy.
            stopSelf();
        }
        // The super call still queues this intent, so the CANCEL also reaches onHandleIntent,
        // where it has no effect.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            boolean expandAfterSave = false;
            if (INTENT_ACTION_LOAD.equals(action)) {
                // LOADING is persisted first, so isLoadingOrExpanding reports true for the whole
                // read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(INTENT_EXTRA_MAX_AGE_MILLIS, DateUtils.DAY_IN_MILLIS);
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation wins over a result: even a playlist that was built is reported
                    // as CANCELLED_LOADING, not LOADED. A cancelled expander left over from an
                    // earlier EXPAND also counts.
                    if (cancelled
                            || (playlistFile != null && playlistFile.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(INTENT_BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast, so receivers that call
                            // getCurrentPlaylist see the new playlist.
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(INTENT_EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(INTENT_EXTRA_PLAYLIST_ID, playlist.id);
                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(INTENT_BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status loadPlaylist left behind: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        broadcastIntent.putExtra(INTENT_EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(INTENT_EXTRA_FILENAME, filename);
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
                else {
                    // A null or empty filename means nothing is read.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (INTENT_ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expands whatever playlist the last LOAD or EXPAND stored. Without one, the
                // request ends at ERROR_EXPANDING and the error carries no id.
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    // Kept so that error broadcasts name the playlist that was asked for.
                    final String origPlaylistId = playlist.id;
                    // Each id defaults to 0 when absent. All four must be real string-array
                    // resources, because getStringArray throws Resources.NotFoundException for an
                    // unknown id.
                    final int filesResId = intent.getIntExtra(INTENT_EXTRA_RES_ID_FILES, 0);
                    final int titlesResId = intent.getIntExtra(INTENT_EXTRA_RES_ID_TITLES, 0);
                    final int descsResId = intent.getIntExtra(INTENT_EXTRA_RES_ID_DESCS, 0);
                    final int typesResId = intent.getIntExtra(INTENT_EXTRA_RES_ID_TYPES, 0);
                    final String filename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
                    // A null filename also passes this test; a save requested with it then ends in
                    // ERROR_SAVING inside savePlaylist.
                    if (!"".equals(filename)) {
                        expandAfterSave = intent.getBooleanExtra(INTENT_EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    Playlist expandedPlaylist = null;
                    // A CANCEL that arrived before this point stops the work before any resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else if (playlist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descs = res.getStringArray(descsResId);
                                final String[] types = res.getStringArray(typesResId);

                                // Copies the remaining metadata so the built playlist keeps it;
                                // only the id and title go through the constructor.
                                expander.author = playlist.author;
                                expander.imageUrl = playlist.imageUrl;
                                expander.summary = playlist.summary;
                                expander.link = playlist.link;

                                // Building runs on this worker thread, so a cancel from
                                // onStartCommand can only show up through isCancelled afterwards.
                                expandedPlaylist = expander.addTracks(files, titles, descs, types).build();
                            }
                        }
                    }
                    // A cancel during building is checked before the result, so a playlist that
                    // was built is discarded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origPlaylistId);
                    }
                    else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService learns of the expansion before the broadcast is sent and
                        // before any save.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(INTENT_BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(expandedPlaylist);
                            broadcastIntent.putExtra(INTENT_EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // The save happens only after the EXPANDED broadcast, so status moves from
                        // EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
                        if (expandAfterSave) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, origPlaylistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (INTENT_ACTION_SAVE.equals(action)) {
                // Saves the static current playlist under the given filename; savePlaylist reports
                // success and failure alike.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (INTENT_ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }
}
