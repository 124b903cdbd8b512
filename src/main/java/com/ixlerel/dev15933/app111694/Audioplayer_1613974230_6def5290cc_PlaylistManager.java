/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by intent action in onHandleIntent. Each step records a PlaylistStatus in the
 * status field and in shared preferences through setStatus, so the static readStatus helpers can
 * report progress without a service instance. Results go out as local broadcasts that carry the
 * filename, playlist id or status name, and a loaded or expanded playlist becomes the static
 * current playlist. A cancel intent is caught in onStartCommand on the main thread, which sets a
 * flag and marks any loader or expander cancelled before stopping the service.
 */
package com.ixlerel.dev15933.app111694;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev15933.app111694.Playlist.PlaylistExpander;
import com.ixlerel.dev15933.app111694.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1613974230_6def5290cc_PlaylistManager extends IntentService {	
    /**
     * Root of the action and broadcast names only; the EXTRA_ keys use a different literal root,
     * so receivers must use these constants rather than build keys from getPrefix.
     */
    private static final String prefix = "com.ixlerel.dev15933.app111694.Audioplayer_1613974230_6def5290cc.PlaylistManager.";
    
    public static final String ACTION_LOAD = prefix + "action.LOAD";
    public static final String ACTION_EXPAND = prefix + "action.EXPAND";
    public static final String ACTION_SAVE = prefix + "action.SAVE";
    public static final String ACTION_CANCEL = prefix + "action.CANCEL";
    
    public static final String EXTRA_FILENAME = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.STATUS";
    
    public static final String BROADCAST_PLAYLIST_LOADED = prefix + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = prefix + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = prefix + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = prefix + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = prefix + "broadcast.ERROR";

    /**
     * One day: 1000 × 60 × 60 × 24 = 86,400,000 ms, used when a load intent carries no max age
     * extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;
    
    /**
     * Preference key that setStatus writes and readStatus reads.
     */
    private static final String STATUS = "STATUS";
    
    private LocalBroadcastManager broadcastManager;
    
    /**
     * Volatile because onStartCommand and onDestroy read and cancel these tasks on the main thread
     * while onHandleIntent replaces them on the worker thread.
     */
    private volatile PlaylistLoader loadTask;
    private volatile PlaylistExpander expandTask;

    /**
     * Last status set by this instance; broadcastError and broadcastPlaylistNotLoaded copy its
     * name into EXTRA_STATUS, so the matching status must be set before they are called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static so it outlives a single request: load and expand store their results here, and expand
     * and save read from it.
     */
    private static Playlist currentPlaylist;

    /**
     * Set only by a cancel intent and never reset in this class, so after a cancel each later load
     * or expand handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled = false;
    
    public Audioplayer_1613974230_6def5290cc_PlaylistManager() {
        super(Audioplayer_1613974230_6def5290cc_PlaylistManager.class.getSimpleName());
    }

    /**
     * Creates an intent that makes this service load the playlist from the given file.
     */
    static Intent createLoadIntent(Context context, String path) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1613974230_6def5290cc_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, path);
        // A max age of 0 turns off the staleness check in loadPlaylist, so the saved playlist is
        // accepted however old it is.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }    
    
    /**
     * Reads the playlist through a new PlaylistLoader kept in loadTask, where a cancel can reach
     * it, and returns it only when the load succeeds and is not stale. A cancelled loader returns
     * null without changing the status; a failed load, a missing file or an I/O error returns null
     * with the matching error status. A fresh playlist is handed to AudioService before it is
     * returned.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        try {
            
            loadTask = new PlaylistLoader();
            
            if(loadTask == null) return null;
            
            // Load the playlist

            long loadStart = System.currentTimeMillis();

            loadTask.load(this, filename);
            
            if(loadTask.isCancelled()) {
                return null;
            }
            
            if(loadTask.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }

            
            long loadEnd = loadTask.timestamp;
            // Age is the start time minus the loader's timestamp: with maxAgeMillis 86,400,000, a
            // timestamp 90,000,000 ms before loadStart is stale, and a timestamp after loadStart
            // gives a negative age, which is also stale.
            long loadedMillisAgo = loadStart - loadEnd;

            // A stale playlist is never read from the loader; null is returned with status STALE,
            // so onHandleIntent broadcasts not loaded.
            if(maxAgeMillis > 0 && (loadedMillisAgo < 0 || loadedMillisAgo > maxAgeMillis)) {
                setStatus(PlaylistStatus.STALE);
            }
            else {
            
                playlist = loadTask.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
    
                
                AudioService.onPlaylistLoaded(playlist);
            
                
            }
            
        }
        catch(FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first for
            // NOT_FOUND to be reported instead of ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch(IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Reads the name last stored by writeStatus in the same preferences file, returning UNKNOWN
     * when the key is absent; a stored name matching no PlaylistStatus constant makes valueOf
     * throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        SharedPreferences playlistPreferences = 
                context.getSharedPreferences("com.ixlerel.dev15933.app111694.Audioplayer_1613974230_6def5290cc.PlaylistManager", 0);
        
        if(   playlistPreferences != null
           && playlistPreferences.contains(STATUS)
        ) {
            String statusName = playlistPreferences.getString(STATUS, PlaylistStatus.UNKNOWN.name());

            status = PlaylistStatus.valueOf(statusName);
        }
        
        return status;
    }

    public static String getPrefix() {
        return prefix;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1613974230_6def5290cc_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Writes the playlist to filename through a new PlaylistLoader kept in loadTask, ending in
     * SAVED and a saved broadcast. A null playlist, a null or empty filename, or an IOException
     * from the write ends in ERROR_SAVING and an error broadcast instead.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        
        if(playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }       

        // SAVING is stored before the write so onDestroy leaves this loader uncancelled and
        // isSavingOrExpanding reports true meanwhile.
        setStatus(PlaylistStatus.SAVING);               
   
        loadTask = new PlaylistLoader(playlist);
        
        if(loadTask == null) return;
        
        try {
            loadTask.save(this, filename);

            // Set status to what we thought was saved

            setStatus(PlaylistStatus.SAVED);
            
            broadcastSaved(filename);

        }
        catch(IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }        
    }   

    /**
     * Keeps the field and the stored preference in step, so readers in this instance and readers
     * of the preferences see the same status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        writeStatus(STATUS, status);
    }
    
    private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        
        // Add data
                
        broadcast.putExtra(EXTRA_FILENAME, filename);

        // Broadcast whatever we created

        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Stores the enum name, not its ordinal, so readStatus can map it back with valueOf.
     */
    private void writeStatus(String key, PlaylistStatus value) {
        SharedPreferences playlistPreferences = 
                getSharedPreferences("com.ixlerel.dev15933.app111694.Audioplayer_1613974230_6def5290cc.PlaylistManager", 0);
        
        if(playlistPreferences != null) {           
            SharedPreferences.Editor editor = playlistPreferences.edit();

            if(editor != null) {
                editor.putString(key, value.name());                     
                // commit writes synchronously, so the worker thread waits for the write before the
                // next step.
                editor.commit();
            }
        }
    }

    /**
     * Sends a broadcast that an operation on the playlist failed.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorBroadcast = new Intent();
        
        // The status field's name is always attached, while filename and playlist id are added
        // only when non-null, so receivers must treat those two extras as optional.
        errorBroadcast.setAction(BROADCAST_ERROR);
        errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

        // Add basic data
        
        errorBroadcast.putExtra(EXTRA_STATUS, status.name());
        
        // Add optional data

        if(filename != null) {
            errorBroadcast.putExtra(EXTRA_FILENAME, filename);
        }

        if(playlistId != null) {
            errorBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        // Broadcast whatever we created
        broadcastManager.sendBroadcast(errorBroadcast);
    }


    static Playlist getCurrentPlaylist() {
        return Audioplayer_1613974230_6def5290cc_PlaylistManager.currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }
    
    /**
     * These checks read the stored status rather than the field, so any component with a context
     * can call them.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        // Created before any intent is handled; every broadcast method in this class sends through
        // it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader used for saving is not marked cancelled, so a write in progress is left
        // running; a loading loader is cancelled by setting its state directly.
        if(   status != PlaylistStatus.SAVING
           && loadTask != null
           && (loadTask.isPending() || loadTask.isRunning())
        ) {
            loadTask.state = PlaylistLoader.LoaderState.CANCELLED;
        }
        
        if(   expandTask != null
           && (expandTask.isPending() || expandTask.isRunning())
        ) {
            expandTask.cancel();
        }
        
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                
                // LOADING is stored before the filename is checked, so isLoadingOrExpanding is
                // true from the start of the request.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Max age in milliseconds after which the playlist is 'stale'

                final long maxAgeMillis = 
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                // A null or empty filename ends the request with ERROR_LOADING before any loader
                // is created.
                if(filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                
                // Load the saved playlist (if any)

                Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);  

                // Checked after loading because a cancel can arrive on the main thread while
                // loadPlaylist runs; the cancelled flag or a cancelled task turns the request into
                // CANCELLED_LOADING even if a playlist was read.
                if(   cancelled
                   || 
                   (   loadTask != null
                    && loadTask.isCancelled()
                   )
                   || 
                   (   expandTask != null
                    && expandTask.isCancelled()
                   )
                ) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                
                
                // If we did load the playlist, then broadcast an intent

                if(loadedPlaylist != null) { 
                    // Broadcast that playlist has loaded

                    broadcastPlaylistLoaded(loadedPlaylist, filename);
                }
                else {
                    // Null here means stale, missing or failed; EXTRA_STATUS carries the status
                    // set in loadPlaylist so receivers can tell which.
                    broadcastPlaylistNotLoaded(filename);
                }

            } else            
            if (ACTION_EXPAND.equals(action)) {
                
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on the static current playlist, so a load or earlier expansion
                // must have stored one, or ERROR_EXPANDING is reported.
                final Playlist sourcePlaylist = getCurrentPlaylist();
                
                if(sourcePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                
                String playlistId = sourcePlaylist.id;
                
                // Missing resource ids default to 0, and getStringArray throws
                // Resources.NotFoundException for id 0, so all four arrays must be supplied.
                final int filesResId         = intent.getIntExtra(EXTRA_FILES_RES_ID,        0);
                final int titlesResId        = intent.getIntExtra(EXTRA_TITLES_RES_ID,       0);
                final int descriptionsResId  = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId    = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,  0);
                
                final String filename        = intent.getStringExtra(EXTRA_FILENAME);

                // Needs the flag and a filename other than the empty string; a null filename
                // passes this test and savePlaylist then rejects it with ERROR_SAVING.
                final boolean saveAfterExpanding = 
                        !"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist playlist = null;
                Resources resources;
               
                // A cancel already received stops the request before any expander is created.
                if(cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylist.id);
                    return;
                } 
                else if((resources = getResources()) != null) {
                    expandTask = new PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                    
                    if(expandTask != null) {
                        // Expand the playlist tracks with data from resource arrays
                        
                        String[] files        = resources.getStringArray(filesResId);
                        String[] titles       = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes   = resources.getStringArray(trackTypesResId);
                        
                        PlaylistExpander expander = expandTask;
                        // The source playlist's tracks, properties, url and audio items are handed
                        // to the expander before expand and build run on the four resource arrays.
                        expander.tracks = sourcePlaylist.tracks;
                        expander.properties = sourcePlaylist.properties;
                        expander.url = sourcePlaylist.url;
                        expander.audioItems = sourcePlaylist.audioItems;
                        
                        playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                    }
                }
                
                // A cancel that arrived during expansion discards the result and reports the id
                // read from the source playlist beforehand.
                if(   expandTask != null
                   && expandTask.isCancelled()
                ) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                
                if(playlist != null) {
                                        
                    // Order on success is status, AudioService, current playlist, broadcast and
                    // then the optional save, so receivers of the expanded broadcast can already
                    // read the new playlist through getCurrentPlaylist.
                    setStatus(PlaylistStatus.EXPANDED);
                    
                    // AudioService receives the expanded playlist.
                    AudioService.onPlaylistExpanded(playlist);
                    
                    if(playlist != null) {
                        Intent broadcast = new Intent();
                        
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                                                        
                        // Add data
                        
                        setCurrentPlaylist(playlist);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
   
                        broadcastManager.sendBroadcast(broadcast);                    
                    }                           
                    
                    if(saveAfterExpanding) {
                        // savePlaylist moves the status on from EXPANDED to SAVING and then SAVED
                        // or ERROR_SAVING.
                        savePlaylist(playlist, filename);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                } 
            } else            
            if (ACTION_SAVE.equals(action)) {
                
                // SAVING is stored before savePlaylist checks its inputs; it replaces this with
                // ERROR_SAVING when the current playlist or filename is missing.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);                

                savePlaylist(playlist, filename); 
            } else
            if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Stores the playlist as current before sending, so receivers can fetch it through
     * getCurrentPlaylist; only the filename and id travel in the intent.
     */
    private void broadcastPlaylistLoaded(Playlist loadedPlaylist, String filename) {
        if(loadedPlaylist != null) {
            Intent loadedBroadcast = new Intent();
            
            // Create the intent
            
            loadedBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
            loadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                                            
            // Add data
            
            setCurrentPlaylist(loadedPlaylist);
            
            loadedBroadcast.putExtra(EXTRA_FILENAME, filename);
            loadedBroadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);

            // Broadcast the intent
            
            broadcastManager.sendBroadcast(loadedBroadcast);                    
        }
    }

    /**
     * Reports a load that produced no playlist; the filename is attached even when null, and
     * EXTRA_STATUS holds the reason from the status field.
     */
    private void broadcastPlaylistNotLoaded(String filename) {
        Intent broadcast = new Intent();
        
        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            
        // Add basic data
        
        broadcast.putExtra(EXTRA_STATUS, status.name());    

        // Add optional data
        
        broadcast.putExtra(EXTRA_FILENAME, filename);    
            
        // Broadcast whatever we created
        
        broadcastManager.sendBroadcast(broadcast);                    
    }

    /**
     * Cancel requests are handled here because onHandleIntent runs intents one at a time and would
     * not see a cancel until the current request finished. The flag and task states are set from
     * the main thread, then the intent still goes to the superclass, which queues it, and
     * onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            final String action = intent.getAction();
            
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                
                if(loadTask != null) {  
                    loadTask.state = PlaylistLoader.LoaderState.CANCELLED;
                }
                if(expandTask != null) {
                    expandTask.cancel();
                }
                
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
