package com.ixlerel.dev15933.app111694;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that runs LOAD, EXPAND and SAVE one intent at a time on a worker thread and
 * reports results through local broadcasts. Each status change is also persisted, so the static
 * is* checks work without a service instance.
 */
public class Audioplayer_1593840807_3d20e0181b_PlaylistManager extends IntentService {
	private static final String ACTION_PREFIX =
			"com.ixlerel.dev15933.app111694."
			+ "Audioplayer_1593840807_3d20e0181b." + "PlaylistManager.";

	private static final String EXTRA_PREFIX =
			"com.ixlerel.dev15933.app111694." + "PlaylistManager.";

	private static final String PREFS_NAME =
			"com.ixlerel.dev15933.app111694."
			+ "Audioplayer_1593840807_3d20e0181b." + "PlaylistManager";
	private static final String PREFS_STATUS = "STATUS";

	public static final String ACTION_LOAD   = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE   = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	public static final String EXTRA_FILENAME              = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS     = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

	/**
	 * Used when a LOAD intent has no max-age extra: 24 × 60 × 60 × 1000 = 86,400,000 ms.
	 */
	private static final long MAX_AGE_MILLISECS = 86400000L; // 24 hours

	public static final String EXTRA_TRACK_TYPES_RES_ID    = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILES_RES_ID          = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID         = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID   = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING  = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	public static final String EXTRA_STATUS                = EXTRA_PREFIX + "extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID           = EXTRA_PREFIX + "extra.PLAYLIST_ID";

	static final String ACTION_BROADCAST_PREFIX =
			"com.ixlerel.dev15933.app111694."
			+ "Audioplayer_1593840807_3d20e0181b." + "PlaylistManager.broadcast.";

	public static final String ACTION_BROADCAST_PLAYLIST_LOADED     = ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String ACTION_BROADCAST_PLAYLIST_EXPANDED   = ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String ACTION_BROADCAST_PLAYLIST_SAVED      = ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String ACTION_BROADCAST_ERROR               = ACTION_BROADCAST_PREFIX + "ERROR";

	/**
	 * Volatile because onStartCommand and onDestroy touch these fields on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Static, so it outlives a single service instance and is shared with getCurrentPlaylist and
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	public Audioplayer_1593840807_3d20e0181b_PlaylistManager() {
		super("Audioplayer_1593840807_3d20e0181b_PlaylistManager");
	}

	/**
	 * Convenience method to create an intent for loading the playlist with the
	 * specified file name
	 *
	 * @param context The context
	 * @param filename The file name of the playlist
	 * @return The intent
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(
				ACTION_LOAD,
				null,
				context,
				Audioplayer_1593840807_3d20e0181b_PlaylistManager.class
		);
		intent.putExtra(
				EXTRA_FILENAME,
				filename
		);
		// A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age
		// loads.
		intent.putExtra(
				EXTRA_MAX_AGE_MILLISECS,
				0L
		);

		return intent;
	}

	/**
	 * Loads the playlist with the specified file name
	 *
	 * @param filename The file name of the playlist
	 * @param maxAgeMillisecs The maximum age of the file before it is
	 * considered stale
	 * @return The Playlist object
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		// Returns null when the loader was cancelled or failed, or when the file is stale, missing
		// or unreadable. The cancelled and failed cases leave the status unchanged.
		Playlist playlist = null;

		this.loader = new Playlist.PlaylistLoader();

		if (this.loader != null) {
			try {
				// Taken before loading, so the time spent reading the file does not count toward
				// the age.
				long now = System.currentTimeMillis(), age;

				this.loader.load(this, filename);

				if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
					age = now - this.loader.timestamp;

					// With a max of 86,400,000 and a timestamp 90,000,000 ms old, the age exceeds
					// the max and the file is STALE. A negative age, from a timestamp later than
					// now, is also stale.
					if (maxAgeMillisecs > 0L && (age < 0L || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = this.loader.createPlaylist(this);

						setStatus(PlaylistStatus.FRESH);

						// AudioService is told before onHandleIntent publishes the playlist as
						// current.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (this.loader.hasFailed()) {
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
	 * Loads and returns the previously saved status
	 *
	 * @param context The context
	 * @return The status
	 */
	static PlaylistStatus readStatus(android.content.ContextWrapper context) {
		SharedPreferences prefs;

		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			// valueOf throws IllegalArgumentException unless the stored string is a PlaylistStatus
			// name. Only setStatus writes this key.
			if (prefs.contains(PREFS_STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(
						PREFS_STATUS,
						PlaylistStatus.UNKNOWN.name()
				));
			}
		}

		return status;
	}

	/**
	 * Returns the intent action prefix string used by actions and broadcasts
	 * @return String containing action prefix
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Set the current playlist, first loaded playlist or one created by
	 * expanding an existing one
	 * @param playlist The playlist to set as current
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1593840807_3d20e0181b_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Saves the specified playlist with the specified file name
	 *
	 * @param playlist The playlist to save
	 * @param filename The file name to save the playlist as
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast
		// without a playlist id.
		if (playlist == null
				|| filename == null || "".equals(filename)
		) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);

			this.loader = new Playlist.PlaylistLoader(playlist);

			if (this.loader == null) {
				return;
			}

			try {
				this.loader.save(this, filename);

				setStatus(PlaylistStatus.SAVED);

				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();

				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Stores the playlist status in the object and in the persistent store
	 *
	 * @param status The playlist status
	 */
	private void setStatus(PlaylistStatus status) {
		// The field and the store must stay in step: broadcastError reads the field, while the
		// static checks read the store.
		this.status = status;

		saveStatus(PREFS_STATUS, status);
	}

	/**
	 * Broadcasts an intent indicating that the playlist has been saved
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);

		this.broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Saves the specified playlist status with the specified key in the
	 * persistent store
	 *
	 * @param key The key for the status
	 * @param status The status to store
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs;

		prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a readStatus right afterwards sees the new
				// value.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts an intent indicating that an error occurred during one of the
	 * playlist-related tasks
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries whatever status was set last, so callers must call setStatus before
		// broadcastError.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		this.broadcastManager.sendBroadcast(intent);
	}

	// getters
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}


	/**
	 * Checks the playlist status loaded from the persistent store
	 *
	 * @param context The context
	 * @return <code>true</code> if the playlist is expanding; otherwise
	 * <code>false</code>
	 */
	static boolean isExpanding(android.content.ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Checks the playlist status loaded from the persistent store
	 *
	 * @param context The context
	 * @return <code>true</code> if the playlist is loading; otherwise
	 * <code>false</code>
	 */
	static boolean isLoading(android.content.ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		// EXPANDING counts as loading here and as saving in isSaving, since an expansion may end
		// in a save.
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Checks the playlist status loaded from the persistent store
	 *
	 * @param context The context
	 * @return <code>true</code> if the playlist is saving; otherwise
	 * <code>false</code>
	 */
	static boolean isSaving(android.content.ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	// overrides

	@Override
	public void onCreate() {
		super.onCreate();

		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Only cancel the loader if we're not saving
		if (this.status != PlaylistStatus.SAVING
				&& this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
			this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// The expander is cancelled whatever the current status is.
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {

			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {

				// LOADING is persisted before the filename is checked, so readers see that work
				// has started.
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);

				// A missing extra means 24 hours. Zero or a negative value disables the staleness
				// check.
				long maxAgeMillisecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS,
						MAX_AGE_MILLISECS
				);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);

					return;
				}

				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

				// Checked only after loadPlaylist returns, so a cancel during loading still
				// discards the result here.
				if (this.cancelled
						|| (this.loader != null && this.loader.isCancelled())
						|| (this.expander != null && this.expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);

					return;
				}
				if (playlist == null) {
					Intent loadIntent = new Intent();
					loadIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
					loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status tells receivers why nothing was loaded, for example STALE,
					// NOT_FOUND or ERROR_LOADING.
					loadIntent.putExtra(EXTRA_STATUS, this.status.name());
					loadIntent.putExtra(
							EXTRA_FILENAME,
							filename
					);

					this.broadcastManager.sendBroadcast(loadIntent);

					return;
				}

				if (playlist != null) {
					if (playlist != null) {
						Intent loadIntent = new Intent();
						loadIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
						loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before sending, so receivers calling getCurrentPlaylist get this
						// playlist.
						Audioplayer_1593840807_3d20e0181b_PlaylistManager.currentPlaylist = playlist;
						loadIntent.putExtra(
								EXTRA_FILENAME,
								filename
						);
						loadIntent.putExtra(
								EXTRA_PLAYLIST_ID,
								playlist.id
						);

						this.broadcastManager.sendBroadcast(loadIntent);
					}
				}

			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist current = currentPlaylist;

				// EXPAND builds on the current playlist, so a LOAD or setCurrentPlaylist must come
				// first.
				if (current == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);

					return;
				}

				// Captured now, so every error broadcast below names the playlist being expanded.
				String playlistId = current.id;
				boolean saveAfterExpanding = false;
				// Each id defaults to 0, and getStringArray throws Resources.NotFoundException for
				// 0, so all four extras must be supplied.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0),
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0),
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0),
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				Playlist playlist = null;

				// An empty filename disables saving whatever the flag says. A missing filename
				// does not, and savePlaylist then reports ERROR_SAVING.
				if (!"".equals(filename)) {
					saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}

				if (this.cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, current.id);
					return;
				} else {
					Resources resources = getResources();

					if (resources != null) {
						// Create the new playlist from the current playlist's
						// id, title and settings
						this.expander = new Playlist.PlaylistExpander(
								current.id,
								current.title
						);
						if (this.expander != null) {

							String[] files = resources.getStringArray(filesResId);

							String[] titles = resources.getStringArray(titlesResId);

							String[] descriptions = resources.getStringArray(descriptionsResId);

							String[] trackTypes = resources.getStringArray(trackTypesResId);

							this.expander.description = current.description;
							this.expander.imageUri = current.imageUri;
							this.expander.author = current.author;
							this.expander.category = current.category;

							playlist = this.expander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// The expander can be cancelled from the main thread while expand() runs.
				if (this.expander != null && this.expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);

					return;
				}

				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					// Receives the newly built playlist. currentPlaylist is only replaced below.
					AudioService.onPlaylistExpanded(playlist);

					if (playlist != null) {
						Intent expandIntent = new Intent();
						expandIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
						expandIntent.addCategory(Intent.CATEGORY_DEFAULT);
						Audioplayer_1593840807_3d20e0181b_PlaylistManager.currentPlaylist = playlist;
						expandIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

						this.broadcastManager.sendBroadcast(expandIntent);
					}

					// The save runs after the EXPANDED broadcast, and the status then moves on to
					// SAVING and SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				savePlaylist(
						currentPlaylist,
						intent.getStringExtra(EXTRA_FILENAME)
				);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Runs on the main thread before the intent is queued, so a cancel reaches work already in
		// progress. Through the queue, CANCEL would only arrive after the current intent finished.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;

			// Cancel any running load or expansion
			if (this.loader != null) {
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (this.expander != null) {
				this.expander.cancel();
			}

			// Stop the service
			stopSelf();
		}

		// super still queues the intent, CANCEL included, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
