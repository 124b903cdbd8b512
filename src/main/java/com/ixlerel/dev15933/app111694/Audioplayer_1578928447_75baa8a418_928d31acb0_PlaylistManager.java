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
 * An {@link IntentService} subclass for handling asynchronous loading, expanding and saving of playlists
 * in a background thread.
 */
public class Audioplayer_1578928447_75baa8a418_928d31acb0_PlaylistManager extends IntentService {

	// The currently loaded and active playlist
	private static Playlist currentPlaylist;
	// Loads and saves playlist files.
	private volatile Playlist.PlaylistLoader loader;
	// Expands the current playlist with resource arrays.
	private volatile Playlist.PlaylistExpander expander;
	// The current status of the PlaylistManager
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	// Set when a cancel action arrives.
	private volatile boolean cancelled;
	// Allows us to make use of the LocalBroadcastManager for sending broadcasts to listening activities.
	private android.support.v4.content.LocalBroadcastManager localBroadcast;

	/**
	 * onHandleIntent and onStartCommand match these action strings with equals, so any intent sent
	 * to this service must carry exactly these values.
	 */
	private static final String ACTION_LOAD = "com.ixlerel.dev15933.app111694.Audioplayer_1578928447_75baa8a418_928d31acb0.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ixlerel.dev15933.app111694.Audioplayer_1578928447_75baa8a418_928d31acb0.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev15933.app111694.Audioplayer_1578928447_75baa8a418_928d31acb0.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev15933.app111694.Audioplayer_1578928447_75baa8a418_928d31acb0.PlaylistManager.action.CANCEL";

	/**
	 * These keys are shared by incoming intents and outgoing broadcasts. EXTRA_STATUS always holds
	 * a PlaylistStatus name, never the enum itself.
	 */
	private static final String EXTRA_FILENAME = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * These are sent only through LocalBroadcastManager, so only receivers registered with it in
	 * this process get them.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev15933.app111694.Audioplayer_1578928447_75baa8a418_928d31acb0.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev15933.app111694.Audioplayer_1578928447_75baa8a418_928d31acb0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev15933.app111694.Audioplayer_1578928447_75baa8a418_928d31acb0.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev15933.app111694.Audioplayer_1578928447_75baa8a418_928d31acb0.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.ixlerel.dev15933.app111694.Audioplayer_1578928447_75baa8a418_928d31acb0.PlaylistManager.broadcast.ERROR";

	/**
	 * The status is stored in this preferences file so the static checks such as isExpanding can
	 * read it without a service instance.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev15933.app111694.Audioplayer_1578928447_75baa8a418_928d31acb0.PlaylistManager";
	private static final String PREFS_PREFIX = "com.ixlerel.dev15933.app111694.Audioplayer_1578928447_75baa8a418_928d31acb0.PlaylistManager.";
	private static final String PREFS_STATUS = "STATUS";
	
	/**
	 * IntentService runs one intent at a time on a single worker thread, which is named by this
	 * string.
	 */
	public Audioplayer_1578928447_75baa8a418_928d31acb0_PlaylistManager() {
		super("Audioplayer_1578928447_75baa8a418_928d31acb0_PlaylistManager");
	}

	/**
	 * Default max age for a loaded playlist to be considered fresh.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24; // 24 hours

    /**
     * Creates an Intent for loading a playlist without an age check.
	 *
	 * @param context A Context to use.
     * @param filename The name of the playlist file to be loaded.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1578928447_75baa8a418_928d31acb0_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of zero turns off the freshness check in loadPlaylist. Without this extra the
		// 24-hour default from onHandleIntent would apply.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
    }

	/**
	 * Synchronously loads a playlist.
	 * @param filename The filename of the playlist to be loaded.
	 * @param maxAgeMillisecs The maximum age of the playlist to be considered fresh; zero or less
	 * disables the check.
	 * @return A Playlist object, or null if none was loaded.
	 */
	private Playlist loadPlaylist(final String filename, long maxAgeMillisecs) {
		// The result stays null on cancel, on silent failure, on a stale file and on any
		// exception. The stored status tells these cases apart.
		Playlist loadedPlaylist = null;
		// First create the playlist loader
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			// Load it
			try {
				long endTime = System.currentTimeMillis();
				loader.load(this, filename);
				// If the loader was cancelled, no status is set here, so the LOADING set by
				// onHandleIntent remains.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long elapsed = endTime - loader.startTime;
					// A negative elapsed counts as stale unless the check is off. For example,
					// with a max age of 86,400,000 and an elapsed of 90,000,000, the result is
					// STALE.
					if (maxAgeMillisecs <= 0 || (elapsed >= 0 && elapsed <= maxAgeMillisecs)) {
						// Build and return the playlist
						loadedPlaylist = loader.createPlaylist(this);
						// FRESH is stored before AudioService receives the playlist.
						setStatus(PlaylistStatus.FRESH);
						// Hand the playlist to AudioService
						AudioService.setPlaylist(loadedPlaylist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException must be caught before IOException because it is a
				// subclass; in the other order this would not compile.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return loadedPlaylist;
	}
	
	/**
	 * Retrieves the stored status of the PlaylistManager.
	 * @param context A Context to use.
	 * @return A PlaylistStatus instance representing the current status of the PlaylistManager.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper context) {
		// UNKNOWN is returned when the key has never been written.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// The literal "STATUS" is the same key as PREFS_STATUS.
		if (prefs != null && prefs.contains("STATUS")) {
			// valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
			// name.
			status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}

	public static String getPrefsPrefix() {
		return PREFS_PREFIX;
	}

	/**
	 * Stores the currently active Playlist.
	 *
	 * @param playlist The Playlist to store.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// This static field outlives each service instance and is shared with static callers on
		// any thread.
		currentPlaylist = playlist;
	}
	
	/**
	 * Saves the playlist to a file using the specified file name.
	 * 
	 * @param playlist The Playlist to save
	 * @param filename The name of the file to write to
	 */
	private void savePlaylist(Playlist playlist, final String filename) {
		boolean success = false;
		// A null playlist, or a null or empty filename, skips the write and falls through to
		// ERROR_SAVING with an error broadcast.
		if (playlist != null && filename != null && !filename.equals("")) {
			setStatus(PlaylistStatus.SAVING);
			// This replaces the loader field, so a cancel or onDestroy during the save acts on
			// this saving loader.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				// SAVED is stored before the broadcast, so receivers that read the stored status
				// already see it.
				setStatus(PlaylistStatus.SAVED);
				success = true;
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// An IOException also ends here. The error broadcast then carries ERROR_SAVING as its
		// status.
		if (!success) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Stores the specified status in a field and in SharedPreferences.
	 * @param status The status to store.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus(PREFS_STATUS, this.status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcast.sendBroadcast(localIntent);
	}
	
	/**
	 * Stores the status in SharedPreferences.
	 * @param key The key to store the value under in SharedPreferences.
	 * @param value The value to store, of type PlaylistStatus.
	 */
	private void storeStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, value.name());
				// commit writes before returning, so the static status checks see the new value at
				// once. Its boolean result is ignored.
				prefsEditor.commit();
			}
		}
	}


	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper depends on this. onCreate always runs before the first
		// onHandleIntent.
		localBroadcast = android.support.v4.content.LocalBroadcastManager
				.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Stop the loader unless a save is in progress
		if (status != PlaylistStatus.SAVING) {
			// The loader is left alone while SAVING so an ongoing save is not cut off. The
			// expander below is cancelled in any status.
			if (loader != null && (loader.isRunning() || loader.isPending())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Handle action specified in the Intent that started this PlaylistManager instance.
	 *
	 * @param intent The intent that was passed during the startService() call.
	 */
	@Override
    protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		
        final String action = intent.getAction();
		
		if (ACTION_LOAD.equals(action)) {
			// LOADING is stored before the filename is checked, so isLoadingOrExpanding can
			// briefly be true even for an invalid request.
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// If the extra is absent, the default is 1000*60*60*24 = 86,400,000 ms.
			final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
			if (filename == null || filename.equals("")) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
			// Loading may have been cancelled in the meantime
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				// This check runs after loadPlaylist. A cancel therefore wins even if AudioService
				// already received the playlist.
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			if (playlist != null) {
				// Successfully loaded a playlist
				broadcastPlaylistLoaded(filename, playlist);
			} else {
				// This covers stale, not found, IO error and silent loader failure. The status
				// extra tells them apart.
				broadcastPlaylistNotLoaded(filename);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			boolean saveAfterExpanding = false;
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = null;
			// This local variable shadows the static field of the same name.
			Playlist currentPlaylist = getCurrentPlaylist();
			if (currentPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			} else {
				String playlistId = currentPlaylist.id;
				// A missing resource id defaults to 0. getStringArray throws
				// Resources.NotFoundException for an id with no array.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this check. A later save then ends in ERROR_SAVING.
				if (!"".equals(filename)) {
					saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}
				// A cancel request may have arrived before this intent was handled
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylist.id);
					return;
				} else if (currentPlaylist != null) {
					Resources res = getResources();
					if (res != null) {
						expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
						if (expander != null) {
							String[] filenames = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] types = res.getStringArray(trackTypesResId);

							// The keys are copied from the current playlist so the expanded
							// entries use the same keys.
							expander.fileKey = currentPlaylist.fileKey;
							expander.titleKey = currentPlaylist.titleKey;
							expander.descriptionKey = currentPlaylist.descriptionKey;
							expander.typeKey = currentPlaylist.typeKey;
							Playlist expandedPlaylist = expander.expand(filenames, titles, descriptions, types).build();

							if (expandedPlaylist != null) {
								playlist = expandedPlaylist;
							}
						}
					}
				}
				
				// A cancel during expand is reported as CANCELLED_EXPANDING even if build returned
				// a playlist.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// Hand over to AudioService
					AudioService.onPlaylistExpanded(playlist);
					broadcastPlaylistExpanded(playlist);
					// If expanded playlist is to be saved after expanding
					if (saveAfterExpanding) {
						// savePlaylist overwrites EXPANDED with SAVING and then SAVED or
						// ERROR_SAVING.
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			final Playlist currentPlaylist = getCurrentPlaylist();
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// With a null playlist or filename, savePlaylist stores ERROR_SAVING, replacing the
			// SAVING set above.
			savePlaylist(currentPlaylist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand
		}
    }

	private void broadcastPlaylistExpanded(Playlist expanded) {
		if (expanded != null) {
			Intent localIntent = new Intent();
			localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// The current playlist is replaced before the broadcast, so a receiver calling
			// getCurrentPlaylist gets the expanded one.
			setCurrentPlaylist(expanded);
			localIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
			localBroadcast.sendBroadcast(localIntent);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// This carries the last stored status, for example STALE or NOT_FOUND.
		localIntent.putExtra(EXTRA_STATUS, status.name());
		localIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcast.sendBroadcast(localIntent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			localIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcast.sendBroadcast(localIntent);
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent localIntent = new Intent();
			localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Store current playlist so we can reference it when expanding and saving
			setCurrentPlaylist(playlist);
			localIntent.putExtra(EXTRA_FILENAME, filename);
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			localBroadcast.sendBroadcast(localIntent);
		}
	}

	/**
	 * Gets the currently loaded and active playlist.
	 * @return A Playlist object.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Determines if the PlaylistManager is currently expanding a Playlist.
	 * @param context A Context to use.
	 * @return True if the PlaylistManager is still working, false otherwise.
	 */
	static boolean isExpanding(ContextWrapper context) {
		// This reads the stored status, not the field, so it also works from outside the service
		// or after it has stopped.
		PlaylistStatus storedStatus = getStoredStatus(context);
		return storedStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Determines if the PlaylistManager is currently loading or expanding a Playlist.
	 * @param context A Context to use.
	 * @return True if the PlaylistManager is still working, false otherwise.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus storedStatus = getStoredStatus(context);
		return storedStatus == PlaylistStatus.LOADING || storedStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus storedStatus = getStoredStatus(context);
		return storedStatus == PlaylistStatus.SAVING || storedStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Handles the cancel action at once, before queued intents are processed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel if we get a cancel command
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// This runs on the main thread while onHandleIntent may be busy on the worker thread.
			// The volatile flag lets the worker see it.
			cancelled = true;
			// Stop the loader and the expander
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// stopSelf without a start id stops the service even with intents still queued.
			// onDestroy then cancels the loader and expander again.
			stopSelf();
		}
		// The cancel intent is still queued here, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
