/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * each chosen by an action string built from a common prefix. Each step records a PlaylistStatus
 * both in a volatile field and in private SharedPreferences, so other components can poll progress
 * through the static readStatus, isLoading, isSaving and isExpanding helpers. Results go out as
 * local broadcasts carrying the filename, playlist id or status name. A loaded or expanded
 * playlist becomes the static currentPlaylist that later expand and save requests work on. A
 * cancel intent is caught in onStartCommand on the main thread so it can reach the loader and
 * expander already in flight.
 */
package com.ixlerel.dev15933.app111694;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1613972554_6799366a34_PlaylistManager extends IntentService {

    /**
     * Shared by every instance and by static callers through getCurrentPlaylist and
     * setCurrentPlaylist; this service replaces it only after a successful load or expand.
     */
    private static Playlist currentPlaylist;
    private android.support.v4.content.LocalBroadcastManager localBroadcastManager;
    /**
     * These fields are written and read from both the main thread (onStartCommand, onDestroy) and
     * the worker thread (onHandleIntent), hence volatile.
     */
    private volatile Playlist.PlaylistExpander builder;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Mirrors the last status persisted by setStatus; error and not-loaded broadcasts send its
     * name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel request; checked before an expand starts and after a load returns.
     */
    private volatile boolean cancelled;

    public Audioplayer_1613972554_6799366a34_PlaylistManager() {
        super("Audioplayer_1613972554_6799366a34_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness test in loadPlaylist, so the file is accepted however
     * old its timestamp; leaving the extra out would instead give the one-day default.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1613972554_6799366a34_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECONDS, (long) 0);
        return intent;
    }

    /**
     * Returns the playlist only when the read succeeded and passed the age test; every other
     * outcome returns null and leaves the reason in status. A cancelled read sets no status here,
     * so the caller must check the cancel flags itself.
     */
    private Playlist loadPlaylist(String playlistfilename, long maxAgeMilliSecs) {
        Playlist p = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before the read, so the time spent reading is not added to the age.
                long now = System.currentTimeMillis();
                loader.read(this, playlistfilename);
                if (!( loader.isCancelled() || loader.isFailed() )) {
                    long diff = (now - loader.timestamp);
                    // Example: with maxAge 86400000 and a timestamp two days old, diff is
                    // 172800000, which is over the limit, so status becomes STALE and null is
                    // returned; a timestamp in the future (diff < 0) is also stale. A maxAge of 0
                    // or less skips this test.
                    if (maxAgeMilliSecs > 0 && ((diff < 0) || (diff > maxAgeMilliSecs))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        p = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(p);
                    }
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnf) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    /**
     * Success sets SAVED, broadcasts the filename and returns early; a null playlist, a null or
     * empty filename or a write IOException all fall through to ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(Playlist p, String playlistfilename) {
        if ((p != null) && (playlistfilename != null) && (!"".equals(playlistfilename))) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(p);
            if (loader == null) {
                return;
            }
            try {
                loader.write(this, playlistfilename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(playlistfilename);
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistfilename, null);
    }

    /**
     * Each change is committed synchronously, so readStatus from another component sees it as soon
     * as this returns.
     */
    private void setStatus(PlaylistStatus newstatus) {
        status = newstatus;
        saveStatus(PREF_STATUS, status);
    }

    /**
     * The status name tells receivers which failure occurred; filename and id are added only when
     * non-null.
     */
    private void broadcastError(String playlistfilename, String playlistid) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (playlistfilename != null) {
            i.putExtra(EXTRA_FILENAME, playlistfilename);
        }
        if (playlistid != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistid);
        }
        localBroadcastManager.sendBroadcast(i);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(i);
    }

    /**
     * Falls back to UNKNOWN when no status has been written yet.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = cw.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains(PREF_STATUS)) {
                result = PlaylistStatus.valueOf(sp.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    static boolean isLoading(ContextWrapper ctx) {
        boolean isloading = false;
        PlaylistStatus status = readStatus(ctx);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            isloading = true;
        }
        return isloading;
    }

    static boolean isSaving(ContextWrapper ctx) {
        boolean issaving = false;
        PlaylistStatus status = readStatus(ctx);
        // SAVING and also EXPANDING both count as saving here.
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            issaving = true;
        }
        return issaving;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        boolean isexpanding = false;
        PlaylistStatus status = readStatus(ctx);
        if (status == PlaylistStatus.EXPANDING) {
            isexpanding = true;
        }
        return isexpanding;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    public static String getActionPrefix() {
        return MY_PREFIX;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches the loader and
     * expander while onHandleIntent is still busy with an earlier request. The cancel intent still
     * goes to super and later reaches onHandleIntent, which ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                // stopSelf ends the service, which leads to onDestroy.
                stopSelf();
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
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxage = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS, 86400000L);
                if ((filename != null) && (!"".equals(filename))) {
                    Playlist p = loadPlaylist(filename, maxage);
                    // Cancellation takes priority over any result: the service flag, the loader's
                    // own state, or a builder left from an earlier expand each count.
                    if (cancelled || ((loader != null) && (loader.isCancelled())) || ((builder != null) && (builder.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (p != null) {
                        if (p != null) {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = p;
                            i.putExtra(EXTRA_FILENAME, filename);
                            i.putExtra(EXTRA_PLAYLIST_ID, p.id);
                            localBroadcastManager.sendBroadcast(i);
                        }
                    } else {
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.putExtra(EXTRA_STATUS, status.name());
                        i.putExtra(EXTRA_FILENAME, filename);
                        localBroadcastManager.sendBroadcast(i);
                    }
                } else {
                    // A null or empty filename fails at once without creating a loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                // Expanding works on the current playlist; without one it fails with
                // ERROR_EXPANDING and an error broadcast carrying neither filename nor id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist oldp = currentPlaylist;
                if (oldp != null) {
                    final String playlistid = oldp.id;
                    Playlist newp = null;
                    // Each resource id defaults to 0 when absent; the string arrays are looked up
                    // with these ids below.
                    final int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int desc_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving afterwards needs the flag and a non-empty filename; a null filename
                    // passes this test and is then rejected in savePlaylist with ERROR_SAVING.
                    boolean save_after_expanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // A cancel that arrived before the work started ends the request here without
                    // building anything.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldp.id);
                        return;
                    } else if (oldp != null) {

                        Resources res = getResources();
                        if (res != null) {
                            builder = new Playlist.PlaylistExpander(oldp.id, oldp.name);
                            if (builder != null) {
                                final String[] files = res.getStringArray(files_res_id);
                                final String[] titles = res.getStringArray(titles_res_id);
                                final String[] descriptions = res.getStringArray(desc_res_id);
                                final String[] types = res.getStringArray(types_res_id);
                                // The old playlist's expanded and checked flags are copied into
                                // the expander before expand runs.
                                builder.expanded = oldp.expanded;
                                builder.filenameCacheChecked = oldp.filenameCacheChecked;
                                builder.remoteChecked = oldp.remoteChecked;
                                builder.localChecked = oldp.localChecked;
                                newp = builder.expand(files, titles, descriptions, types).build();
                            }
                        }
                    }
                    // If resources were unavailable, builder may be null and newp stays null,
                    // which leads to ERROR_EXPANDING.
                    if (builder == null || !builder.isCancelled()) {
                        if (newp != null) {
                            setStatus(PlaylistStatus.EXPANDED);

                            // Called with the new playlist. currentPlaylist is swapped only
                            // below.
                            AudioService.onPlaylistExpanded(newp);

                            if (newp != null) {
                                Intent i = new Intent();
                                i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = newp;
                                i.putExtra(EXTRA_PLAYLIST_ID, newp.id);
                                localBroadcastManager.sendBroadcast(i);
                            }
                            if (save_after_expanding) {
                                savePlaylist(newp, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, oldp.id);
                        }
                    } else { // cancelled while expanding
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistid);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds; savePlaylist reports ERROR_SAVING when it
                // is null.
                setStatus(PlaylistStatus.SAVING);
                Playlist p = currentPlaylist;
                final String playlistfilename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(p, playlistfilename);

            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    @Override
    public void onDestroy() {
        // An ongoing save is left to run; otherwise a loader that is reading or writing is marked
        // cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isReading() || loader.isWriting())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (builder != null && (builder.isExpanding() || builder.isPending())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    /**
     * Every action and broadcast name starts with this prefix.
     */
    private static final String MY_PREFIX = "com.ixlerel.dev15933.app111694.Audioplayer_1613972554_6799366a34.PlaylistManager.";
    private static final String MY_PREFS_NAME = "com.ixlerel.dev15933.app111694.Audioplayer_1613972554_6799366a34.PlaylistManager";
    /**
     * Key of the status entry inside the MY_PREFS_NAME preferences file.
     */
    private static final String PREF_STATUS = "STATUS";

    static final String BROADCAST_PLAYLIST_LOADED = MY_PREFIX + "broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = MY_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = MY_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = MY_PREFIX + "broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = MY_PREFIX + "broadcast.ERROR";

    private static final String ACTION_LOAD = MY_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = MY_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = MY_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = MY_PREFIX + "action.CANCEL";

    /**
     * Extras use their own name prefix, separate from MY_PREFIX.
     */
    static final String EXTRA_FILENAME = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECONDS = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.STATUS";

}
