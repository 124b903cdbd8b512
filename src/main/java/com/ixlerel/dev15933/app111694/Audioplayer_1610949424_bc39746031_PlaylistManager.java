/*
 * Handles playlist work on a single background worker thread, one queued intent at a time. LOAD
 * reads a named playlist file and checks its age, EXPAND rebuilds the current playlist from four
 * string-array resources, and SAVE writes the current playlist to a file. Each outcome goes out as
 * a local broadcast (loaded, not loaded, expanded, saved or error) carrying the filename, the
 * playlist id or the status name. Every status change passes through setStatus, which persists it
 * so the static isLoading, isSaving and getStatus helpers can read it from any context. CANCEL is
 * acted on in onStartCommand, before queuing, by setting a flag and cancelling the active loader
 * and expander.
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

public class Audioplayer_1610949424_bc39746031_PlaylistManager extends IntentService {

    /**
     * Replaced by each loadPlaylist and savePlaylist call. It is volatile because onStartCommand
     * and onDestroy read it on the main thread while onHandleIntent writes it on the worker
     * thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * The latest status. setStatus mirrors it into preferences, broadcasts report its name, and
     * onDestroy checks it before cancelling the loader.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so a playlist loaded by one service instance is still available to an EXPAND or SAVE
     * handled by a later one, and to callers of getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    private android.support.v4.content.LocalBroadcastManager localBroadcastManager;

    /**
     * Set only by a CANCEL intent and never cleared here, so every later LOAD or EXPAND handled by
     * this instance reports a cancellation.
     */
    private volatile boolean cancelled;

    public Audioplayer_1610949424_bc39746031_PlaylistManager() {
        super("Audioplayer_1610949424_bc39746031_PlaylistManager");
    }

    @Override
    public void onCreate() {

        super.onCreate();

        localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // While a save is in progress the loader is left alone so the write can finish; in any
        // other state a pending or running loader is marked cancelled directly through its state
        // field.
        if (status != PlaylistStatus.SAVING) {

            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent carries no action, so there is nothing to do.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if ("com.ixlerel.dev15933.app111694.Audioplayer_1610949424_bc39746031.PlaylistManager.action.LOAD".equals(action)) {

            setStatus(PlaylistStatus.LOADING);

            String filename = intent.getStringExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME");
            // defaults to one day
            long maxAgeMillisecs = intent.getLongExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

            // A null or empty name gives ERROR_LOADING. The error broadcast omits the filename
            // extra when the name is null and includes it when the name is empty.
            if (filename == null || "".equals(filename)) {

                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);

                return;
            }

            // Returns null when the file is stale, missing, failed or unreadable, after setting
            // the status that the NOT_LOADED broadcast reports.
            final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

            // A CANCEL, or a loader or expander that reports finished, discards the result even
            // when a playlist was built, and the outcome is reported as CANCELLED_LOADING instead.
            if (cancelled || (loader != null && loader.isFinished()) || (expander != null && expander.isFinished())) {

                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);

                return;
            }

            if (playlist != null) {

                if (playlist != null) {

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.ixlerel.dev15933.app111694.Audioplayer_1610949424_bc39746031.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    // Stored before sending, because LocalBroadcastManager delivers later on the
                    // main thread, so receivers calling getCurrentPlaylist already see the new
                    // playlist.
                    currentPlaylist = playlist;
                    broadcastIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", filename);
                    broadcastIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

                    localBroadcastManager.sendBroadcast(broadcastIntent);
                }
            } else {

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.ixlerel.dev15933.app111694.Audioplayer_1610949424_bc39746031.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The status name lets receivers tell the cause apart, for example STALE,
                // NOT_FOUND or ERROR_LOADING.
                broadcastIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.STATUS", status.name());
                broadcastIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", filename);

                localBroadcastManager.sendBroadcast(broadcastIntent);
            }
        }
        else if ("com.ixlerel.dev15933.app111694.Audioplayer_1610949424_bc39746031.PlaylistManager.action.EXPAND".equals(action)) {

            setStatus(PlaylistStatus.EXPANDING);

            // Reads the static field once, so every later step uses the same playlist even if
            // setCurrentPlaylist runs in the meantime.
            Playlist playlist = currentPlaylist;
            String playlistId = playlist != null ? playlist.id : null;

            if (playlist == null) {

                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);

                return;
            }

            // Each id must name a string-array resource. They are passed to the expander in the
            // order files, titles, descriptions, track types.
            int filesResId = intent.getIntExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResId = intent.getIntExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResId = intent.getIntExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResId = intent.getIntExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

            String filename = intent.getStringExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME");
            // A save happens only when requested and the filename is not empty. A null filename
            // passes this check and then makes savePlaylist report ERROR_SAVING.
            boolean shouldSaveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

            Playlist newPlaylist;

            if (cancelled) {

                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);

                return;
            }
            else if (playlist != null) {

                Resources resources = getResources();

                if (resources == null) {
                    newPlaylist = null;
                } else {

                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

                    if (expander != null) {

                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);

                        // The array fields are assigned by reference, so the expander starts from
                        // the same track arrays the current playlist holds.
                        expander.trackIds = playlist.trackIds;
                        expander.trackNames = playlist.trackNames;
                        expander.trackCount = playlist.trackCount;
                        expander.trackTypes = playlist.trackTypes;

                        newPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                    } else {
                        newPlaylist = null;
                    }
                }
            } else {
                newPlaylist = null;
            }

            // An expander cancelled by CANCEL or onDestroy reports finished here, so the rebuilt
            // playlist is dropped and the error broadcast carries the old playlist id.
            if (expander != null && expander.isFinished()) {

                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);

                return;
            }

            if (newPlaylist != null) {

                setStatus(PlaylistStatus.EXPANDED);
                // AudioService is given the expanded playlist. currentPlaylist
                // switches to newPlaylist only below.
                AudioService.onPlaylistExpanded(newPlaylist);

                if (newPlaylist != null) {

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.ixlerel.dev15933.app111694.Audioplayer_1610949424_bc39746031.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    currentPlaylist = newPlaylist;
                    broadcastIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.id);

                    localBroadcastManager.sendBroadcast(broadcastIntent);
                }

                // The save runs after the EXPANDED broadcast, so a PLAYLIST_SAVED or ERROR
                // broadcast follows it, and the status ends as SAVED or ERROR_SAVING rather than
                // EXPANDED.
                if (shouldSaveAfterExpanding) {
                    savePlaylist(newPlaylist, filename);
                }

            } else {

                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);

                return;
            }
        }
        else if ("com.ixlerel.dev15933.app111694.Audioplayer_1610949424_bc39746031.PlaylistManager.action.SAVE".equals(action)) {

            // Saves the static playlist. If none has been loaded, or the filename is null or
            // empty, savePlaylist reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME");

            savePlaylist(currentPlaylist, filename);
        }
        else if ("com.ixlerel.dev15933.app111694.Audioplayer_1610949424_bc39746031.PlaylistManager.action.CANCEL".equals(action)) {

            // Cancelling is handled in onStartCommand.
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL takes effect while another
     * intent is still being handled. The CANCEL intent is still passed to super, so it is queued
     * and later reaches onHandleIntent as a no-op.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            String action = intent.getAction();

            if ("com.ixlerel.dev15933.app111694.Audioplayer_1610949424_bc39746031.PlaylistManager.action.CANCEL".equals(action)) {

                cancelled = true;

                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The field is updated first because broadcastError reads it. saveStatus then commits
     * synchronously, so getStatus called right afterwards sees the new value.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * The current time is captured before loading, and the age is now minus lastModified. With
     * maxAge 86400000 and a file modified two days earlier, the age is 172800000, which exceeds
     * the limit, so the result is STALE and null is returned. A negative age is also STALE, and a
     * maxAge of 0 or less skips the check. If the loader reports finished without failing, null is
     * returned and the status stays LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

        Playlist playlist = null;
        PlaylistStatus errorStatus = PlaylistStatus.UNKNOWN;

        loader = new Playlist.PlaylistLoader();

        if (loader != null) {

            try {

                long now = System.currentTimeMillis();
                loader.load(this, filename);

                if (!loader.isFinished() && !loader.isFailed()) {

                    long playlistAgeMillis = now - loader.lastModified;

                    if (maxAgeMillis > 0 && (playlistAgeMillis < 0 || playlistAgeMillis > maxAgeMillis)) {

                        setStatus(PlaylistStatus.STALE);
                    } else {

                        playlist = loader.build(this);

                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.isFailed()) {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {

                // This catch comes before the IOException one because FileNotFoundException is a
                // subclass, and it maps the case to NOT_FOUND.
                errorStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {

                e.printStackTrace();

                errorStatus = PlaylistStatus.ERROR_LOADING;
            }

            // Only the catch blocks change errorStatus, so the success and failure paths keep the
            // status they already set.
            if (errorStatus != PlaylistStatus.UNKNOWN) {
                setStatus(errorStatus);
            }
        }

        return playlist;
    }

    /**
     * Wraps the playlist in a new loader, which replaces the loader field. The SAVING status makes
     * onDestroy leave that loader running.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist == null || filename == null || "".equals(filename)) {

            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);

            return;
        }

        setStatus(PlaylistStatus.SAVING);

        loader = new Playlist.PlaylistLoader(playlist);

        if (loader == null) {

            return;
        } else {

            try {

                loader.save(this, filename);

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
     * Stores the enum constant's name, which getStatus turns back with valueOf. commit writes
     * synchronously on this worker thread.
     */
    private void saveStatus(String prefKey, PlaylistStatus status) {

        SharedPreferences playlistManagerSharedPreferences = getSharedPreferences("com.ixlerel.dev15933.app111694.Audioplayer_1610949424_bc39746031.PlaylistManager", MODE_PRIVATE);

        if (playlistManagerSharedPreferences != null) {

            SharedPreferences.Editor editor = playlistManagerSharedPreferences.edit();

            if (editor != null) {

                editor.putString(prefKey, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Reports the current status field, so callers must call setStatus first. The filename and
     * playlist id extras are added only when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev15933.app111694.Audioplayer_1610949424_bc39746031.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            broadcastIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistSaved(String filename) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev15933.app111694.Audioplayer_1610949424_bc39746031.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", filename);

        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so the file is loaded whatever
     * its age. When the extra is absent, the one-day default applies instead.
     */
    static Intent createLoadIntent(Context context, String playlistFilename) {

        Intent intent = new Intent("com.ixlerel.dev15933.app111694.Audioplayer_1610949424_bc39746031.PlaylistManager.action.LOAD", null, context, Audioplayer_1610949424_bc39746031_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", playlistFilename);
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

        return intent;
    }

    /**
     * The common prefix of every action string used here, for callers that match intents by
     * prefix.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev15933.app111694.Audioplayer_1610949424_bc39746031.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {

        final PlaylistStatus status = getStatus(contextWrapper);

        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {

        final PlaylistStatus status = getStatus(contextWrapper);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as saving, in addition to SAVING.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {

        final PlaylistStatus status = getStatus(contextWrapper);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when no status has been stored. valueOf throws IllegalArgumentException for
     * a name that is not a constant; only saveStatus writes this key here.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.ixlerel.dev15933.app111694.Audioplayer_1610949424_bc39746031.PlaylistManager", MODE_PRIVATE);

        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {

            status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }
}
