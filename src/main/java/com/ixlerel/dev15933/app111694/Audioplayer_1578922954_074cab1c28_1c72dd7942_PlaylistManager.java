/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one intent at a
 * time, and reports each outcome as a local broadcast. The playlist in use is kept in a static
 * field, so it outlives any one service instance and is read and replaced through static
 * accessors. Every status change is stored both in a volatile field and in SharedPreferences under
 * "STATUS", which lets other components query progress through readStatus and the is… helpers
 * without the service. Cancel intents are caught in onStartCommand on the main thread and set
 * flags on the loader or expander that the worker checks after loading or building. A load reads a
 * file, checks its age, hands the playlist to AudioService and publishes it. An expansion adds
 * tracks from resource arrays to the current playlist, hands the result to AudioService, replaces
 * the current playlist and can save it.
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

public class Audioplayer_1578922954_074cab1c28_1c72dd7942_PlaylistManager extends IntentService {
	/**
	 * Shared prefix of every action and broadcast name; getActionPrefix returns it.
	 */
	private static final String ACTION_BASE = "com.ixlerel.dev15933.app111694.Audioplayer_1578922954_074cab1c28_1c72dd7942.PlaylistManager.";
	/** Load playlist asynchronously */
	public static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
	/** Expand the current playlist from resource arrays asynchronously */
	public static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
	/** Save playlist asynchronously */
	public static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
	/**
	 * Broadcasts go out through LocalBroadcastManager, so only receivers in this process get them,
	 * each with CATEGORY_DEFAULT.
	 */
	public static final String BROADCAST_BASE = ACTION_BASE + "broadcast.";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + "PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = BROADCAST_BASE + "ERROR";
	/** Cancels the running operation */
	public static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";
	/** Name of a file that holds a playlist */
	public static final String EXTRA_FILENAME = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME";
	/** Maximum age of a playlist in milliseconds which is read from its file */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_BASE = "com.ixlerel.dev15933.app111694.PlaylistManager.";
	/**
	 * Carries PlaylistStatus.name() on PLAYLIST_NOT_LOADED and ERROR broadcasts, so receivers can
	 * tell NOT_FOUND, STALE and the error and cancel states apart.
	 */
	public static final String EXTRA_STATUS = EXTRA_BASE + "extra.STATUS";
	/** Resource id of string array including track files */
	public static final String EXTRA_FILES_RES_ID = EXTRA_BASE  + "extra.FILES_RES_ID";
	/** Resource id of string array including playlist entry titles */
	public static final String EXTRA_TITLES_RES_ID = EXTRA_BASE  + "extra.TITLES_RES_ID";
	/** Resource id of string array including playlist entry summaries */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE  + "extra.DESCRIPTIONS_RES_ID";
	/** Resource id of string array including playlist entry types */
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE  + "extra.TRACK_TYPES_RES_ID";
	/** Save playlist after it is built */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE  + "extra.SAVE_AFTER_EXPANDING";
	/**
	 * Set on loaded and expanded broadcasts, and on error broadcasts when an id is known.
	 */
	public static final String EXTRA_PLAYLIST_ID =  EXTRA_BASE + "extra.PLAYLIST_ID";
	

	/**
	 * Holds the loader of the latest load or save. The fields here are volatile because
	 * onStartCommand and onDestroy run on the main thread while onHandleIntent runs on the worker
	 * thread.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander expander;


	/**
	 * Static, so it survives the service being destroyed between intents and is shared with the
	 * static getter and setter.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Set only by ACTION_CANCEL and never cleared, so after a cancel every later load or expand in
	 * the same service instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audioplayer_1578922954_074cab1c28_1c72dd7942_PlaylistManager() {
		super("Audioplayer_1578922954_074cab1c28_1c72dd7942_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Needed before any intent is handled, since every outcome is reported through it.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader still pending or running is marked cancelled unless the status is SAVING, so a
		// write in progress is left to finish while a read is abandoned.
		if (this.status != PlaylistStatus.SAVING &&
				this.playlistStore != null && 
				(this.playlistStore.isPending() || this.playlistStore.isRunning()))
			this.playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning()))
			this.expander.cancel();
		
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
		// a load or expand that is already running instead of waiting behind it. The cancel intent
		// is still passed to super and queued, and onHandleIntent then ignores it.
		if(intent != null) { 
			String action = intent.getAction();   
			if (ACTION_CANCEL.equals(action)) {   
				this.cancelled = true;
				if(playlistStore!=null)
					playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if(expander!=null)
					expander.cancel();
				
				// stopSelf() without a start id stops the service, which leads to onDestroy and
				// its own cancellation of the loader and expander.
				this.stopSelf();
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
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to 24 * 60 * 60 * 1000 = 86,400,000 ms. buildLoadIntent passes 0, which
				// loadPlaylist treats as no age limit.
				final long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				final Playlist newPlaylist = loadPlaylist(filename, maxAgeMs);
				// Checked even when a playlist was read, so a cancel that arrives during the load
				// gives CANCELLED_LOADING and leaves currentPlaylist unchanged.
				if (this.cancelled || 
						(this.playlistStore != null &&  playlistStore.isCancelled()) || 
						(this.expander != null &&  this.expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if(newPlaylist!=null) { 
					if(newPlaylist!=null) {
						Intent loadedIntent = new Intent();
						loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced before the broadcast is sent, so receivers that call
						// getCurrentPlaylist see the new playlist. The status stays FRESH as set
						// in loadPlaylist.
						currentPlaylist = newPlaylist;
						loadedIntent.putExtra(EXTRA_FILENAME, filename);
						loadedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
						localBroadcastManager.sendBroadcast(loadedIntent);
					}
					return;
				}
				else {   
					// The status is whatever loadPlaylist left: NOT_FOUND, STALE or ERROR_LOADING.
					Intent intent1 = new Intent();
					intent1.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					intent1.addCategory(Intent.CATEGORY_DEFAULT);
					intent1.putExtra(EXTRA_STATUS, this.status.name());
					intent1.putExtra(EXTRA_FILENAME, filename);
					localBroadcastManager.sendBroadcast(intent1);
					return;
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				boolean saveAfterExpanding = false;
				// Expansion works on the current playlist, so a load or setCurrentPlaylist must
				// come first; without one the result is ERROR_EXPANDING.
				Playlist source = getCurrentPlaylist();
				if (source == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistId = source.id;
				// Each resource id defaults to 0 when its extra is missing.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving needs the flag and a filename that is not empty. A missing filename
				// passes this test, and savePlaylist then reports ERROR_SAVING.
				if ((!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))) 
					saveAfterExpanding = true;
				Playlist expandedPlaylist = null;
				if (this.cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, source.id);
					return;
				} 
				else {
					if(source != null) {
						Resources resources = getResources();
						if(resources!=null) {
							// The expander takes the source's id and name, then gets its title,
							// author, description and image. Its tracks come from four parallel
							// resource arrays: files, titles, descriptions and types.
							this.expander = new Playlist.PlaylistExpander(source.id, source.name);
							if(this.expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								this.expander.title = source.title;
								this.expander.author = source.author;
								this.expander.description = source.description;
								this.expander.image = source.image;
								expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
				}
				// A cancel from onStartCommand or onDestroy during the build discards the result
				// and reports CANCELLED_EXPANDING with the source id.
				if((this.expander != null) && (this.expander.isCancelled())) { 
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if(expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the expanded playlist, before currentPlaylist is
					// replaced by it.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					if(expandedPlaylist != null) {
						Intent expandedIntent = new Intent();
						expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = expandedPlaylist;
						expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						localBroadcastManager.sendBroadcast(expandedIntent);
					}
					// The save runs in this same worker call, so the status moves from EXPANDED to
					// SAVING, then to SAVED or ERROR_SAVING.
					if(saveAfterExpanding) 
						savePlaylist(expandedPlaylist, filename);
					return;
				}
				// Reached when no expanded playlist was produced, for example when getResources
				// returned null.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			// Saves the current playlist. A null playlist or an empty or missing filename gives
			// ERROR_SAVING and an error broadcast.
			if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) { 
				// handled in onStartCommand
			}
		}
	}
	
	/**
	 * Returns a playlist only when the file opens, the loader is neither cancelled nor failed, and
	 * its age is allowed. Otherwise it returns null and leaves the status at STALE, NOT_FOUND or
	 * ERROR_LOADING. For example, with a max age of 86,400,000 and a timestamp 90,000,000 ms
	 * before now, the age exceeds the limit and the status is STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		this.playlistStore = new Playlist.PlaylistLoader();
		if(this.playlistStore != null) {
			PlaylistStatus notFoundStatus;
			PlaylistStatus errorStatus;
			try {
				// Taken before open, so the time spent opening the file does not add to the age.
				long now = System.currentTimeMillis();
				this.playlistStore.open(this, filename);
				
				if((!this.playlistStore.isCancelled()) && (!this.playlistStore.hasFailed())) {
					long age = now - this.playlistStore.timestamp;
					// A max age of zero or less accepts any timestamp. Otherwise a negative age,
					// meaning a timestamp later than now, counts as STALE.
					if((maxAgeMillis<=0L) || ((age>=0L) && (age<=maxAgeMillis))) {
						playlist = this.playlistStore.read(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told only if no cancel came in during the read.
						// onHandleIntent then decides separately whether to broadcast.
						if (!this.cancelled && !this.playlistStore.isCancelled())
							AudioService.onPlaylistLoaded(playlist);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
					
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch(FileNotFoundException e) {
				notFoundStatus = PlaylistStatus.NOT_FOUND;
				setStatus(notFoundStatus);
			} catch(IOException e)  {
				e.printStackTrace();
				errorStatus = PlaylistStatus.ERROR_LOADING;
				setStatus(errorStatus);
			}
		}
			
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
			
		setStatus(PlaylistStatus.SAVING);
		// Replacing playlistStore with a loader that wraps the playlist lets onDestroy see this
		// write while the status is SAVING.
		playlistStore = new Playlist.PlaylistLoader(playlist);
		if(playlistStore != null) {
			try { 
				playlistStore.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch(IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent savedIntent = new Intent();
		savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(savedIntent);
	}


	/**
	 * Sends the current status name, and adds the filename and playlist id only when they are not
	 * null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, this.status.name());
		if(filename != null)
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		if(playlistId != null)
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		localBroadcastManager.sendBroadcast(errorIntent);
	}

	/**
	 * Reads the persisted status from any context, with no service instance needed. It returns
	 * UNKNOWN when nothing has been stored yet. It must use the same preferences name and key as
	 * saveStatus.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences("com.ixlerel.dev15933.app111694.Audioplayer_1578922954_074cab1c28_1c72dd7942.PlaylistManager", Context.MODE_PRIVATE);
		if((prefs!=null) && (prefs.contains("STATUS")))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev15933.app111694.Audioplayer_1578922954_074cab1c28_1c72dd7942.PlaylistManager", Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor!=null) {
				editor.putString(key, value.name());
				// commit writes synchronously on the worker thread, so the status is stored before
				// the broadcast that follows it.
				editor.commit();
			}
		}
	}

	/**
	 * Saves the passed status and writes it to preferences.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	static Intent buildLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1578922954_074cab1c28_1c72dd7942_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 makes the load accept a saved playlist of any age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}

	/**
	 * These helpers read the persisted status, not the field, so they report the last setStatus of
	 * any service instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx ) {
		PlaylistStatus status = readStatus(ctx);
		return
			status == PlaylistStatus.LOADING ||
			status == PlaylistStatus.EXPANDING;
	}
	
	static public String getActionPrefix() {
		return ACTION_BASE;
	}

	static boolean isExpanding(ContextWrapper ctx) {
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return
			status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING;
	}
}
