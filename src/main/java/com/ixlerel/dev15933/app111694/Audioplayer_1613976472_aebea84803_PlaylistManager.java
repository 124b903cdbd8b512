/*
 * Runs playlist load, save and expand requests one at a time on the IntentService worker thread.
 * Cancel requests are caught in onStartCommand on the main thread, where they set volatile flags
 * that the worker checks after each step. The status field is assigned only through setStatus,
 * which also commits it to SharedPreferences, so readStatus and the static is* helpers can query
 * progress from any context. A successful load or expand stores its result in the static
 * loadedPlaylist, which later save and expand requests read, so those need a loaded playlist
 * first. Outcomes go out as LocalBroadcastManager broadcasts carrying the status name, filename or
 * playlist id.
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

public class Audioplayer_1613976472_aebea84803_PlaylistManager extends IntentService  {

	/**
	 * Action strings select the branch in onHandleIntent; CANCEL is also matched in onStartCommand
	 * before the intent is queued.
	 */
	private static final String ACTION_LOAD = "com.ixlerel.dev15933.app111694.Audioplayer_1613976472_aebea84803.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.ixlerel.dev15933.app111694.Audioplayer_1613976472_aebea84803.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev15933.app111694.Audioplayer_1613976472_aebea84803.PlaylistManager.action.CANCEL";
	private static final String ACTION_EXPAND = "com.ixlerel.dev15933.app111694.Audioplayer_1613976472_aebea84803.PlaylistManager.action.EXPAND";

	private static final String BROADCAST_ERROR = "com.ixlerel.dev15933.app111694.Audioplayer_1613976472_aebea84803.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev15933.app111694.Audioplayer_1613976472_aebea84803.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev15933.app111694.Audioplayer_1613976472_aebea84803.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev15933.app111694.Audioplayer_1613976472_aebea84803.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev15933.app111694.Audioplayer_1613976472_aebea84803.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/**
	 * SharedPreferences file that holds the persisted status under the key "STATUS"; getPrefix
	 * also builds on this name.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev15933.app111694.Audioplayer_1613976472_aebea84803.PlaylistManager";

	private static final String EXTRA_FILENAME = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.STATUS";

	/**
	 * Zero or negative disables the age check in loadPlaylist.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * Builds a LOAD request with max age 0, so any stored playlist is accepted however old it is;
	 * a LOAD intent built without this extra gets the 24-hour default instead.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1613976472_aebea84803_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Static so the playlist outlives each service instance; it is assigned on the worker thread
	 * after a successful load or expand, and also through setLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist;

	/**
	 * Volatile because onStartCommand and onDestroy cancel these on the main thread while
	 * onHandleIntent replaces them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader fileHandler;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcastManager;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent; nothing in this class clears it, so it stays set for the rest of
	 * this instance's life.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1613976472_aebea84803_PlaylistManager() {
		super("Audioplayer_1613976472_aebea84803_PlaylistManager");
	}

	/**
	 * Returns null when the load is cancelled, fails, is stale or finds no file. On the
	 * isCancelled path the status stays LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSeconds) {
		Playlist playlist = null;
		fileHandler = new Playlist.PlaylistLoader();
		if (fileHandler == null) {
			return playlist;
		}
		try {
			// The time is taken before the file is opened, so the age is measured from when the
			// load started.
			long currentTime = System.currentTimeMillis();
			fileHandler.open(this, filename);
			if (fileHandler.isCancelled() || fileHandler.hasFailed()) {
				if (fileHandler.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return playlist;
			}
			// Example: maxAge 86400000 and a timestamp 172800000 ms in the past give age
			// 172800000, which is over the limit, so STALE. A timestamp in the future gives a
			// negative age and is also STALE.
			long playlistAge = currentTime - fileHandler.timestamp;
			// a non-positive max age accepts any stored playlist
			if (maxAgeMilliSeconds > 0 && (playlistAge < 0 || playlistAge > maxAgeMilliSeconds)) {
				setStatus(PlaylistStatus.STALE);
				return null;
			}
			playlist = fileHandler.read(this);
			setStatus(PlaylistStatus.FRESH);

			// The audio service is told before onHandleIntent stores the playlist and broadcasts
			// it.
			AudioService.onPlaylistLoaded(playlist);

		} catch (FileNotFoundException e) {
			// Kept apart from ERROR_LOADING so NOT_LOADED receivers can tell a missing file from a
			// read error.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException all end at ERROR_SAVING with an
	 * error broadcast. Success sends SAVED and returns early to skip that path.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist != null &&
				filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// The save loader replaces fileHandler; with status SAVING, onDestroy leaves it
			// running.
			fileHandler = new Playlist.PlaylistLoader(playlist);
			if (fileHandler == null) {
				return;
			}
			try {
				fileHandler.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				sendSavedBroadcast(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(filename, null);
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static void setLoadedPlaylist(Playlist loadedPlaylist_) {
		loadedPlaylist = loadedPlaylist_;
	}

	/**
	 * Returns the status last committed by any instance, or UNKNOWN when none is stored. A stored
	 * name that matches no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences processPrefs = contextWrapper.getSharedPreferences(PREFS_NAME,
		Context.MODE_PRIVATE);
		if (processPrefs == null) {
			return result;
		}
		if(processPrefs.contains("STATUS")) {
			String statusName = processPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			return PlaylistStatus.valueOf(statusName);
		}
		return result;
	}

	private void setStatus(PlaylistStatus status_) {
		status = status_;
		writeStatus("STATUS", status);
	}

	private void writeStatus(String key, PlaylistStatus value) {
		SharedPreferences processPrefs = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (processPrefs == null) {
			return;
		}
		SharedPreferences.Editor processEditor = processPrefs.edit();
		if (processEditor == null) {
			return;
		}
		processEditor.putString(key, value.name());
		// commit writes synchronously, so a receiver of the broadcast that follows already sees
		// the new status through readStatus.
		processEditor.commit();
	}

	private void sendErrorBroadcast(String filename, String playlistId) {

		Intent bIntent = new Intent();
		bIntent.setAction(BROADCAST_ERROR);
		bIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status field, so callers must call setStatus first to report the right
		// reason.
		bIntent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			bIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			bIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		// broadcastManager is assigned in onCreate, so this must not run before it.
		broadcastManager.sendBroadcast(bIntent);
	}

	private void sendSavedBroadcast(String filename) {

		Intent bIntent = new Intent();
		bIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		bIntent.addCategory(Intent.CATEGORY_DEFAULT);
		bIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(bIntent);
	}

	@Override public void onCreate() {
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override public void onDestroy() {
		// stop loading or expanding that is still under way
		if(status != PlaylistStatus.SAVING &&
		   fileHandler != null &&
		   (fileHandler.isPending() ||
		    fileHandler.isRunning())) {
			// Marks the loader cancelled by setting its state directly. The SAVING check keeps a
			// save in progress out of this.
			fileHandler.state = Playlist.PlaylistLoader.State.CANCELLED;
		}
		if (expander != null &&
			(expander.isPending() ||
			expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// 86400000 ms is 24 hours. It applies only when the extra is absent; createLoadIntent
			// passes 0.
			final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

			if(filename != null && !"".equals(filename)) {
				Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
				// Cancellation wins over the result: a playlist that was read is thrown away if a
				// cancel arrived meanwhile.
				if (cancelled || (fileHandler != null && fileHandler.isCancelled()) ||
						(expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					sendErrorBroadcast(filename, null);
				} else if (playlist != null) {

					// Update locally
					if(playlist != null) {
						Intent bIntent = new Intent();
						bIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						bIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// Stored before the broadcast, so receivers calling getLoadedPlaylist get
						// the new playlist.
						loadedPlaylist = playlist;
						bIntent.putExtra(EXTRA_FILENAME, filename);
						bIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(bIntent);
					}
				} else {
					Intent bIntent = new Intent();
					bIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					bIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status can be STALE, NOT_FOUND, ERROR_LOADING, or still LOADING when the
					// loader was cancelled.
					bIntent.putExtra(EXTRA_STATUS, status.name());
					bIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(bIntent);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_LOADING);
				sendErrorBroadcast(filename, null);
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saves whatever was last loaded or expanded; if nothing is loaded, savePlaylist
			// reports ERROR_SAVING.
			savePlaylist(loadedPlaylist, filename);
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist currentPlaylist = loadedPlaylist;
			// Expanding needs a loaded playlist.
			if(currentPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendErrorBroadcast(null, null);
				return;
			}
			String playlistId = currentPlaylist.id;
			// A missing id reads as 0, which names no resource, so callers must pass all four
			// array ids.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// An empty filename turns saving off. A null filename does not, so the save still runs
			// and ends in ERROR_SAVING.
			final boolean saveAfterExpanding = !"".equals(filename) &&
											intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			Playlist playlist;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				sendErrorBroadcast(null, currentPlaylist.id);
				playlist = null;
				return;
			} else if (currentPlaylist != null) {
				Resources res = getResources();
				if (res == null) {
					playlist = null;
				} else {
					// The expander starts from the current id and title; copying filename, config,
					// timestamp and description keeps that metadata on the expanded playlist.
					expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
					if(expander != null) {
						String cachedFiles[] = res.getStringArray(filesResId);
						String cachedTitles[] = res.getStringArray(titlesResId);
						String cachedDescriptions[] = res.getStringArray(descriptionsResId);
						String cachedTrackTypes[] = res.getStringArray(trackTypesResId);
						expander.filename = currentPlaylist.filename;
						expander.config = currentPlaylist.config;
						expander.timestamp = currentPlaylist.timestamp;
						expander.description = currentPlaylist.description;

						playlist = expander.expand(cachedFiles, cachedTitles, cachedDescriptions, cachedTrackTypes).
								toPlaylist();
					} else {
						playlist = null;
					}
				}
			} else {
				playlist = null;
			}
			// Only the expander's own cancel is checked here; a cancel that came after expand
			// returned but before this check still discards the result.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				sendErrorBroadcast(null, playlistId);
			} else {
				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					AudioService.onPlaylistExpanded(playlist);

					if(playlist != null) {
						// Update locally
						Intent bIntent = new Intent();
						bIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						bIntent.addCategory(Intent.CATEGORY_DEFAULT);
						loadedPlaylist = playlist;
						bIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(bIntent);
					}

					// The save runs after EXPANDED has been broadcast; if it fails, the status
					// then becomes ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, playlistId);
				}
			}
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand
		}
	}

	/**
	 * Runs on the main thread for each incoming intent before it is queued, so a cancel reaches
	 * the job that is running instead of waiting behind it. super still queues the cancel intent,
	 * and onHandleIntent ignores it.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if(fileHandler != null) fileHandler.state = Playlist.PlaylistLoader.State.CANCELLED;
			if(expander != null) expander.cancel();

			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * These helpers read the persisted status, so they work without a bound or running service
	 * instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus = Audioplayer_1613976472_aebea84803_PlaylistManager.readStatus(context);
		return playlistStatus == PlaylistStatus.LOADING ||
				playlistStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus = Audioplayer_1613976472_aebea84803_PlaylistManager.readStatus(context);
		return playlistStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus = Audioplayer_1613976472_aebea84803_PlaylistManager.readStatus(context);
		return playlistStatus == PlaylistStatus.SAVING ||
				playlistStatus == PlaylistStatus.EXPANDING;
	}

	public static String getPrefix() {
		return PREFS_NAME + ".";
	}
}
