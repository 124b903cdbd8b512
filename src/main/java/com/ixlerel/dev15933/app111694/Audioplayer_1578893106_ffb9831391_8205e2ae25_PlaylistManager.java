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

/**
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each status is kept in a field and mirrored to shared preferences, so UI components can read it
 * through getStatus without a service instance. Results go out as local broadcasts.
 */
public class Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager extends IntentService {

    /**
     * This must end with a dot: action names are appended to it, and PREFS_NAME strips exactly one
     * trailing character. Extras use the separate EXTRA_PREFIX, so changing one prefix does not
     * rename the other.
     */
    private static final String ACTION_PREFIX =
            "com.ixlerel.dev15933.app111694.Audioplayer_1578893106_ffb9831391_8205e2ae25.PlaylistManager.";

    // prefix of the intent extras
    private static final String EXTRA_PREFIX =
            "com.ixlerel.dev15933.app111694.PlaylistManager.";

    // action to load a playlist from a file
    private static final String ACTION_LOAD =
            ACTION_PREFIX + "action.LOAD";

    // action to save the current playlist to a file
    private static final String ACTION_SAVE =
            ACTION_PREFIX + "action.SAVE";
    
    // action to expand a playlist based on a set of string array resources
    private static final String ACTION_EXPAND =
            ACTION_PREFIX + "action.EXPAND";
    
    // action to receive notifications that a playlist was loaded
    private static final String BROADCAST_PLAYLIST_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

    // action to receive notifications that a playlist was expanded
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    // action to receive notifications that a playlist was saved
    private static final String BROADCAST_PLAYLIST_SAVED =
            ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    
    // action to receive notifications that a playlist was not loaded
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = 
            ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    
    // action to receive notifications when an error occurred
    private static final String BROADCAST_ERROR =
            ACTION_PREFIX + "broadcast.ERROR";
    
    // action to cancel the current operation
    private static final String ACTION_CANCEL =
            ACTION_PREFIX + "action.CANCEL";

    // extra to specify the playlist file name
    private static final String EXTRA_PLAYLIST_FILENAME =
            EXTRA_PREFIX + "extra.FILENAME";

    // extra to specify the id of the loaded or expanded playlist
    private static final String EXTRA_PLAYLIST_ID =
            EXTRA_PREFIX + "extra.PLAYLIST_ID";

    // extra for the max age in milliseconds of a playlist file to be considered
    // an acceptable fresh source for loading
    private static final String EXTRA_PLAYLIST_MAX_AGE_MILLISECS =
            EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    // extra to specify the resource ID list of strings whose values are used as
    // file names when expanding a playlist
    private static final String EXTRA_PLAYLIST_EXPAND_FILES_RESOURCE_ID =
            EXTRA_PREFIX + "extra.FILES_RES_ID";

    // extra to specify the resource ID list of strings whose values are used as
    // track names when expanding a playlist
    private static final String EXTRA_PLAYLIST_EXPAND_TITLES_RESOURCE_ID =
            EXTRA_PREFIX + "extra.TITLES_RES_ID";

    // extra to specify the resource ID list of strings whose values are used as
    // track descriptions when expanding a playlist
    private static final String EXTRA_PLAYLIST_EXPAND_DESCRIPTIONS_RESOURCE_ID =
            EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";

    // extra to specify the resource ID list of strings whose values are used
    // as track types when expanding a playlist
    private static final String EXTRA_PLAYLIST_EXPAND_TYPES_RESOURCE_ID =
            EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    // extra to specify whether or not a playlist should be saved to its backing
    // file after it is expanded
    private static final String EXTRA_PLAYLIST_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    // extra to specify the operation status
    private static final String EXTRA_PLAYLIST_OPERATION_STATUS =
            EXTRA_PREFIX + "extra.STATUS";

    // the shared preferences file name
    private static final String PREFS_NAME = ACTION_PREFIX.substring(0,
            ACTION_PREFIX.length()-1);

    // key to store the status in the preferences
    private static final String PREF_STATUS = "STATUS";
    
    // latest loaded or expanded playlist instance
    private static Playlist lastPlaylist;
    
    // default max age of a playlist file when the load intent does not
    // specify one
    private static final long maxPlaylistAgeMillisecs = 86400000L;
    
    // current status of playlist management operations
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // local broadcast manager
    private LocalBroadcastManager broadcaster;
    
    // current playlist loader task
    private volatile Playlist.PlaylistLoader loader;

    // current playlist expander task
    private volatile Playlist.PlaylistExpander expander;
    
    // flag to track whether the running operations are cancelled
    private volatile boolean cancelled;
    
    /**
     * The name is passed to IntentService for its worker thread.
     */
    public Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager() {
        super(Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.class.getSimpleName());
    }
    
    /**
     * Creates an intent to load the specified playlist
     * @param ctx Context object to create the intent with
     * @param filename playlist file name to load
     * @return a fully formed, new intent that can be used to load a new
     * playlist
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, ctx,
                Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.class);
        intent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
        // A max age of 0 turns off the age check in loadPlaylist, so these intents accept a file
        // of any age. The one-day default applies only when the extra is absent.
        intent.putExtra(EXTRA_PLAYLIST_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads a playlist based on the specified parameters
     */
    private Playlist loadPlaylist(final String filename,
            final long maxAgeMillisecs) {
    	
    	// Returns null unless the file was read, passed the age check and became a playlist; only
    	// then is status FRESH. The loader is kept in a field so onStartCommand and onDestroy can
    	// cancel it.
    	Playlist result = null;
    	loader = new Playlist.PlaylistLoader();
        if (loader == null) {
        	return result;
        }
        
        // The current time is taken before reading the file, so the time spent loading does not
        // count toward the file's age.
        try {

        	// get current time
        	long now = System.currentTimeMillis();
        	
            // try to load the specified file
            loader.load(this, filename);
            
            // A failure is stored as ERROR_LOADING; on cancel no status is set here, and
            // onHandleIntent decides how to report it.
            if (loader.isCancelled()
                    || loader.isFailed()) {

                if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                // nothing was loaded
                return result;

            }
            
            // discard the file if it is older than the allowed maximum age
            long playlistAgeMillisecs = now - loader.timestamp;
            // A negative age means the file timestamp is in the future, and that is rejected too.
            // Example: max age 86400000 ms (one day), file written 25 hours ago, age 90000000 ms,
            // so STALE.
            if (maxAgeMillisecs > 0 && (playlistAgeMillisecs < 0
            		|| playlistAgeMillisecs > maxAgeMillisecs)) {
            	// bail
            	setStatus(PlaylistStatus.STALE);
            	return result;
            }
            
            // create the in-memory playlist from the loader instance
            result = loader.createPlaylist(this);
            
            // Status is FRESH before the audio service sees the playlist; the loaded broadcast is
            // sent later by onHandleIntent.
            setStatus(PlaylistStatus.FRESH);
            
            AudioService.onPlaylistLoaded(result);

        } catch (FileNotFoundException e) {
            // no playlist found for the specified filename
            setStatus(PlaylistStatus.NOT_FOUND);

        } catch (IOException e) {
        	// FileNotFoundException is a subclass of IOException, so its catch must stay first.
        	// Any other read error ends here as ERROR_LOADING with a null result.
        	e.printStackTrace();
        	setStatus(PlaylistStatus.ERROR_LOADING);
        }
        
        return result;
    }

    /**
     * Returns the {@link PlaylistStatus} status of the playlist management
     * service when it was last updated
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        // Reads the persisted value, not the field, so it works from any component.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            // Stored names must match PlaylistStatus constants: valueOf throws
            // IllegalArgumentException for a name that no longer exists.
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Returns the action prefix used by this service
     * @return the full receiver prefix as a string
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
    
    /**
     * Sets the last playlist instance cached by the manager.
     */
    static void setLastPlaylist(Playlist playlist) {
        // Static, so the playlist is shared by every service instance and caller in the process.
        // ACTION_EXPAND and ACTION_SAVE work on it.
        Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.lastPlaylist = playlist;
    }

    /**
     * Saves the supplied playlist instance to the named file
     * @param playlist the playlist instance to save
     * @param filename the name of the file to save the playlist to
     */
    private void savePlaylist(final Playlist playlist,
                              final String filename) {

        // An empty name is rejected like a null one. broadcastError leaves out the filename extra
        // when it is null.
        if (playlist == null
                || filename == null || "".equals(filename)) {
            // invalid input
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        
        // While status is SAVING, onDestroy leaves the loader alone, so the service stopping does
        // not cancel a save.
        setStatus(PlaylistStatus.SAVING);
        
        // create a loader around the playlist to save it
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }

        try {

            // save the playlist
            loader.save(this, filename);

            // SAVED is stored before the broadcast, so a receiver calling getStatus sees the final
            // state.
            setStatus(PlaylistStatus.SAVED);

            broadcastPlaylistSaved(filename);

        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Sets the process status and saves it in the shared preferences for
     * access by the app's UI classes
     * @param status the process status to store in the manager
     */
    private void setStatus(final PlaylistStatus status) {
        // The field feeds broadcastError and onDestroy within this instance; the preference copy
        // is what other components read.
        this.status = status;
        saveStatusToPrefs(PREF_STATUS, status);
    }

    /**
     * Broadcasts a message notifying other components in the app that a
     * playlist was saved
     * @param filename the filename of the saved playlist file
     */
    private void broadcastPlaylistSaved(final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
        // Local broadcasts reach only receivers registered in this app's process.
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Saves the status of the playlist management operations to the shared
     * prefs area, so that it can be read by other components of the app
     * @param pref the preference key to store the status under
     * @param status the current status of playlist management to store
     */
    private void saveStatusToPrefs(final String pref,
            final PlaylistStatus status) {

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);

        if (prefs == null) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }

        editor.putString(pref, status.name());
        // commit() writes synchronously, so the status is stored before any broadcast that
        // follows. Its boolean result is not checked.
        editor.commit();
    }

    /**
     * Broadcasts a generic error message notifying other components in the app
     * that playlist management failed
     * @param filename the filename of the playlist file, if any
     * @param playlistId the id of the playlist, if any
     */
    private void broadcastError(final String filename,
                                final String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports the current status field, so callers set the status before calling this.
        broadcastIntent.putExtra(EXTRA_PLAYLIST_OPERATION_STATUS,
                status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Returns a reference to the last playlist instance managed by this
     * service
     * @return the last, cached playlist instance known by the manager
     */
    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    /**
     * Returns whether or not the last stored status is expanding a playlist
     * @param ctx the context wrapper used to read the stored status
     * @return whether or not the playlist manager has a pending process to
     * expand a playlist
     */
    static boolean isExpanding(ContextWrapper ctx) {
        // These helpers read the persisted status, so they reflect the last value any service
        // instance stored.
        return (getStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns whether or not the last stored status is loading or expanding
     * a playlist
     * @param ctx the context wrapper used to read the stored status
     * @return whether or not the playlist manager has a pending process to
     * expand or load a playlist
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus expandingStatus = getStatus(ctx);
        return (expandingStatus == PlaylistStatus.LOADING
                || expandingStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns whether or not the last stored status is saving or expanding
     * a playlist
     * @param ctx the context wrapper used to read the stored status
     * @return whether or not the playlist manager has a pending process to
     * expand or save a playlist
     */
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus expandingStatus = getStatus(ctx);
        return (expandingStatus == PlaylistStatus.SAVING
                || expandingStatus == PlaylistStatus.EXPANDING);
    }


    @Override
    public void onCreate() {
        // onCreate runs before any intent reaches onHandleIntent, so broadcaster is set before the
        // first broadcast.
        super.onCreate();

        // initialize the broadcaster
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // stop the current loader task as well
        if (status != PlaylistStatus.SAVING
                && loader != null && (loader.isRunning() || loader.isPending())) {
            // Sets the state directly, the same way onStartCommand cancels a loader.
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // stop the current expander task as well
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        
        if (ACTION_LOAD.equals(action)) {
            
            // LOADING is stored before the input is checked, so an invalid request still passes
            // through LOADING before ERROR_LOADING.
            setStatus(PlaylistStatus.LOADING);
            
        	// default to one day max age
        	long maxDiff = 
        			intent.getLongExtra(EXTRA_PLAYLIST_MAX_AGE_MILLISECS,
        					maxPlaylistAgeMillisecs);

        	String filename = intent.getStringExtra(
        			EXTRA_PLAYLIST_FILENAME);

        	// An empty name is treated like a missing one.
        	if (filename == null || "".equals(filename)) {
        		// invalid input
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
        		return;
        	}
            
            // load the playlist; files older than the given maximum age are
            // rejected
            Playlist loaded = loadPlaylist(filename, maxDiff);
            
            // Cancellation wins over a loaded result. The cancelled flag is never reset, so once
            // set, every later load and expand handled by this instance is reported as cancelled.
            if (cancelled || (loader != null && loader.isCancelled())
            		|| (expander != null && expander.isCancelled())) {
                // discard this operation
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                // notify the outside world
                broadcastError(filename, null);
                
            } else if (loaded != null) {

            	if (loaded != null) {
            		// notify the outside world
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Cached before broadcasting, so a receiver calling getLastPlaylist gets this
                    // playlist.
                    lastPlaylist = loaded;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME,
                            filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                            loaded.id);
                    broadcaster.sendBroadcast(broadcastIntent);
            	}
            	
            } else {
            	// notify the outside world
                Intent broadcastIntent = new Intent();
                // The status extra tells why: STALE, NOT_FOUND or ERROR_LOADING.
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_PLAYLIST_OPERATION_STATUS,
                        status.name());
                broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME,
                        filename);
                broadcaster.sendBroadcast(broadcastIntent);
            }
            
        } else if (ACTION_EXPAND.equals(action)) {

            setStatus(PlaylistStatus.EXPANDING);

            // the broadcast intent, if any
            Intent broadcastIntent = null;

            // reset to start
            Playlist result = null;
            
            // Expands the playlist cached by the last load, expansion or setLastPlaylist; without
            // one there is nothing to expand.
            Playlist playlist = lastPlaylist;
            if (playlist == null) {
            	// no playlist to expand
            	setStatus(PlaylistStatus.ERROR_EXPANDING);
            	broadcastError(null, null);
            	return;
            }
            
            // The id is captured now, so the cancel and error broadcasts below carry the source
            // playlist's id.
            final String playlistId = playlist.id;
            
            // load parameters
            final int filesResId = intent
                    .getIntExtra(EXTRA_PLAYLIST_EXPAND_FILES_RESOURCE_ID, 0);
            final int titlesResId = intent
                    .getIntExtra(EXTRA_PLAYLIST_EXPAND_TITLES_RESOURCE_ID, 0);
            final int descriptionsResId = intent.getIntExtra(
                    EXTRA_PLAYLIST_EXPAND_DESCRIPTIONS_RESOURCE_ID, 0);
            final int typesResId = intent
                    .getIntExtra(EXTRA_PLAYLIST_EXPAND_TYPES_RESOURCE_ID, 0);
            // whether or not to save the playlist after expanding it
            final String saveToFile = intent.getStringExtra(
                    EXTRA_PLAYLIST_FILENAME);
            // A null file name passes this test; savePlaylist then records ERROR_SAVING and
            // broadcasts an error.
            final boolean saveAfterExpand = !"".equals(saveToFile) ? intent
                    .getBooleanExtra(EXTRA_PLAYLIST_SAVE_AFTER_EXPANDING, false) : false;
            
            // expand the playlist
            if (cancelled) {
            
                // requested cancellation; do not create a new playlist
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                // notify the receivers about the cancellation
                broadcastError(null, playlist.id);
                return;
                
            } else if (playlist != null) {
                
                Resources resources = getResources();
                if (resources != null) {
                
	                // Kept in a field so onStartCommand and onDestroy can cancel it while expand
	                // runs. Only id and name go to the constructor; the other details are copied
	                // below.
	                expander = new Playlist.PlaylistExpander(
	                		playlist.id, playlist.name);
	                if (expander != null) {
	
	                    // All four resource ids are required: a missing extra gives id 0,
	                    // getStringArray throws Resources.NotFoundException for it, and that is
	                    // not caught here.
	                    String[] files = resources
                                .getStringArray(filesResId);
	                    String[] titles = resources
                                .getStringArray(titlesResId);
	                    String[] descriptions = resources
                                .getStringArray(descriptionsResId);
	                    String[] types = resources.getStringArray(typesResId);
	                    // copy the playlist details to the expander
	                    expander.title = playlist.title;
	                    expander.annotation = playlist.annotation;
	                    expander.creator =
	                    		playlist.creator;
	                    expander.image = playlist.image;
	                    expander.path = playlist.folder;
	
	                    result = expander
	                            .expand(files, titles, descriptions, types)
	                            .getPlaylist();
	
	                } // else expander was null, default to null
                } // else an error occurred, default to null
            }

            // Cancellation during expansion discards any result, and lastPlaylist keeps the
            // unexpanded playlist.
            if (expander != null && expander.isCancelled()) {
                // requested cancellation; do not return a new playlist;
                // inform the outside world about the cancellation
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                
            } else if (result != null) {

                setStatus(PlaylistStatus.EXPANDED);

                // hand the expanded playlist to the audio service
                AudioService.onPlaylistExpanded(result);
                
                // success - notify the outside world
                if (result != null) {
                    broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Later expand and save requests now work on the expanded playlist.
                    lastPlaylist = result;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                            result.id);
                    broadcaster.sendBroadcast(broadcastIntent);
                }
                
                if (saveAfterExpand) {
                    // The save runs after the expanded broadcast, so status moves on from EXPANDED
                    // to SAVING, then SAVED or ERROR_SAVING.
                    savePlaylist(result, saveToFile);
                }

            } else {
            	// nothing was expanded
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }

        } else if (ACTION_CANCEL.equals(action)) {
            // cancellation is handled in onStartCommand

        } else if (ACTION_SAVE.equals(action)) {

            // With no cached playlist, savePlaylist records ERROR_SAVING and broadcasts an error.
            setStatus(PlaylistStatus.SAVING);
            
            savePlaylist(lastPlaylist, intent.getStringExtra(
                	EXTRA_PLAYLIST_FILENAME));
        }
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags,
    		final int startId) {

        // onStartCommand runs on the main thread before the intent is queued, so a cancel takes
        // effect while the worker is busy instead of waiting behind it. This is why the shared
        // fields are volatile.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // flag the cancellation so that the queued operations see it
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf() ends the service, which runs onDestroy and its cancellation of loader and
            // expander.
            stopSelf();
        }

        // The cancel intent is still queued; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
