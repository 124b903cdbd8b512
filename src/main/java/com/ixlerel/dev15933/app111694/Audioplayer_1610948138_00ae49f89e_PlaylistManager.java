/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each step's outcome is kept in the status field and under the "STATUS" key of a private
 * SharedPreferences file, so other components can poll it through readStatus and the is...
 * helpers. A load reads a file through Playlist.PlaylistLoader. An expand rebuilds the static
 * currentPlaylist with tracks from four string-array resources. A save writes a playlist back to a
 * file. Results leave as local broadcasts carrying the filename, playlist id or status name, while
 * CANCEL is acted on in onStartCommand on the main thread so it can reach a request already
 * running.
 */
package com.ixlerel.dev15933.app111694;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1610948138_00ae49f89e_PlaylistManager extends IntentService
{
	/**
	 * Preferences file that holds the single "STATUS" entry written by writeStatus.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev15933.app111694.Audioplayer_1610948138_00ae49f89e.PlaylistManager";

	/**
	 * Every action and broadcast name below starts with this prefix, so broadcast receivers must
	 * build their filters from it.
	 */
	public static String getActionPrefix()
	{
		return "com.ixlerel.dev15933.app111694.Audioplayer_1610948138_00ae49f89e.PlaylistManager.";
	}

	private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
	/**
	 * Sent through LocalBroadcastManager, so only receivers registered in this process get them.
	 */
	private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";

	/**
	 * The extra keys use a different prefix than getActionPrefix, so intents must be filled using
	 * these constants rather than built from the prefix.
	 */
	private static final String EXTRA_FILENAME = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID =  "com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =  "com.ixlerel.dev15933.app111694.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =  "com.ixlerel.dev15933.app111694.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =  "com.ixlerel.dev15933.app111694.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Static so it outlives each service instance, which IntentService destroys once its queue is
	 * empty; a successful load or expand replaces it, and ACTION_SAVE writes it out.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Set on the main thread by onStartCommand and read on the worker thread, hence volatile; it
	 * is never cleared, so later load and expand requests handled by the same instance end as
	 * cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Volatile so onStartCommand and onDestroy, on the main thread, see the loader or expander the
	 * worker is using; playlistLoader is also reused for saving.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private android.support.v4.content.LocalBroadcastManager broadcaster;

	public Audioplayer_1610948138_00ae49f89e_PlaylistManager()
	{
		super("Audioplayer_1610948138_00ae49f89e_PlaylistManager");
	}

	/**
	 * A max age of 0 makes loadPlaylist skip the freshness check; intents lacking this extra get
	 * one day instead (see onHandleIntent).
	 */
	static Intent createLoadIntent(final Context context, final String filename)
	{
		Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1610948138_00ae49f89e_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}

	/**
	 * Returns a playlist only when the loader ends neither cancelled nor failed and the file is
	 * young enough. Otherwise it returns null with status set to STALE, NOT_FOUND or
	 * ERROR_LOADING, or left as LOADING when the loader was cancelled.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis)
	{
		Playlist playlist = null;
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null)
			try
			{
				// Taken before loading, so the time spent reading the file does not count toward
				// its age.
				final long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed())
				{
					final long age = now - playlistLoader.timestamp;
					// Example: with maxAgeMillis of one day (86,400,000) and a file stamped
					// 90,000,000 ms before now, age exceeds the limit and the result is STALE with
					// null; a timestamp in the future gives a negative age and is also stale.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
					{
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}

					playlist = playlistLoader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService hears of the playlist before onHandleIntent stores it in
					// currentPlaylist and broadcasts it.
					AudioService.onPlaylistLoaded(playlist);
				}
				else if (playlistLoader.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}

		return playlist;
	}

	/**
	 * commit() writes synchronously, so a readStatus call made right after this returns sees the
	 * new value.
	 */
	private void setStatus(final PlaylistStatus newStatus)
	{
		status = newStatus;
		writeStatus("STATUS", status);
	}

	private void writeStatus(final String key, final PlaylistStatus value)
	{
		SharedPreferences preferences = null;
		if ((preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)) != null)
		{
			SharedPreferences.Editor editor = null;
			if ((editor = preferences.edit()) != null)
			{
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has been written yet; it reads the persisted value rather
	 * than any instance's field, so callers outside the service can use it.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = null;
		if ((preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)) != null && preferences.contains("STATUS"))
		{
			status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setCurrentPlaylist(final Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static boolean isExpanding(final ContextWrapper context)
	{
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context)
	{
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(final ContextWrapper context)
	{
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A loader is not flagged when status is SAVING, so a save still running is left alone;
		// any pending or running expander is cancelled.
		if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isLoading() || playlistLoader.isSaving()))
		{
			playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
		}

		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
		{
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action))
			{
				// Set before the filename check, so an empty or missing filename moves from
				// LOADING straight to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Falls back to one day when the extra is absent; createLoadIntent always supplies
				// 0.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if (filename != null && !"".equals(filename))
				{
					final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// A CANCEL arriving during loadPlaylist trips one of these checks, so neither
					// the loaded nor the not-loaded broadcast goes out, only an error with
					// CANCELLED_LOADING.
					if (!cancelled &&
						(playlistLoader == null || !playlistLoader.isCancelled()) &&
						(playlistExpander == null || !playlistExpander.isCancelled()))
					{
						if (playlist == null)
						{
							// Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so
							// receivers can tell why nothing loaded.
							final Intent notLoaded = new Intent();
							notLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				        	notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
				        	notLoaded.putExtra(EXTRA_STATUS, status.name());
				        	notLoaded.putExtra(EXTRA_FILENAME, filename);
				        	broadcaster.sendBroadcast(notLoaded);
						}
						else if (playlist != null)
						{
							final Intent loaded = new Intent();
							loaded.setAction(BROADCAST_PLAYLIST_LOADED);
				        	loaded.addCategory(Intent.CATEGORY_DEFAULT);
				        	// Stored before broadcasting so receivers calling getCurrentPlaylist
				        	// get the new playlist.
				        	currentPlaylist = playlist;
				        	loaded.putExtra(EXTRA_FILENAME, filename);
				        	loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				        	broadcaster.sendBroadcast(loaded);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				// Requires a playlist from an earlier load or setCurrentPlaylist; without one the
				// result is ERROR_EXPANDING with neither filename nor id in the broadcast.
				setStatus(PlaylistStatus.EXPANDING);
				String id = null;
				Playlist playlist = null;
				if (currentPlaylist != null)
				{
					id = currentPlaylist.id;
					// A missing extra leaves id 0, which getStringArray rejects with
					// Resources.NotFoundException, so callers must supply all four resource ids.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);

					final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)); 

					if (!cancelled)
					{
						if (currentPlaylist != null)
						{
							final Resources resources = getResources();
							if (resources != null)
							{
								// The new playlist keeps the current id, name, author, image,
								// description and category, and gains the tracks from the four
								// arrays.
								playlistExpander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
								if (playlistExpander != null)
								{
									final String[] files = resources.getStringArray(filesResId);
									final String[] titles = resources.getStringArray(titlesResId);
									final String[] descriptions = resources.getStringArray(descriptionsResId);
									final String[] trackTypes = resources.getStringArray(trackTypesResId);
									playlistExpander.author = currentPlaylist.author;
									playlistExpander.image = currentPlaylist.image;
									playlistExpander.description = currentPlaylist.description;
									playlistExpander.category = currentPlaylist.category;
									playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
						return;
					}

					// A CANCEL during build marks the expander cancelled, and this check stops the
					// result from being published.
					if (playlistExpander != null && playlistExpander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						// Receives the newly built playlist. currentPlaylist is only replaced
						// below.
						AudioService.onPlaylistExpanded(playlist);
						
						if (playlist != null)
						{
							final Intent loaded = new Intent();
							loaded.setAction(BROADCAST_PLAYLIST_EXPANDED);
				        	loaded.addCategory(Intent.CATEGORY_DEFAULT);
				        	currentPlaylist = playlist;
				        	loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				        	broadcaster.sendBroadcast(loaded);
						}
						
						// Saves to the filename given in the expand intent, after the expanded
						// broadcast has gone out.
						if (saveAfterExpanding)
						{
							savePlaylist(playlist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// Saves whatever currentPlaylist holds; a null playlist or empty filename ends in
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (playlistLoader != null)
					playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
				if (playlistExpander != null)
					playlistExpander.cancel();
				// super.onStartCommand still queues this CANCEL intent, and onHandleIntent ignores
				// it when it comes up.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Success returns early after the SAVED broadcast; a null playlist, an empty filename and an
	 * IOException all fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			// Replacing playlistLoader lets onStartCommand and onDestroy reach the saving loader
			// too.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader != null)
			{
				try
				{
					playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The status extra comes from the field, so callers set the status first; filename and id are
	 * added only when non-null.
	 */
	private void broadcastError(final String filename, final String loadedPlaylistId)
	{
		final Intent errorMsg = new Intent();
		errorMsg.setAction(BROADCAST_ERROR);
    	errorMsg.addCategory(Intent.CATEGORY_DEFAULT);
    	errorMsg.putExtra(EXTRA_STATUS, status.name());
    	if (filename != null)
    		errorMsg.putExtra(EXTRA_FILENAME, filename);
    	if (loadedPlaylistId != null)
    		errorMsg.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylistId);
    	broadcaster.sendBroadcast(errorMsg);
	}

	private void broadcastPlaylistSaved(final String filename)
	{
		final Intent saved = new Intent();
		saved.setAction(BROADCAST_PLAYLIST_SAVED);
    	saved.addCategory(Intent.CATEGORY_DEFAULT);
    	saved.putExtra(EXTRA_FILENAME, filename);
    	broadcaster.sendBroadcast(saved);
	}
}
