/*
 * Loads, expands and saves playlists on the IntentService worker thread, one queued intent at a
 * time. ACTION_CANCEL is acted on in onStartCommand on the main thread, so it can flag
 * cancellation while another intent is still running. Status lives both in a volatile field and in
 * SharedPreferences, which lets the static isLoading, isSaving and isExpanding answer from any
 * context. Results go out as local broadcasts. The static currentPlaylist carries a loaded or
 * expanded playlist into later EXPAND and SAVE intents, so those need a prior load, expansion or
 * setCurrentPlaylist call.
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

public class Audioplayer_PlaylistManager extends IntentService {
    /**
     * Every action and broadcast string begins with the value getPrefix returns. The EXTRA_ keys
     * use a shorter prefix that getPrefix does not cover.
     */
    public static final String ACTION_LOAD = "com.ixlerel.dev15933.app111694.Audioplayer_1578922918_7c7ce8d83f_9df34a9545.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.ixlerel.dev15933.app111694.Audioplayer_1578922918_7c7ce8d83f_9df34a9545.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.ixlerel.dev15933.app111694.Audioplayer_1578922918_7c7ce8d83f_9df34a9545.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.ixlerel.dev15933.app111694.Audioplayer_1578922918_7c7ce8d83f_9df34a9545.PlaylistManager.action.CANCEL";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev15933.app111694.Audioplayer_1578922918_7c7ce8d83f_9df34a9545.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev15933.app111694.Audioplayer_1578922918_7c7ce8d83f_9df34a9545.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev15933.app111694.Audioplayer_1578922918_7c7ce8d83f_9df34a9545.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev15933.app111694.Audioplayer_1578922918_7c7ce8d83f_9df34a9545.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev15933.app111694.Audioplayer_1578922918_7c7ce8d83f_9df34a9545.PlaylistManager.broadcast.ERROR";
    public static final String EXTRA_FILENAME = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.STATUS";
    /**
     * Name of the private preferences file whose STATUS key holds a PlaylistStatus enum name.
     */
    public static final String PREFERENCES_NAME = "com.ixlerel.dev15933.app111694.Audioplayer_1578922918_7c7ce8d83f_9df34a9545.PlaylistManager";
    public static final String PREFERENCES_STATUS = "STATUS";

    /**
     * Static, so it outlives this service instance. It is set after a fresh load or a successful
     * expansion and read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;

    /**
     * These fields are volatile because onStartCommand and onDestroy read and change them on the
     * main thread while onHandleIntent writes them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only ACTION_CANCEL sets this, and it stays true for this instance, so a later LOAD or EXPAND
     * handled by the same instance ends as cancelled.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_PlaylistManager() {
        super("Audioplayer_1578922918_7c7ce8d83f_9df34a9545_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist. Leaving the extra out would
     * give a default of one day instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(Audioplayer_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Prefix shared by the actions and broadcasts of this service.
     */
    public static String getPrefix() {
        return "com.ixlerel.dev15933.app111694.Audioplayer_1578922918_7c7ce8d83f_9df34a9545.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving, so both return true during
     * an expansion.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING
               || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING
               || status == PlaylistStatus.EXPANDING;
    }

    /**
     * The broadcast carries the status as it is when sent, so callers set the final status first.
     * Filename and playlist id are added only when they are non-null.
     */
    private void sendError(String filename, String playlistId) {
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

    private void sendPlaylistSaved(String filename) {
	Intent intent = new Intent();
	intent.setAction(BROADCAST_PLAYLIST_SAVED);
	intent.addCategory(Intent.CATEGORY_DEFAULT);
	intent.putExtra(EXTRA_FILENAME, filename);
	broadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns UNKNOWN when the key is absent. PlaylistStatus.valueOf throws
     * IllegalArgumentException if the stored string is not an enum name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(Audioplayer_PlaylistManager.PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(Audioplayer_PlaylistManager.PREFERENCES_STATUS)) {
            String value = prefs.getString(Audioplayer_PlaylistManager.PREFERENCES_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(value);
        }
        return status;
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(Audioplayer_PlaylistManager.PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so once setStatus returns, readStatus from another
                // component already sees the new value.
                editor.commit();
            }
        }
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(Audioplayer_PlaylistManager.PREFERENCES_STATUS, status);
    }

    /**
     * Returns a playlist only when it is fresh. Stale, missing, failed and cancelled loads return
     * null and leave their outcome in status. Example: with maxAgeMillis 86,400,000 and a stored
     * timestamp 90,000,000 ms old, ageMillis exceeds the limit, so the status becomes STALE and
     * the result is null. A timestamp in the future gives a negative age and is also stale.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
	Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
        	// The time is taken before open, so the time spent opening is not counted in the age.
        	long currtime = System.currentTimeMillis();
                loader.open(this, filename);
                // If the loader was cancelled, this returns null and leaves the status as it was;
                // a failed one sets ERROR_LOADING.
                if (!loader.isCancelled()
                    && !loader.hasFailed()) {
                    long ageMillis = currtime - loader.timestamp;
                    if (maxAgeMillis > 0
                        && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
			setStatus(PlaylistStatus.STALE);
                    } else {
			playlist = loader.read(this);
			setStatus(PlaylistStatus.FRESH);
			// A fresh playlist is also handed to AudioService before it is returned.
			AudioService.setLoadedPlaylist(playlist);
                    }
                } else if (loader.hasFailed()) {
			setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
        	setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
        	e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

	return playlist;
    }

    /**
     * A null playlist, or a null or empty filename, falls through to ERROR_SAVING and an error
     * broadcast. Otherwise a loader wrapping the playlist writes the file.
     */
    private void savePlaylist(Playlist playlist, String filename) {
	if (playlist != null
	    && filename != null
	    && !"".equals(filename)) {
	    setStatus(PlaylistStatus.SAVING);
	    loader = new Playlist.PlaylistLoader(playlist);
	    if (loader == null) {
		return;
	    }
	    try {
		loader.write(this, filename);
		setStatus(PlaylistStatus.SAVED);
		sendPlaylistSaved(filename);
		// Returning here keeps a successful save from reaching the ERROR_SAVING tail.
		return;
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	setStatus(PlaylistStatus.ERROR_SAVING);
	sendError(filename, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is not cancelled while a save is in progress. The expander is cancelled
        // whenever it is pending or running.
        if (status != PlaylistStatus.SAVING
            && loader != null
            && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null
            && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread for every intent, before it is queued. Cancel flags are set at once,
     * and the CANCEL intent is still passed to super, so it later reaches onHandleIntent, where
     * nothing is done. stopSelf leads to onDestroy, which cancels any loader or expander still
     * pending or running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	if (intent != null) {
	    String action = intent.getAction();
	    if (ACTION_CANCEL.equals(action)) {
		cancelled = true;
		if (loader != null) {
		    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null) {
		    expander.cancel();
		}
		stopSelf();
	    }
	}
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
	if (intent != null) {
	    final String action = intent.getAction();
	    if (ACTION_LOAD.equals(action)) {
		setStatus(PlaylistStatus.LOADING);
		final String filename = intent.getStringExtra(Audioplayer_PlaylistManager.EXTRA_FILENAME);
		// Defaults to one day when the extra is missing. createLoadIntent always supplies 0.
		final long maxAgeMillis = intent.getLongExtra(Audioplayer_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
		if (filename == null
		    || "".equals(filename)) {
		    setStatus(PlaylistStatus.ERROR_LOADING);
		    sendError(filename, null);
		} else {
		    Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
		    // Cancellation is checked after loading and overrides whatever status loadPlaylist
		    // set. An expander left from an earlier EXPAND intent on this instance also counts.
		    if (cancelled
			|| (loader != null
			    && loader.isCancelled())
			|| (expander != null
			    && expander.isCancelled())) {
			setStatus(PlaylistStatus.CANCELLED_LOADING);
			sendError(filename, null);
		    } else {
			if (loadedPlaylist != null) {
			    if (loadedPlaylist != null) {
				Intent intent2 = new Intent();
				intent2.setAction(BROADCAST_PLAYLIST_LOADED);
				intent2.addCategory(Intent.CATEGORY_DEFAULT);
				// currentPlaylist changes only when a fresh playlist was loaded.
				Audioplayer_PlaylistManager.currentPlaylist = loadedPlaylist;
				intent2.putExtra(EXTRA_FILENAME, filename);
				intent2.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
				broadcastManager.sendBroadcast(intent2);
			    }
			} else {
			    // EXTRA_STATUS lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart. For
			    // example, a stale file arrives with the status "STALE".
			    Intent intent2 = new Intent();
			    intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			    intent2.addCategory(Intent.CATEGORY_DEFAULT);
			    intent2.putExtra(EXTRA_STATUS, status.name());
			    intent2.putExtra(EXTRA_FILENAME, filename);
			    broadcastManager.sendBroadcast(intent2);
			}
		    }
		}
	    } else if (ACTION_EXPAND.equals(action)) {
		setStatus(PlaylistStatus.EXPANDING);
		Playlist playlist = null;
		// Expands whatever is in the static currentPlaylist, and reports ERROR_EXPANDING with no
		// ids when it is null.
		Playlist toBeExpanded = currentPlaylist;
		if (toBeExpanded == null) {
		    setStatus(PlaylistStatus.ERROR_EXPANDING);
		    sendError(null, null);
		} else {
		    String playlistId = toBeExpanded.id;
		    // All four resource ids are needed. A missing one defaults to 0, which getStringArray
		    // cannot resolve, so it throws Resources.NotFoundException.
		    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		    String filename = intent.getStringExtra(Audioplayer_PlaylistManager.EXTRA_FILENAME);
		    // A save follows only when the extra is true and the filename is not empty. A null
		    // filename passes this check, and savePlaylist then reports ERROR_SAVING.
		    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(Audioplayer_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
		    // A cancel that arrived before expansion starts stops here, and the return skips the
		    // result handling below.
		    if (cancelled) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			sendError(null, toBeExpanded.id);
			return;
		    } else if (toBeExpanded != null) {
			Resources resources = getResources();
			if (resources != null) {
			    expander = new Playlist.PlaylistExpander(toBeExpanded.id, toBeExpanded.name);
			    if (expander != null) {
				String[] files = resources.getStringArray(filesResId);
				String[] titles = resources.getStringArray(titlesResId);
				String[] descriptions = resources.getStringArray(descriptionsResId);
				String[] types = resources.getStringArray(trackTypesResId);
				expander.title = toBeExpanded.title;
				expander.description = toBeExpanded.description;
				expander.author = toBeExpanded.author;
				expander.image = toBeExpanded.image;
				// Each entry in files is paired with the entries at the same position in titles,
				// descriptions and types. The playlist-level fields are copied from the playlist
				// being expanded.
				playlist = expander.expand(files, titles, descriptions, types).toPlaylist();
			    }
			}
		    }
		    // Cancellation is checked before success, so a cancelled expansion reports
		    // CANCELLED_EXPANDING even when a playlist came back.
		    if (expander != null
			&& expander.isCancelled()) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			sendError(null, playlistId);
		    } else if (playlist != null) {
			setStatus(PlaylistStatus.EXPANDED);
			// The expanded playlist goes to AudioService, replaces currentPlaylist and is
			// broadcast by id. An optional save then moves the status from EXPANDED to SAVING and
			// on to SAVED or ERROR_SAVING.
			AudioService.setExpandedPlaylist(playlist);
			if (playlist != null) {
			    Intent intent2 = new Intent();
			    intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
			    intent2.addCategory(Intent.CATEGORY_DEFAULT);
			    Audioplayer_PlaylistManager.currentPlaylist = playlist;
			    intent2.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			    broadcastManager.sendBroadcast(intent2);
			}
			if (saveAfterExpanding) {
			    savePlaylist(playlist, filename);
			}
		    } else {
			// A null result, for instance when getResources returned null, ends as
			// ERROR_EXPANDING.
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			sendError(null, playlistId);
		    }
		}
	    } else if (ACTION_SAVE.equals(action)) {
		// Saves the static currentPlaylist. When it is null, savePlaylist reports ERROR_SAVING.
		setStatus(PlaylistStatus.SAVING);
		Playlist playlist = currentPlaylist;
		String filename = intent.getStringExtra(Audioplayer_PlaylistManager.EXTRA_FILENAME);
		savePlaylist(playlist, filename);
	    } else if (ACTION_CANCEL.equals(action)) {
		; // cancellation is handled in onStartCommand
	    }
	}
    }
}
