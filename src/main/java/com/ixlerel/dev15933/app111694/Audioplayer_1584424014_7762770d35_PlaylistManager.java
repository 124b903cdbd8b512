/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * It reports each outcome by local broadcast and by a status string kept in private
 * SharedPreferences, so static helpers such as getStatus can read it from any context. A load
 * reads a file through a PlaylistLoader, rejects it as stale when it is older than a max age, and
 * otherwise stores it as the static current playlist. Expand builds a larger playlist from four
 * string-array resources and may then save it, while save writes the current playlist. Cancel
 * requests skip the queue in onStartCommand, which sets a flag and cancels the active loader or
 * expander.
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

public class Audioplayer_1584424014_7762770d35_PlaylistManager extends IntentService {
	
	/**
	 * Static, so the loaded or expanded playlist outlives any one service instance and is what
	 * ACTION_SAVE and ACTION_EXPAND work on; it is assigned only in setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because status, expander and loader are written on the worker thread in
	 * onHandleIntent and read on the main thread in onStartCommand and onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;
	
	/**
	 * Set only by a cancel request and never reset, so once it is set every later load or expand
	 * handled by this instance reports as cancelled.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcaster;

	/**
	 * Builds an explicit load request with a max age of 0, which turns off the staleness check in
	 * loadPlaylist; a request without the extra gets the one-day default instead.
	 */
	static Intent createLoadIntent(final Context context, final String filename) 
	{
		Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1584424014_7762770d35_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0); // always load if stored locally
		return i;
	}

	/**
	 * Reads the file and turns it into a Playlist, returning null when the read is stale, missing,
	 * failed or cancelled. Each outcome except cancellation sets its own status, so a cancelled
	 * read leaves LOADING in place for onHandleIntent to resolve.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge)
	{
		loader = new Playlist.PlaylistLoader();
		
		if (loader == null) {
			return null;
		}
		
		Playlist playlist = null;
		
		try {
			// Taken before the read, so the age is measured from the start of the request rather
			// than from after a slow read.
			final long now = System.currentTimeMillis();
			loader.readFile(this, filename);
			
			if (!loader.isCancelled() && !loader.isFailed()) {
				final long age = now - loader.timestamp;
				
				// A maxAge of zero or less accepts any age; otherwise an age below zero (timestamp
				// in the future) or above the limit counts as stale. Example: maxAge 86400000 and
				// age 90000000 gives STALE and a null result.
				if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = loader.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// The audio service is told before onHandleIntent sends the LOADED broadcast.
					AudioService.playlistLoaded(playlist);
				}
			} else if (loader.isFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}
	
	/**
	 * Reads the status stored by setStatus, so callers outside the service can check progress, and
	 * returns UNKNOWN when nothing is stored. valueOf throws IllegalArgumentException if the
	 * stored text is not a constant name.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) 
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		if ((settings != null) && settings.contains("STATUS")) {
			status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static Playlist getCurrentPlaylist() 
	{
		return currentPlaylist;
	}

	public static String getActionPrefix() 
	{
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(final Playlist playlist) 
	{
		currentPlaylist = playlist;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	
	/**
	 * Cancels work that is still active when the service stops, for example after stopSelf in
	 * onStartCommand. The loader is left alone while saving, because savePlaylist reuses the
	 * loader field to write.
	 */
	@Override
	public void onDestroy() 
	{
		if ((status != PlaylistStatus.SAVING) && (loader != null)) {
			if (loader.isStarted() || loader.isRunning()) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if ((expander != null)) {
			if (expander.isStarted() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	
	/**
	 * Constructor.
	 */
	public Audioplayer_1584424014_7762770d35_PlaylistManager() 
	{
		super("Audioplayer_1584424014_7762770d35_PlaylistManager");
	}


	/**
	 * Handles one queued request on the worker thread. Requests run in arrival order, so an expand
	 * or save queued after a load sees the playlist that load stored. Every path sets a status
	 * before it broadcasts, because broadcastError and the NOT_LOADED intent copy the current
	 * status into the intent.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) 
	{
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default when the extra is absent: 1000*60*60*24 = 86,400,000 ms, one day.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);

				if ((filename != null) && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAge);

					// Cancellation is checked before the result, so a playlist read just before
					// the cancel arrived is still not broadcast as loaded.
					if (cancelled || 
							((loader != null) && loader.isCancelled()) || 
							((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							final Intent loadedIntent = new Intent();
	
							loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	
							setCurrentPlaylist(playlist);
							loadedIntent.putExtra(EXTRA_FILENAME, filename);
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	
							broadcaster.sendBroadcast(loadedIntent);
						}
					} else {
						// Reached for a stale, missing or failed file; the status set in
						// loadPlaylist goes into the intent so receivers can tell these cases
						// apart.
						final Intent notLoadedIntent = new Intent();

						notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);

						broadcaster.sendBroadcast(notLoadedIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Copied to a local so that a concurrent setCurrentPlaylist cannot swap the
				// playlist partway through the expansion.
				final Playlist pl = currentPlaylist;
				
				if (pl != null) {
					final String playlistId = pl.id;
					Playlist expandedPl = null;
					
					// Each resource id defaults to 0 when absent and names a string array that is
					// handed to the expander.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An absent filename gives null, which passes this test but is then rejected
					// by savePlaylist, so the request ends in ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pl.id);
						return;
					} else if (pl != null) {
						final Resources res = getResources();
						
						if (res != null) {
							expander = new Playlist.PlaylistExpander(pl.id, pl.title);
							
							if (expander != null) {
								final String files[] = res.getStringArray(filesResId);
								final String titles[] = res.getStringArray(titlesResId);
								final String descriptions[] = res.getStringArray(descriptionsResId);
								final String trackTypes[] = res.getStringArray(trackTypesResId);
								
								// Metadata is copied from the current playlist because the
								// expander is created with only its id and title.
								expander.author = pl.author;
								expander.genre = pl.genre;
								expander.album = pl.album;
								expander.imageUrl = pl.imageUrl;
								
								expandedPl = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// A cancel during addTracks or build takes precedence over a playlist that was
					// built.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPl != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.playlistExpanded(expandedPl);
						
						if (expandedPl != null) {
							final Intent expandedIntent = new Intent();
	
							expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	
							setCurrentPlaylist(expandedPl);
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPl.id);
	
							broadcaster.sendBroadcast(expandedIntent);
						}
						
						// Saving runs after the EXPANDED broadcast, so receivers get EXPANDED
						// first and then SAVED or an error.
						if (saveAfterExpanding) {
							savePlaylist(expandedPl, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever playlist the last load or expand stored; a null playlist or an
				// empty name ends in ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}


	/**
	 * Runs on the main thread before the request is queued, so a cancel takes effect while
	 * onHandleIntent is still busy instead of waiting behind it. The cancel intent is still passed
	 * to super and reaches onHandleIntent, which ignores it.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) 
	{
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf leads to onDestroy, which also cancels a loader or expander that is
				// still running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	/**
	 * commit blocks until the change is written, so the stored status is in place before any
	 * broadcast that follows.
	 */
	private void putStatus(final String key, final PlaylistStatus status) 
	{
		SharedPreferences settings = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Keeps two copies of the status in step: the in-memory one used in broadcasts and onDestroy,
	 * and the stored one read by the static helpers.
	 */
	private void setStatus(final PlaylistStatus status) 
	{
		this.status = status;
		putStatus("STATUS", status);
	}
	
	/**
	 * Convenience
	 */
	static boolean isExpanding(final ContextWrapper context) 
	{
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Convenience
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) 
	{
		final PlaylistStatus status = getStatus(context);
	
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	/**
	 * Convenience
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context) 
	{
		final PlaylistStatus status = getStatus(context);
	
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Writes pl through a PlaylistLoader that wraps it. A null playlist, a null or empty filename,
	 * or an IOException all fall through to ERROR_SAVING and an error broadcast that carries the
	 * filename.
	 */
	private void savePlaylist(final Playlist pl, final String filename) 
	{
		if ((pl != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(pl);

			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void broadcastPlaylistSaved(String filename) 
	{
		final Intent savedIntent = new Intent();

		savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(EXTRA_FILENAME, filename);

		broadcaster.sendBroadcast(savedIntent);
	}

	/**
	 * Receivers learn what failed from the status copied here, so callers must call setStatus
	 * first. The filename and playlist id are added only when they are non-null.
	 */
	private void broadcastError(final String filename, final String playlistId) 
	{
		final Intent errorIntent = new Intent();

		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(errorIntent);
	}

	/**
	 * Every action and broadcast name starts with this prefix. PREF_NAME drops its trailing dot,
	 * giving the same text ending in PlaylistManager.
	 */
	private static final String ACTION_PREFIX = "com.ixlerel.dev15933.app111694.Audioplayer_1584424014_7762770d35.PlaylistManager.";
	private static final String PREF_NAME = ACTION_PREFIX.substring(0, (ACTION_PREFIX.length() - 1));
	private static final String BROADCAST_ERROR = ACTION_PREFIX +"broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX +"broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX +"broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX +"broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX +"broadcast.PLAYLIST_SAVED";
	private static final String ACTION_EXPAND = ACTION_PREFIX +"action.EXPAND";
	private static final String ACTION_LOAD = ACTION_PREFIX +"action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX +"action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX +"action.CANCEL";
	/**
	 * Extra keys use this separate prefix, not ACTION_PREFIX, so senders and receivers must use
	 * these constants.
	 */
	private static final String EXTRA_PREFIX = "com.ixlerel.dev15933.app111694.PlaylistManager";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX +".extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX +".extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX +".extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX +".extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX +".extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX +".extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX +".extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX +".extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_PREFIX +".extra.STATUS";
}
