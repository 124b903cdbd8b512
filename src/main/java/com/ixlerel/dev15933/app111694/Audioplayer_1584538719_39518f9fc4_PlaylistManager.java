/*
 * Runs playlist load, expand and save jobs one at a time on an IntentService worker thread, chosen
 * by the action of each incoming Intent, and reports every outcome through local broadcasts.
 * Progress lives in a volatile status field that setStatus also commits to SharedPreferences, so
 * the static readStatus helpers can query it from any Context. A static currentPlaylist links the
 * jobs: a successful load or expand stores its result there, and later expand and save jobs read
 * it. Cancel requests are handled in onStartCommand on the main thread, ahead of the queue.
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

public class Audioplayer_1584538719_39518f9fc4_PlaylistManager extends IntentService {

    /**
     * Contracts for sending Intents to this Service
     */
    final private static String ACTION_PREFIX = "com.ixlerel.dev15933.app111694.Audioplayer_1584538719_39518f9fc4" + ".PlaylistManager.";

    /**
     * Extra keys use a shorter prefix than actions, so receivers must read extras through these
     * exact constants rather than rebuilding names from ACTION_PREFIX.
     */
    final private static String EXTRA_PREFIX = "com.ixlerel.dev15933.app111694.PlaylistManager.";

    /**
     * Name of the private preferences file holding the last status under the key "STATUS";
     * storeStatus writes it and readStatus reads it.
     */
    private final static String PREFS_NAME = "com.ixlerel.dev15933.app111694.Audioplayer_1584538719_39518f9fc4.PlaylistManager";

    // One day
    private final static long DEFAULT_LOAD_MAX_AGE_IN_MILLIS = 86400000L;

    /**
     * Matched with equals in onHandleIntent, and CANCEL also in onStartCommand.
     */
    private final static String ACTION_LOAD   = ACTION_PREFIX + "action.LOAD";
    private final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private final static String ACTION_SAVE   = ACTION_PREFIX + "action.SAVE";
    private final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    public final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";

    public final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";

    public final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";

    public final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    public final static String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";

    public final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    private final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    private final static String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    /**
     * Allowed age of the stored playlist in milliseconds; 0 or less turns the age check in
     * loadPlaylist off, and the one-day default applies only when the extra is absent.
     */
    private final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    /**
     * Contracts for sending broadcasts from this Service
     */
    public final static String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

    /**
     * Sent when a load ends without a playlist; carries EXTRA_STATUS so receivers can tell stale,
     * missing, failed and cancelled-loader cases apart.
     */
    public final static String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    public final static String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    public final static String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    /**
     * Sent for failed or cancelled jobs; carries the status name in EXTRA_STATUS and, when known,
     * the file name and playlist id.
     */
    public final static String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * Static so it outlives each service instance; shared by all jobs and by the static accessors.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy on the main thread mark it cancelled while the
     * worker thread uses it; replaced by each load and each save.
     */
    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistExpander builder;

    /**
     * Set only by a CANCEL intent and never cleared, so once true every later load or expand on
     * this instance ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Last status set; sendError and the NOT_LOADED broadcast report its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Created in onCreate; every broadcast goes through it, so none can be sent before onCreate
     * has run.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    public Audioplayer_1584538719_39518f9fc4_PlaylistManager() {
        super("Audioplayer_1584538719_39518f9fc4_PlaylistManager");
    }

    /**
     * Loads the {@link Playlist} that is stored in given {@code fileName}.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        // Explicit intent aimed at this service; a max age of 0 disables the staleness check, so a
        // file of any age is accepted.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1584538719_39518f9fc4_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Tries to load the {@link Playlist} from {@code fileName}, by checking if the last known modification
     * time-stamp doesn't break the {@code maxAgeInMillis} constraint set.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeInMillis) {
        // Stays null on cancel, failure, staleness or a missing file, which onHandleIntent treats
        // as not loaded.
        Playlist playlistLoaded = null;
        loader = new Playlist.PlaylistLoader();

        if (null != loader) {
            try {
                // Taken before reading so the age is measured from when the request started, not
                // after the time spent loading.
                final long millisBeforeLoading = System.currentTimeMillis();

                loader.load(this, fileName);
                // A cancelled load returns without changing status, leaving the LOADING set by
                // onHandleIntent.
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlistLoaded;
                }

                // Example: max age 86,400,000 and a file modified 90,000,000 ms before the start
                // give age 90,000,000 > max, so STALE; a modification time in the future gives a
                // negative age and is also STALE.
                final long ageInMillis = millisBeforeLoading - loader.lastModifiedMillis;
                if (maxAgeInMillis > 0 && (ageInMillis < 0 || (ageInMillis > maxAgeInMillis))) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlistLoaded = loader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService hears of the playlist before onHandleIntent broadcasts the load
                    // result.
                    AudioService.onPlaylistLoaded(playlistLoaded);
                }
            }
            catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // first to give a missing file its own NOT_FOUND status.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlistLoaded;
    }


    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(PREFS_NAME, 0);
        if (null != sharedPrefs && sharedPrefs.contains("STATUS")) {
            String statusName = sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf needs the stored text to match a PlaylistStatus constant exactly, which
            // holds for values written by storeStatus through name().
            playlistStatus = PlaylistStatus.valueOf(statusName);
        }

        return playlistStatus;
    }


    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }


    /**
     * Lets other code supply the playlist that later EXPAND and SAVE jobs operate on, without a
     * LOAD.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1584538719_39518f9fc4_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Saves given {@link Playlist} in {@code fileName}.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        boolean success = false;
        // Null or empty inputs skip the save and fall through to the error path below.
        if (null != playlist && null != fileName && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so a cancel in onStartCommand marks this save's loader;
            // onDestroy leaves it alone while status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);

            if (null != loader) {
                try {
                    loader.save(this, fileName);
                    success = true;
                    setStatus(PlaylistStatus.SAVED);
                    // Broadcast only after SAVED is stored, so a receiver calling readStatus sees
                    // the final status.
                    sendPlaylistSaved(fileName);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!success) {
            // Reached for bad inputs and for an IOException; the error broadcast carries
            // ERROR_SAVING and the file name.
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(fileName, null);
        }
    }

    /**
     * Updates the in-memory field used by broadcasts and persists it for the static readers, both
     * on the calling thread.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus("STATUS", status);
    }

    /**
     * Sends the broadcasts intent about successful playlist save
     */
    private void sendPlaylistSaved(String fileName) {
        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        intentBroadcast.putExtra(EXTRA_FILENAME, fileName);

        broadcastManager.sendBroadcast(intentBroadcast);
    }

    private void storeStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, 0);
        if (null != sharedPrefs) {
            SharedPreferences.Editor editorPrefs = sharedPrefs.edit();
            if (null != editorPrefs) {
                editorPrefs.putString(key, status.name());
                // commit writes synchronously, so the new status is stored before the caller's
                // next step runs.
                editorPrefs.commit();
            }
        }
    }

    /**
     * Sends an error with specified parameters.
     *
     * @param fileName   Filename of the playlist (optional)
     * @param playlistId ID of the {@link Playlist} (optional)
     */
    private void sendError(String fileName, String playlistId) {
        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction(BROADCAST_ERROR);
        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads the status field, so each caller sets the failure status before calling this.
        intentBroadcast.putExtra(EXTRA_STATUS, status.name());

        if (null != fileName) {
            intentBroadcast.putExtra(EXTRA_FILENAME, fileName);
        }

        if (null != playlistId) {
            intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intentBroadcast);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Checks if the stored status is expanding.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks if the stored status is loading or expanding.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks if the stored status is saving or expanding.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Creates local broadcast manager that sends the broadcast exclusively to application
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }


    @Override
    public void onDestroy() {
        // Stop all the running work
        if (status != PlaylistStatus.SAVING) {
            // Skipped while saving because savePlaylist reuses this loader field, so marking it
            // cancelled would hit the save.
            if (null != loader && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // The expander is cancelled whatever the status.
        if (null != builder && (builder.isRunning() || builder.isPending())) {
            builder.cancel();
        }

        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing and leaves the status unchanged.
        if (null == intent) {
            return;
        }

        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored before validation, so isLoadingOrExpanding reports true for the
            // rest of the job.
            setStatus(PlaylistStatus.LOADING);


            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            // createLoadIntent always supplies 0 here, so the one-day default only covers intents
            // built elsewhere.
            long maxAgeInMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_LOAD_MAX_AGE_IN_MILLIS);

            if (null == fileName || "".equals(fileName)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendError(fileName, null);

                return;
            }


            Playlist newPlaylist = loadPlaylist(fileName, maxAgeInMillis);

            // Checks whether loading or expanding was cancelled in the meantime
            if (cancelled || ((null != loader && loader.isCancelled())) || (null != builder && builder.isCancelled())) {
                // builder may remain from an earlier EXPAND on this instance, and if cancelled it
                // also turns this load into CANCELLED_LOADING.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                sendError(fileName, null);
            } else {
                if (null != newPlaylist) {
                    // Broadcast that the playlist was loaded
                    Intent intentBroadcast = new Intent();
                    intentBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                    intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

                    // Stored before the broadcast so receivers calling getCurrentPlaylist see the
                    // new playlist.
                    currentPlaylist = newPlaylist;
                    intentBroadcast.putExtra(EXTRA_FILENAME, fileName);
                    intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.id);

                    broadcastManager.sendBroadcast(intentBroadcast);
                } else {
                    // Broadcast that no playlist was loaded, together with the current status
                    Intent intentBroadcast = new Intent();
                    intentBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status here is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING if
                    // the loader was cancelled.
                    intentBroadcast.putExtra(EXTRA_STATUS, status.name());
                    intentBroadcast.putExtra(EXTRA_FILENAME, fileName);

                    broadcastManager.sendBroadcast(intentBroadcast);
                }
            }
        } else if (ACTION_EXPAND.equals(action)) {
            // Expands the previously loaded playlist
            setStatus(PlaylistStatus.EXPANDING);

            boolean successful = false;

            Playlist playlist = currentPlaylist;
            if (null == playlist) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendError(null, null);

                return;
            }

            // Kept because playlist is reassigned below; error broadcasts report the id the job
            // started from.
            String stalePlaylistId = playlist.id;

            // All four ids must name string-array resources; a missing extra yields 0, and
            // getStringArray throws Resources.NotFoundException for an id it cannot find.
            int resFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int resTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int resDescription = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int resTracktypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);


            String fileName = intent.getStringExtra(EXTRA_FILENAME); // this is the file name we'll save the playlist under


            // Saving needs the SAVE_AFTER_EXPANDING flag and a non-empty file name; a null name
            // passes this test and savePlaylist then reports ERROR_SAVING.
            boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendError(null, playlist.id);
                playlist = null;
                return;
            } else {
                if (null != playlist) {
                    Resources res = getResources();

                    if (null != res) {
                        // The expander starts from the loaded playlist's id and name, and the four
                        // fields copied below carry over its other metadata; only the tracks come
                        // from the resource arrays.
                        builder = new Playlist.PlaylistExpander(playlist.id, playlist.name);

                        if (null != builder) {

                            String[] arrFiles = res.getStringArray(resFiles);
                            String[] arrTitles = res.getStringArray(resTitles);
                            String[] arrDescriptions = res.getStringArray(resDescription);
                            String[] arrTracktypes = res.getStringArray(resTracktypes);

                            builder.description = playlist.description;
                            builder.category = playlist.category;
                            builder.artwork = playlist.artwork;
                            builder.options = playlist.options;

                            playlist = builder.addTracks(arrFiles, arrTitles, arrDescriptions, arrTracktypes).build();
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }
                }
            }

            // Checked after building because onStartCommand can cancel the expander while
            // addTracks or build runs on this thread.
            if ((null != builder && builder.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendError(null, stalePlaylistId);
                return;
            }

            if (null != playlist) {
                successful = true;
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService is told before currentPlaylist is replaced and the EXPANDED
                // broadcast goes out.
                AudioService.onPlaylistExpanded(playlist);
            }

            if (successful) {
                if (null != playlist) {
                    // Broadcast that the playlist was expanded
                    Intent intentBroadcast = new Intent();
                    intentBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

                    currentPlaylist = playlist;
                    intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.id);

                    broadcastManager.sendBroadcast(intentBroadcast);
                }

                if (saveAfterExpanding) {
                    // Runs in the same worker call, so the status moves from EXPANDED to SAVING
                    // and then to SAVED or ERROR_SAVING.
                    savePlaylist(playlist, fileName);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendError(null, stalePlaylistId);
            }

        } else if (ACTION_SAVE.equals(action)) {
            // Saves specified playlist
            setStatus(PlaylistStatus.SAVING);

            // Saves whatever currentPlaylist holds; with none set, savePlaylist reports
            // ERROR_SAVING.
            Playlist playlist = currentPlaylist;
            String fileName = intent.getStringExtra(EXTRA_FILENAME);

            savePlaylist(playlist, fileName);
        } else if (ACTION_CANCEL.equals(action)) {
            // Doesn't do anything as cancellation is handled in onStartCommand()
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            String action = intent.getAction();

            // Handled here on the main thread because onHandleIntent runs queued jobs one at a
            // time, and waiting in the queue would let the running job finish first.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (null != loader) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (null != builder) {
                    builder.cancel();
                }

                // Leads to onDestroy, which cancels any loader or expander still running.
                stopSelf();
            }
        }


        // The CANCEL intent is still queued by the superclass, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
