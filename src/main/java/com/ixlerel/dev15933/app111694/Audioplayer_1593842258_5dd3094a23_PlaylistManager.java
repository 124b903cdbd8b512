/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each outcome goes out as a local broadcast, and progress is kept as a status name in shared
 * preferences. Loading goes through loadPlaylist and a Playlist.PlaylistLoader, which can reject a
 * file older than a maximum age. Expanding builds a larger playlist from four string-array
 * resources, and saving writes a playlist to a file; both start from the static currentPlaylist,
 * which a successful load or expand replaces. Cancel intents are caught on the main thread in
 * onStartCommand, which sets flags that the worker checks between steps.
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

public class Audioplayer_1593842258_5dd3094a23_PlaylistManager extends IntentService {
	/**
	 * Volatile because the worker thread writes it and onDestroy reads it on the main thread. It
	 * holds the same value setStatus persists, and it is what broadcasts put in EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The loader of the current load or save. onStartCommand and onDestroy set its state to
	 * CANCELLED from the main thread while the worker may still be using it.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a cancel intent and never cleared in this class, so any later load or expand handled
	 * by the same instance also ends as cancelled.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Static, so it outlives a single service instance and is shared through getCurrentPlaylist
	 * and setCurrentPlaylist without any locking. Expand and save read it as their input.
	 */
	private static Playlist currentPlaylist;	
	
	
	public Audioplayer_1593842258_5dd3094a23_PlaylistManager() {
		super("Audioplayer_1593842258_5dd3094a23_PlaylistManager");
	}

	/**
	 * The zero max age turns the check off because loadPlaylist compares the age only when
	 * maxAgeMillis is positive. An intent built without this extra gets 86400000 ms, which is one
	 * day.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1593842258_5dd3094a23_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);			// without checking if playlist is stale
		return intent;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Broadcasts sent from onHandleIntent depend on this, and Android calls onCreate before
		// any intent is delivered.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = null;
		
		if (intent!= null) {
			action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander !=null) {
					expander.cancel();
				}
				// Stopping the service leads to onDestroy, which also cancels any pending or
				// running loader or expander.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

    @Override
	protected void onHandleIntent(Intent intent) {
    	Resources res;
    	String filename, expandedFilename;
    	long maxAgeMillis;
    	Playlist baseList, expandedList;
    	
		if (intent != null) {
			String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, the default is one day, 24 × 3600 × 1000 = 86400000 ms.
				maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				
				// Checked after loading because a cancel can arrive on the main thread while
				// loadPlaylist runs. && binds tighter than ||, so this reads: cancelled, or a
				// non-null loader that is cancelled, or a non-null expander that is cancelled. The
				// expander may be one left over from an earlier expand.
				if (cancelled || (loader != null) && loader.isCancelled() || (expander != null) && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				if (playlist != null) {
					if (playlist != null) {
					    Intent broadcast = new Intent();
					    broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
					    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					    // currentPlaylist is replaced before the broadcast goes out, so receivers
					    // that call getCurrentPlaylist see the new list.
					    currentPlaylist = playlist;
					    broadcast.putExtra(EXTRA_FILENAME, filename);
					    broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					    broadcastManager.sendBroadcast(broadcast);
					}
				} else {
				    Intent broadcast = new Intent();
				    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				    // The status name tells receivers why nothing loaded, such as STALE, NOT_FOUND
				    // or ERROR_LOADING.
				    broadcast.putExtra(EXTRA_STATUS, status.name());
				    broadcast.putExtra(EXTRA_FILENAME, filename);
				    broadcastManager.sendBroadcast(broadcast);
				}				
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expanding always starts from the playlist left by the last load, expand or
				// setCurrentPlaylist.
				baseList = currentPlaylist;
				expandedList = null;
				
				if (baseList == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				// Missing resource ids default to 0 and are passed straight to getStringArray.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				expandedFilename = intent.getStringExtra(EXTRA_FILENAME);
				
				// If the filename extra is absent, expandedFilename is null and "".equals(null) is
				// false, so this test passes. savePlaylist then rejects the null name and reports
				// ERROR_SAVING.
				boolean saveWhenExpanded = (! "".equals(expandedFilename))							// not empty?
						                   && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);    // true?
				
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, baseList.id);
					return;
				} else {
					res = getResources();

					if (res != null) {
						expander = new Playlist.PlaylistExpander(baseList.id, baseList.title);

						if (expander != null) {
							String[] filesResamount = res.getStringArray(filesResId);
							String[] titlesResamount = res.getStringArray(titlesResId);
							String[] descriptionsResamount = res.getStringArray(descriptionsResId);
							String[] trackTypesResamount = res.getStringArray(trackTypesResId);

							// Copies the base list's metadata so the expanded list keeps the same
							// creator, annotation, info and image; id and title were passed to the
							// constructor.
							expander.creator = baseList.creator;
							expander.annotation = baseList.annotation;
							expander.info = baseList.info;
							expander.image = baseList.image;

							expandedList = expander.expand(filesResamount, titlesResamount, descriptionsResamount, trackTypesResamount).toPlaylist();
						}
					}
				}

				// onStartCommand can cancel the expander while expand runs on this thread, so the
				// result is dropped if that happened.
				if (expander != null && expander.isCancelled()) {	// cancelled during expanding
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, baseList.id);
					return;
				}
				
				if (expandedList != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the expanded list.
					AudioService.onPlaylistExpanded(expandedList);

					if (expandedList != null) {
					    Intent broadcast = new Intent();
					    broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
					    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					    currentPlaylist = expandedList;
					    broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedList.id);
					    broadcastManager.sendBroadcast(broadcast);
					}					

					// Saving happens after the EXPANDED broadcast, so the status then moves on to
					// SAVING and ends as SAVED or ERROR_SAVING.
					if (saveWhenExpanded) {
						savePlaylist(expandedList, expandedFilename);
					}
				
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, baseList.id);
				}
				
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// savePlaylist sets SAVING again and, on bad input or an IOException, sets
				// ERROR_SAVING and broadcasts an error.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
				
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation has already been handled in onStartCommand
			}
		}
	}
    
    /**
     * Returns null when the playlist is stale, missing, unreadable, cancelled or failed, and
     * status records which. If the loader is cancelled, status stays LOADING. Example:
     * with maxAgeMillis 86400000 and a timestamp 25 h old, the age is 90000000, so the result is
     * STALE. A timestamp in the future gives a negative age and also counts as stale.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    	Playlist playlist = null;
    	loader = new Playlist.PlaylistLoader();
    	
    	if (loader != null) {
    		try {
    			// The time is read before open, so time spent opening the file is not counted in
    			// the age.
    			long now = System.currentTimeMillis();
    			loader.open(this, filename);
    			
        		if ((! loader.isCancelled()) && (! loader.hasFailed())) {
        			long ageMillis = now - loader.timestamp;
        			if (maxAgeMillis > 0) {
	        			if ((ageMillis < 0) || ageMillis > maxAgeMillis) {
	        				setStatus(PlaylistStatus.STALE);
	        				return playlist;
	        			}
        			}
            		// The file is read only after the age check passes. AudioService gets the
            		// playlist here, before onHandleIntent sends the loaded broadcast.
            		playlist = loader.read(this);
            		setStatus(PlaylistStatus.FRESH);
            		AudioService.onPlaylistLoaded(playlist);
        		} else if (loader.hasFailed()) {
        			setStatus(PlaylistStatus.ERROR_LOADING);
        		}
        		
    		} catch (FileNotFoundException e) {
    			// FileNotFoundException extends IOException, so this catch has to come first for
    			// NOT_FOUND to be reported apart from other read errors.
    			setStatus(PlaylistStatus.NOT_FOUND);
    		} catch (IOException e) {
    			e.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}
    	}
    	
    	return playlist;
    }
    
    /**
     * Keeps the field and the stored value in step, so readStatus works from any ContextWrapper,
     * even with no service instance.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	writeStatus(KEY_STATUS, status);
    }

    /**
     * Reads the stored status, not the field, so callers outside the service can use it.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
    	return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }
    
    static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

    static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
    
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus s = readStatus(contextWrapper);
    	// For example, a stored SAVING gives false here but true from isSavingOrExpanding.
    	return (s == PlaylistStatus.LOADING) || (s == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus s = readStatus(contextWrapper);
    	return (s == PlaylistStatus.SAVING) || (s == PlaylistStatus.EXPANDING);
    }
    
    private void writeStatus(String key, PlaylistStatus status) {
    	SharedPreferences sharedPreferences =
    			getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

    	if (sharedPreferences != null) {
    		SharedPreferences.Editor editor = sharedPreferences.edit();
    		if (editor != null) {
    			editor.putString(key, status.name());
    			// commit writes synchronously on the worker thread, so the new status is stored
    			// before the next step runs.
    			editor.commit();
    		}
    	}
    }
    
    /**
     * Returns UNKNOWN when nothing has been stored yet. PlaylistStatus.valueOf throws
     * IllegalArgumentException if the stored name matches no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	final SharedPreferences sharedPreferences = 
    			contextWrapper.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

    	if (sharedPreferences != null) {
    		if (sharedPreferences.contains(KEY_STATUS)) {
    			String statusName = sharedPreferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
    			status = PlaylistStatus.valueOf(statusName);
    		}
    	}
    	
    	return status;
    }
    
    /**
     * Writes through a new loader that replaces the loader field. Because the status is SAVING at
     * that point, onDestroy leaves that loader alone.
     */
    private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && (! "".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			
			if (loader == null) {
				return;
			}

			try {
				loader.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				// Returning here skips the error path below, which is reached only on invalid
				// input or an IOException.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
    }

    private void broadcastPlaylistSaved(String filename) {
	    Intent broadcast = new Intent();
	    broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
	    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	    broadcast.putExtra(EXTRA_FILENAME, filename);
	    broadcastManager.sendBroadcast(broadcast);
    }
    
    private void broadcastError(String filename, String playlistId) {
	    Intent broadcast = new Intent();
	    broadcast.setAction(BROADCAST_ERROR);
	    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	    // Reports the status as it stands when the method is called. The filename and playlist id
	    // are added only when not null.
	    broadcast.putExtra(EXTRA_STATUS, status.name());
	    
	    if (filename != null) {
	    	broadcast.putExtra(EXTRA_FILENAME, filename);
	    }
	    
	    if (playlistId != null) {
	    	broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	    }
	    
	    broadcastManager.sendBroadcast(broadcast);	
    }
    
    @Override
    public void onDestroy() {
    	// Cancel loading in background thread on service destruction
    	if (status != PlaylistStatus.SAVING) {
    		if (loader != null && (loader.isPending() || loader.isRunning())) {
    			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    		}
    	}
    	
    	if (expander != null && (expander.isPending() || expander.isRunning())) {
    		expander.cancel();
    	}
    	
    	super.onDestroy();
    }
    

    
    /**
     * Prefix for action names, broadcast names and the preferences file. Extras use extrasPrefix
     * instead, which lacks the Audioplayer segment.
     */
    private static final String packagePrefix = "com.ixlerel.dev15933.app111694" + ".Audioplayer_1593842258_5dd3094a23.PlaylistManager";

    private static final String extrasPrefix = "com.ixlerel.dev15933.app111694" + ".PlaylistManager";

    public static String getPackagePrefix() {
		// Adds the trailing dot so callers can append a suffix directly.
		return packagePrefix + ".";
	}

    
	private static final String ACTION_LOAD = packagePrefix + ".action.LOAD";
	private static final String ACTION_EXPAND = packagePrefix + ".action.EXPAND";
	private static final String ACTION_SAVE = packagePrefix + ".action.SAVE";
	private static final String ACTION_CANCEL = packagePrefix + ".action.CANCEL";
	/**
	 * The status is stored in a private preferences file named after packagePrefix.
	 */
	public static final String SHARED_PREFS_NAME = packagePrefix;
	public static final String KEY_STATUS = "STATUS";
	public static final String EXTRA_FILENAME = extrasPrefix + ".extra" + ".FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = extrasPrefix + ".extra" + ".MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = extrasPrefix + ".extra" + ".FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = extrasPrefix + ".extra" + ".TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = extrasPrefix + ".extra" + ".DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = extrasPrefix + ".extra" + ".TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = extrasPrefix + ".extra" + ".SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = extrasPrefix + ".extra" + ".PLAYLIST_ID";
	public static final String EXTRA_STATUS = extrasPrefix + ".extra" + ".STATUS";
	public static final String BROADCAST_PLAYLIST_LOADED = packagePrefix + ".broadcast" + ".PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = packagePrefix + ".broadcast" + ".PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = packagePrefix + ".broadcast" + ".PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = packagePrefix + ".broadcast" + ".PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = packagePrefix + ".broadcast" + ".ERROR";
}
