/*
 * Runs playlist work on an IntentService worker thread: LOAD reads a playlist file through
 * Playlist.PlaylistLoader, EXPAND builds a larger playlist from the current one plus four
 * string-array resources, and SAVE writes the current playlist to a file. Each step records a
 * PlaylistStatus both in the status field and in private SharedPreferences, so the static query
 * helpers can read it from any ContextWrapper without a service instance. Results go out as local
 * broadcasts that carry filename, playlist id or status extras, and a loaded or expanded playlist
 * is kept in a static field shared with the rest of the app. A CANCEL intent is handled in
 * onStartCommand on the main thread, which flags the volatile loader, expander and cancelled
 * fields that the worker checks after its long steps.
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

public class Audioplayer_1578928422_c3153f4062_a3c7486e1b_PlaylistManager extends IntentService
{

    /**
     * The status starts as UNKNOWN in memory only; nothing is written to preferences until the
     * first setStatus call.
     */
    public Audioplayer_1578928422_c3153f4062_a3c7486e1b_PlaylistManager()
    {
        super("Audioplayer_1578928422_c3153f4062_a3c7486e1b_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Builds a LOAD intent aimed at this service for the given file name, with a max age of 0 so
     * that cached content of any age is accepted.
     */
    static Intent createLoadIntent(Context context, String s)
    {
        Intent intent = new Intent("com.ixlerel.dev15933.app111694.Audioplayer_1578928422_c3153f4062_a3c7486e1b.PlaylistManager.action.LOAD", null, context, com.ixlerel.dev15933.app111694.Audioplayer_1578928422_c3153f4062_a3c7486e1b_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", s);
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Loads file s and returns the playlist, or null when the load is stale, failed, cancelled or
     * threw. Every outcome except cancellation also records a status, which onHandleIntent later
     * reports.
     */
    private Playlist loadPlaylist(String s, long l)
    {
        loader = new Playlist.PlaylistLoader();
        Playlist.PlaylistLoader currentLoader = loader;
        Playlist playlist = null;
        if(currentLoader != null)
        {
            PlaylistStatus failure;
            try
            {
                // The clock is read before load runs, so the age below is measured from the start
                // of the load.
                long l2 = System.currentTimeMillis();
                loader.load(this, s);
                // A cancelled load that did not fail skips both branches and returns null, leaving
                // the status at LOADING as onHandleIntent set it.
                if(!loader.isCancelled() && !loader.isFailed())
                {
                    // The age is now minus the loader's timestamp. For example, with l = 1000 and
                    // a timestamp 1500 ms in the past, the age is 1500 > 1000, so the result is
                    // STALE. A timestamp in the future gives a negative age, which also counts as
                    // stale.
                    long l1 = l2 - loader.timestamp;
                    // A max age of zero or less disables the staleness check
                    if(l > 0L && (l1 < 0L || l1 > l))
                    {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = loader.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told about the new playlist before the caller broadcasts
                    // PLAYLIST_LOADED.
                    AudioService.onPlaylistLoaded(playlist);
                } else if(loader.isFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
                return playlist;
            }
            catch(FileNotFoundException filenotfoundexception)
            {
                failure = PlaylistStatus.NOT_FOUND;
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
                failure = PlaylistStatus.ERROR_LOADING;
            }
            // Both exception paths end here with their chosen status and a null result.
            setStatus(failure);
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when the preferences hold no STATUS key. Otherwise it maps the stored name
     * back through valueOf, so the stored text must be the name of a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = PlaylistStatus.UNKNOWN;
        // Mode 0 is Context.MODE_PRIVATE. The file name matches the one saveStatus writes, so both
        // methods share one store.
        SharedPreferences sharedpreferences = contextwrapper.getSharedPreferences("com.ixlerel.dev15933.app111694.Audioplayer_1578928422_c3153f4062_a3c7486e1b.PlaylistManager", 0);
        if(sharedpreferences != null && sharedpreferences.contains("STATUS"))
            playliststatus = PlaylistStatus.valueOf(sharedpreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return playliststatus;
    }

    /**
     * Every action and broadcast string this service uses begins with this prefix.
     */
    public static String getActionPrefix()
    {
        return "com.ixlerel.dev15933.app111694.Audioplayer_1578928422_c3153f4062_a3c7486e1b.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Saves only when both a playlist and a non-empty file name are given. A missing argument or
     * an IOException both fall through to ERROR_SAVING and an error broadcast that carries the
     * file name.
     */
    private void savePlaylist(Playlist playlist, String s)
    {
        if(playlist != null && s != null && !"".equals(s))
        {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if(loader == null)
                return;
            try
            {
                loader.save(this, s);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(s);
                return;
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(s, null);
    }

    /**
     * The status is kept in two places: the field feeds broadcast extras, and the stored copy
     * feeds readStatus and the static query helpers.
     */
    private void setStatus(PlaylistStatus playliststatus)
    {
        status = playliststatus;
        saveStatus("STATUS", playliststatus);
    }

    private void broadcastPlaylistSaved(String s)
    {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev15933.app111694.Audioplayer_1578928422_c3153f4062_a3c7486e1b.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", s);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so the new status is stored before the caller goes on to
     * broadcast or start the next step.
     */
    private void saveStatus(String s, PlaylistStatus playliststatus)
    {
        SharedPreferences sharedpreferences = getSharedPreferences("com.ixlerel.dev15933.app111694.Audioplayer_1578928422_c3153f4062_a3c7486e1b.PlaylistManager", 0);
        if(sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString(s, playliststatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is taken from the current status field, so each caller sets the failure
     * status first. The filename and playlist-id extras are added only when they are non-null.
     */
    private void broadcastError(String s, String s1)
    {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev15933.app111694.Audioplayer_1578928422_c3153f4062_a3c7486e1b.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.STATUS", status.name());
        if(s != null)
            intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", s);
        if(s1 != null)
            intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.PLAYLIST_ID", s1);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * The static checks read the stored status rather than the field, because they run without a
     * service instance.
     */
    static boolean isExpanding(ContextWrapper contextwrapper)
    {
        return readStatus(contextwrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = readStatus(contextwrapper);
        return playliststatus == PlaylistStatus.LOADING || playliststatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = readStatus(contextwrapper);
        return playliststatus == PlaylistStatus.SAVING || playliststatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The broadcast manager is created here, before any intent is handled, and every broadcast
        // in this class uses it.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // The loader is marked cancelled only when it is still loading or saving and the status is
        // not SAVING, so a save in progress is left to finish. A pending or running expander is
        // always cancelled.
        if(status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if(expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    /**
     * IntentService runs one intent at a time on its worker thread. A CANCEL intent reaching this
     * method is ignored, because onStartCommand has already acted on it.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if(intent != null){
            String s = intent.getAction();
            if("com.ixlerel.dev15933.app111694.Audioplayer_1578928422_c3153f4062_a3c7486e1b.PlaylistManager.action.LOAD".equals(s))
            {
                setStatus(PlaylistStatus.LOADING);
                String s2 = intent.getStringExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME");
                // When the extra is absent, a nonzero default max age applies and the staleness
                // check is on. Intents from createLoadIntent pass 0 and turn it off.
                long l = intent.getLongExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.MAX_AGE_MILLISECS", 0x5265c00L);
                {
                    if(s2 == null || "".equals(s2))
                    {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                        broadcastError(s2, null);
                        return;
                    }
                    Playlist playlist1 = loadPlaylist(s2, l);
                    // Cancellation is tested before the null check, so a cancelled load reports
                    // CANCELLED_LOADING instead of PLAYLIST_NOT_LOADED.
                    if(cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(s2, null);
                        return;
                    }
                    // The STATUS extra carries the reason loadPlaylist set, such as STALE,
                    // NOT_FOUND or ERROR_LOADING.
                    if(playlist1 == null)
                    {
                        Intent intent3 = new Intent();
                        intent3.setAction("com.ixlerel.dev15933.app111694.Audioplayer_1578928422_c3153f4062_a3c7486e1b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intent3.addCategory("android.intent.category.DEFAULT");
                        intent3.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.STATUS", status.name());
                        intent3.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", s2);
                        broadcastManager.sendBroadcast(intent3);
                        return;
                    }
                    if(playlist1 != null)
                    {
                        Intent intent2 = new Intent();
                        intent2.setAction("com.ixlerel.dev15933.app111694.Audioplayer_1578928422_c3153f4062_a3c7486e1b.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intent2.addCategory("android.intent.category.DEFAULT");
                        // The loaded playlist replaces the shared static one before listeners are
                        // told about it.
                        currentPlaylist = playlist1;
                        intent2.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", s2);
                        intent2.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.PLAYLIST_ID", playlist1.id);
                        broadcastManager.sendBroadcast(intent2);
                    }
                    return;
                }
            }

            // EXPAND works on the playlist stored by an earlier LOAD or expand, or by
            // setCurrentPlaylist. It fails at once when there is none.
            if("com.ixlerel.dev15933.app111694.Audioplayer_1578928422_c3153f4062_a3c7486e1b.PlaylistManager.action.EXPAND".equals(s))
            {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if(playlist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String s1 = playlist.id;
                String s4;
                int k;
                int l;
                int i1;
                // The four resource ids default to 0 when the extras are missing, and each is
                // passed straight to getStringArray.
                int j = intent.getIntExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILES_RES_ID", 0);
                k = intent.getIntExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.TITLES_RES_ID", 0);
                l = intent.getIntExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                i1 = intent.getIntExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                s4 = intent.getStringExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME");
                boolean flag;
                Playlist playlist2;
                Intent intent1;
                flag = false;
                // A null filename also passes this test when SAVE_AFTER_EXPANDING is set.
                // savePlaylist then reports ERROR_SAVING.
                if(!"".equals(s4) && intent.getBooleanExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
                    flag = true;
                playlist2 = null;
                if(!cancelled){
                    Resources resources = getResources();
                    if(resources == null)
                    {
                        playlist2 = null;
                    } else
                    {
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                        if(expander == null)
                        {
                            playlist2 = null;
                        } else
                        {
                            // The four arrays are read and passed to expand in the order files,
                            // titles, descriptions, track types. The expander also takes the
                            // description, author, image and website of the current playlist.
                            String as[] = resources.getStringArray(j);
                            String as1[] = resources.getStringArray(k);
                            String as2[] = resources.getStringArray(l);
                            String as3[] = resources.getStringArray(i1);
                            expander.description = playlist.description;
                            expander.author = playlist.author;
                            expander.imageUrl = playlist.imageUrl;
                            expander.website = playlist.website;
                            playlist2 = expander.expand(as, as1, as2, as3).build();
                        }
                    }
                } else{
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    playlist2 = null;
                    return;
                }
                // A cancel that arrives while expand runs is detected here and takes priority over
                // a null result.
                if(expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, s1);
                    return;
                }
                if(playlist2 == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, s1);
                    return;
                }
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService hears of the expanded playlist before the PLAYLIST_EXPANDED
                // broadcast and before the optional save.
                AudioService.onPlaylistExpanded(playlist2);
                if(playlist2 != null)
                {
                    intent1 = new Intent();
                    intent1.setAction("com.ixlerel.dev15933.app111694.Audioplayer_1578928422_c3153f4062_a3c7486e1b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    intent1.addCategory("android.intent.category.DEFAULT");
                    currentPlaylist = playlist2;
                    intent1.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.PLAYLIST_ID", playlist2.id);
                    broadcastManager.sendBroadcast(intent1);
                }
                // The optional save runs last and moves the status on from EXPANDED to SAVING and
                // then SAVED or ERROR_SAVING.
                if(flag)
                    savePlaylist(playlist2, s4);
                return;
            }

            // The SAVE action writes the shared current playlist. savePlaylist handles a null
            // playlist or file name by reporting ERROR_SAVING.
            if("com.ixlerel.dev15933.app111694.Audioplayer_1578928422_c3153f4062_a3c7486e1b.PlaylistManager.action.SAVE".equals(s))
            {
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME"));
                return;
            }

            if("com.ixlerel.dev15933.app111694.Audioplayer_1578928422_c3153f4062_a3c7486e1b.PlaylistManager.action.CANCEL".equals(s))
            {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread, so a CANCEL takes effect while the worker is still busy with an
     * earlier intent. The intent is still passed to super, which queues it for onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int i, int j)
    {
        if(intent != null && "com.ixlerel.dev15933.app111694.Audioplayer_1578928422_c3153f4062_a3c7486e1b.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            // Nothing in this class sets cancelled back to false, so once set it blocks later work
            // in this service instance.
            cancelled = true;
            if(loader != null)
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if(expander != null)
                expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, i, j);
    }

    /**
     * The current playlist is static, so it outlives this service and is shared with the callers
     * of getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * These fields are volatile because the main thread, in onStartCommand and onDestroy, reads or
     * writes them while the worker thread uses them.
     */
    private volatile boolean cancelled;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    private volatile PlaylistStatus status;
}
