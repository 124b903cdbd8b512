/*
 * Runs playlist load, expand and save requests on the IntentService worker thread and reports each
 * outcome through local broadcasts. Each step records a PlaylistStatus in the status field and in
 * shared preferences, so other components can poll it through getStoredStatus and the isLoading,
 * isSaving and isExpanding helpers. A loaded or expanded playlist is kept in the static
 * currentPlaylist, and EXPAND and SAVE read that as their input, so they need a prior load or a
 * call to setCurrentPlaylist. A CANCEL intent is caught in onStartCommand on the main thread,
 * which sets volatile flags that the worker checks between steps.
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

public class Audioplayer_1578919492_6ba128ba15_cc6328d494_PlaylistManager extends IntentService
{
	// ==============================================================
	// properties
	// ==============================================================	

	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Created per EXPAND request; kept in a field so onStartCommand and onDestroy on the main
	 * thread can cancel it while the worker builds the playlist.
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Last value passed to setStatus; volatile because the worker writes it while onDestroy reads
	 * it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/** true if loading and expanding of playlist was cancelled */
	private volatile boolean cancelled;
	/**
	 * Set in onCreate; every send method uses it, so broadcasts work only after onCreate has run.
	 */
	private LocalBroadcastManager broadcastManager;
	// ==============================================================
	// methods
	// ==============================================================	
	
	private static Playlist currentPlaylist;	

	public static final String ACTION_LOAD = "com.ixlerel.dev15933.app111694.Audioplayer_1578919492_6ba128ba15_cc6328d494.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.ixlerel.dev15933.app111694.Audioplayer_1578919492_6ba128ba15_cc6328d494.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.ixlerel.dev15933.app111694.Audioplayer_1578919492_6ba128ba15_cc6328d494.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.ixlerel.dev15933.app111694.Audioplayer_1578919492_6ba128ba15_cc6328d494.PlaylistManager.action.CANCEL";		
	public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev15933.app111694.Audioplayer_1578919492_6ba128ba15_cc6328d494.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev15933.app111694.Audioplayer_1578919492_6ba128ba15_cc6328d494.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev15933.app111694.Audioplayer_1578919492_6ba128ba15_cc6328d494.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev15933.app111694.Audioplayer_1578919492_6ba128ba15_cc6328d494.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = "com.ixlerel.dev15933.app111694.Audioplayer_1578919492_6ba128ba15_cc6328d494.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Common prefix of every ACTION_ and BROADCAST_ string above, so a receiver can match all of
	 * them with one prefix test.
	 */
	public static String getActionPrefix()
	{
		return "com.ixlerel.dev15933.app111694.Audioplayer_1578919492_6ba128ba15_cc6328d494.PlaylistManager.";
	}
	
	public static final String EXTRA_FILENAME = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.MAX_AGE_MILLISECS";	
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.STATUS";
	public static final String PREFS_NAME = "com.ixlerel.dev15933.app111694.Audioplayer_1578919492_6ba128ba15_cc6328d494.PlaylistManager";	
	
	/**
	 * Key under which the status is stored as its enum name.
	 */
	public static final String PREFS_KEY_STATUS = "STATUS";
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.TRACK_TYPES_RES_ID";	
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
		
	/**
	 * Static, so the value is shared by every instance of the service and by any caller in the
	 * process.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	/**
	 * Reads the persisted status, so it can report a value left from an earlier run; EXPANDING
	 * counts as loading.
	 */
	static boolean isLoading(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStoredStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	/**
	 * EXPANDING counts as saving as well, since an expand can end in savePlaylist when
	 * SAVE_AFTER_EXPANDING is set.
	 */
	static boolean isSaving(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStoredStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return getStoredStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	// ==============================================================
	// constructors
	// ==============================================================
	
	public Audioplayer_1578919492_6ba128ba15_cc6328d494_PlaylistManager()
	{
		// name
		super("Audioplayer_1578919492_6ba128ba15_cc6328d494_PlaylistManager");
	}
	
	// ==============================================================
	// private methods
	// ==============================================================	
	
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1578919492_6ba128ba15_cc6328d494_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness test in loadPlaylist, so a load started with this
		// intent never ends as STALE.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns the playlist only on the FRESH path; every other path returns null and leaves the
	 * reason in status (STALE, NOT_FOUND or ERROR_LOADING), except cancellation, which sets
	 * nothing and is detected by the caller.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		
		loader = new Playlist.PlaylistLoader();
		
		Playlist playlist = null;
		
		if (loader != null)
		{
			try
			{
				long now = System.currentTimeMillis();
				loader.open(this, filename);

				// A loader that was cancelled but did not fail skips both branches and leaves the
				// status at LOADING.
				if (!loader.isCancelled() && !loader.hasFailed())
				{
					long lastModified = loader.timestamp; 
					long age = now - lastModified; 
					
					// Example: with maxAge 86400000 and a file written two days ago, age is
					// 172800000, above maxAge, so STALE; a timestamp in the future gives a
					// negative age and is also STALE.
					if (maxAge > 0L && (age < 0 || age > maxAge))
					{
						// playlist is too old
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// AudioService is told about the new playlist before onHandleIntent sends
						// the LOADED broadcast.
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
				else if (loader.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Returns UNKNOWN when the key was never written; a stored name that matches no constant makes
	 * valueOf throw.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			if (prefs.contains(PREFS_KEY_STATUS))
			{
				String name = prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(name);
			}
		}
		return status;
	}
	
	/**
	 * Keeps the field and the stored preference in step so in-process and polling readers see the
	 * same value.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		saveStatusPref(PREFS_KEY_STATUS, status);
	}
	
	private void saveStatusPref(String keyName, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor e = prefs.edit();
			if (e != null)
			{
				e.putString(keyName, status.name());
				// commit writes synchronously, so a status read through getStoredStatus right
				// after this call already sees the new value.
				e.commit();
			}
		}
		
	}

	private void sendPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(intent);		
	}

	/**
	 * Needs a non-null playlist and a non-empty filename; otherwise, or on an IOException from
	 * write, it falls through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null)
			{
				return;
			}
			
			try
			{
				loader.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				sendPlaylistSaved(filename);
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendError(filename, null);
	}

	// ==============================================================
	// Android overrides
	// ==============================================================

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
		{
			return;
		}
		// IntentService delivers intents here one at a time on its worker thread, so a LOAD,
		// EXPAND and SAVE queued together run in order, never in parallel.
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action))
		{
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// one day
			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			
			// The status has already been set to LOADING, so a missing filename moves it straight
			// on to ERROR_LOADING.
			if (filename == null || "".equals(filename))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				sendError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAge);
			// Cancellation wins over any result: even a playlist that was read is dropped and
			// reported as CANCELLED_LOADING.
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
			{
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				sendError(filename, null);
				return;
			}
			else
			{
				if (playlist != null)
				{
					sendPlaylist(BROADCAST_PLAYLIST_LOADED, playlist, filename);
				}
				else
				{
					// Receivers get the reason through EXTRA_STATUS, taken from the status that
					// loadPlaylist left.
					sendPlaylistNotLoaded(filename);
				}
				return;
			}
		}
		else if (ACTION_EXPAND.equals(action))
		{
			setStatus(PlaylistStatus.EXPANDING);
			
			// EXPAND works on whatever playlist the last load or setCurrentPlaylist stored;
			// without one it ends as ERROR_EXPANDING.
			Playlist playlist = currentPlaylist;
			if (playlist == null)
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendError(null, null);
				return;
			}
			final String playlistId = playlist.id;
			Playlist expanded = null;
			// These ids default to 0, so all four must be supplied for getStringArray to find the
			// arrays.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Example: EXTRA_FILENAME "" with SAVE_AFTER_EXPANDING true gives save false; a null
			// filename keeps the flag, and savePlaylist then rejects it.
			final boolean save = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			
			// Catches a CANCEL that arrived before this request started, before any resources are
			// read.
			if (cancelled)
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				sendError(null, playlist.id);
				return;
			}
			else 
			{
				Resources resources = getResources();
				if (resources != null)
				{

					expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
					
					if (expander != null)
					{
						String[] files = resources.getStringArray(filesResId);
						String[] titles = resources.getStringArray(titlesResId);
						String[] descriptions = resources.getStringArray(descriptionsResId);
						String[] types = resources.getStringArray(trackTypesResId);
						
						expander.artist = playlist.artist;
						expander.coverArt = playlist.coverArt;
						expander.album = playlist.album;
						expander.genre = playlist.genre;
						
						// The arrays are passed in the same order as their resource ids; the
						// metadata copied above is set before build.
						expanded = expander.addTracks(files, titles, descriptions, types).build();
					}
				}
			}
			// A cancel during building is checked before the result, so a built playlist is
			// dropped when the expander reports cancelled.
			if (expander != null && expander.isCancelled())
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				sendError(null, playlistId);
				return;
			}
			else if (expanded != null)
			{
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(expanded);
				// No filename is passed, so the EXPANDED broadcast carries only the playlist id;
				// sendPlaylist also makes the expanded playlist the current one.
				sendPlaylist(BROADCAST_PLAYLIST_EXPANDED, expanded, null);
								
				// Saving runs after the EXPANDED broadcast and moves the status on to SAVING, then
				// SAVED or ERROR_SAVING, with its own broadcast.
				if (save)
				{
					savePlaylist(expanded, filename);
				}
			}
			else
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendError(null, playlistId);
				return;
			}
		}
		else if (ACTION_SAVE.equals(action))
		{
			setStatus(PlaylistStatus.SAVING);
			Playlist playlist = currentPlaylist;
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playlist, filename);
		}
		else if (ACTION_CANCEL.equals(action))
		{
			// The cancel itself was already applied in onStartCommand; the queued intent only
			// needs to pass through.
			return;
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy()
	{

		// While the status is SAVING the loader is left alone, so a write in progress is not
		// marked cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
		{
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Runs on the main thread before the intent is queued, so a cancel takes effect while an
		// earlier request is still running on the worker.
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (loader != null)
				{
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; 
				}
				if (expander != null)
				{
					expander.cancel();
				}
				stopSelf();
			}
		}
		// Every intent, CANCEL included, is still handed to IntentService to be queued for
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void sendPlaylist(String action, Playlist playlist, String filename)
	{
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(action);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			// Broadcasts carry only the id, so receivers read the playlist itself through
			// getCurrentPlaylist.
			currentPlaylist = playlist;
			
			if (filename != null)
			{
				intent.putExtra(EXTRA_FILENAME, filename);
			}
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

			broadcastManager.sendBroadcast(intent);
		}
	}

	private void sendPlaylistNotLoaded(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(intent);
	}

	private void sendError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// The status name lets receivers tell a CANCELLED_ case from an ERROR_ case; filename and
		// id are added only when known.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(intent);
	}
	  
}
