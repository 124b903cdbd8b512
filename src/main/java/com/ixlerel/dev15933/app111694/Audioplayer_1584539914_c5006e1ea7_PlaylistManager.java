/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. A LOAD reads a saved playlist file, rejects
 * it if it is older than the allowed age, and stores the result in the static currentPlaylist. An
 * EXPAND builds a new playlist from four string-array resources and the current playlist's
 * metadata, and can save it afterwards. A SAVE writes currentPlaylist to a file. Each status
 * change goes through setStatus, which also persists it so the static is* helpers can check
 * progress from other components, while CANCEL is caught in onStartCommand on the main thread.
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

public class Audioplayer_1584539914_c5006e1ea7_PlaylistManager
  extends IntentService
{
  /**
   * Static, so it is shared across instances and requests; a successful LOAD or EXPAND and
   * setCurrentPlaylist set it, and EXPAND, SAVE and getCurrentPlaylist read it.
   */
  private static Playlist currentPlaylist;
  private LocalBroadcastManager broadcastManager;
  /**
   * Set only from onStartCommand on the main thread and read on the worker thread, hence volatile;
   * once set it is never cleared for this instance.
   */
  private volatile boolean cancelled;
  /**
   * Hold the most recent expander and loader so that onStartCommand and onDestroy can cancel work
   * running on the worker thread.
   */
  private volatile Playlist.PlaylistExpander expander;
  private volatile Playlist.PlaylistLoader loader;
  /**
   * In-memory copy of the status last persisted under the STATUS preference; it is UNKNOWN until a
   * request runs.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Audioplayer_1584539914_c5006e1ea7_PlaylistManager()
  {
    super("Audioplayer_1584539914_c5006e1ea7_PlaylistManager");
  }
  
  /**
   * Returns the loaded playlist, or null when the file is missing, unreadable or stale, or the
   * load was cancelled; in each null case except cancellation the reason is left in status for the
   * caller's broadcast. paramLong is the maximum age in milliseconds, and 0 or less turns the age
   * check off.
   */
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    loader = new Playlist.PlaylistLoader();
    Playlist.PlaylistLoader localLoader = loader;
    Playlist localPlaylist = null;
    if (localLoader != null)
    {
      PlaylistStatus localPlaylistStatus;
      try
      {
        long l1 = System.currentTimeMillis();
        loader.load(this, paramString);
        if ((!loader.isCancelled()) && (!loader.hasError()))
        {
          // Age of the saved data: now 10,000 and savedAt 4,000 give 6,000, which is stale under a
          // limit of 5,000; with a limit of 0, any age is accepted.
          long l2 = l1 - loader.savedAt;
          // a saved playlist older than the allowed age (or dated in the future) is not used
          if ((paramLong > 0L) && ((l2 < 0L) || (l2 > paramLong)))
          {
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          localPlaylist = loader.createPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService is told here, before onHandleIntent publishes the playlist as
          // currentPlaylist.
          AudioService.onPlaylistLoaded(localPlaylist);
        }
        else if (loader.hasError())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        // A cancelled load sets no status here, so the status stays as the caller left it.
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        localPlaylistStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        localPlaylistStatus = PlaylistStatus.ERROR_LOADING;
      }
      // Reached only from the two catch blocks, because a successful or cancelled load has already
      // returned.
      setStatus(localPlaylistStatus);
    }
    return localPlaylist;
  }
  
  /**
   * Reads the status that setStatus persisted, so callers outside the worker can see its progress;
   * returns UNKNOWN when nothing has been stored yet.
   */
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.ixlerel.dev15933.app111694.Audioplayer_1584539914_c5006e1ea7.PlaylistManager", 0);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS"))) {
      return PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return localPlaylistStatus;
  }
  
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    // A null playlist, or a null or empty filename, skips the save and falls through to the
    // ERROR_SAVING report below.
    if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
    {
      setStatus(PlaylistStatus.SAVING);
      loader = new Playlist.PlaylistLoader(paramPlaylist);
      if (loader == null) {
        return;
      }
      try
      {
        loader.save(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(paramString);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    // Reached on rejected input or after save throws an IOException.
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(paramString, null);
  }
  
  /**
   * paramString1 is the filename and paramString2 the playlist id, each added only when non-null;
   * the current status name is always included so receivers can tell which failure occurred.
   */
  private void broadcastError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.ixlerel.dev15933.app111694.Audioplayer_1584539914_c5006e1ea7.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.STATUS", status.name());
    if (paramString1 != null) {
      localIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", paramString1);
    }
    if (paramString2 != null) {
      localIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    }
    broadcastManager.sendBroadcast(localIntent);
  }
  
  private void broadcastPlaylistSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.ixlerel.dev15933.app111694.Audioplayer_1584539914_c5006e1ea7.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", paramString);
    broadcastManager.sendBroadcast(localIntent);
  }
  
  private void saveStatusPref(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.ixlerel.dev15933.app111694.Audioplayer_1584539914_c5006e1ea7.PlaylistManager", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        // commit writes synchronously on the calling thread, so the stored status is current
        // before the next step, such as a broadcast, runs.
        localEditor.commit();
      }
    }
  }
  
  /**
   * Each status change updates both the field and the persisted copy that readStatus returns.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    status = paramPlaylistStatus;
    saveStatusPref("STATUS", paramPlaylistStatus);
  }
  
  /**
   * A maximum age of 0 turns off the staleness check in loadPlaylist, so a load built here accepts
   * a saved playlist of any age.
   */
  static Intent buildLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent("com.ixlerel.dev15933.app111694.Audioplayer_1584539914_c5006e1ea7.PlaylistManager.action.LOAD", null, paramContext, Audioplayer_1584539914_c5006e1ea7_PlaylistManager.class);
    localIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", paramString);
    localIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  public static String getPrefsName()
  {
    return "com.ixlerel.dev15933.app111694.Audioplayer_1584539914_c5006e1ea7.PlaylistManager.";
  }
  
  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }
  
  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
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
    // A loader that is starting or running is marked cancelled, except while saving, so a save in
    // progress is not cut short.
    if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isStarted()) || (loader.isRunning()))) {
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((expander != null) && ((expander.isStarted()) || (expander.isRunning()))) {
      expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent == null) {
      return;
    }
    String str = paramIntent.getAction();
    if ("com.ixlerel.dev15933.app111694.Audioplayer_1584539914_c5006e1ea7.PlaylistManager.action.LOAD".equals(str))
    {
      setStatus(PlaylistStatus.LOADING);
      String localFilename = paramIntent.getStringExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME");
      // Without the extra, the limit defaults to 86,400,000 ms, which is 24 hours.
      long l = paramIntent.getLongExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((localFilename == null) || ("".equals(localFilename)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(localFilename, null);
        return;
      }
      Playlist localPlaylist = loadPlaylist(localFilename, l);
      // Checked after loading returns, because CANCEL arrives on the main thread while
      // loadPlaylist runs; any of the three signals overrides the load result.
      if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(localFilename, null);
        return;
      }
      Intent localIntent;
      // A null result that was not cancelled carries the status set in loadPlaylist, such as STALE
      // or NOT_FOUND, in the broadcast.
      if (localPlaylist == null)
      {
        localIntent = new Intent();
        localIntent.setAction("com.ixlerel.dev15933.app111694.Audioplayer_1584539914_c5006e1ea7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        localIntent.addCategory("android.intent.category.DEFAULT");
        localIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.STATUS", status.name());
        localIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", localFilename);
        broadcastManager.sendBroadcast(localIntent);
        return;
      }
      localIntent = new Intent();
      localIntent.setAction("com.ixlerel.dev15933.app111694.Audioplayer_1584539914_c5006e1ea7.PlaylistManager.broadcast.PLAYLIST_LOADED");
      localIntent.addCategory("android.intent.category.DEFAULT");
      // Assigned before the broadcast so that receivers calling getCurrentPlaylist see the new
      // playlist.
      currentPlaylist = localPlaylist;
      localIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", localFilename);
      localIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.PLAYLIST_ID", localPlaylist.id);
      broadcastManager.sendBroadcast(localIntent);
      return;
    }
    if ("com.ixlerel.dev15933.app111694.Audioplayer_1584539914_c5006e1ea7.PlaylistManager.action.EXPAND".equals(str))
    {
      setStatus(PlaylistStatus.EXPANDING);
      Playlist localPlaylist1 = currentPlaylist;
      if (localPlaylist1 == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String localPlaylistId = localPlaylist1.id;
      boolean bool = false;
      // Resource ids of four string arrays for the new tracks' files, titles, descriptions and
      // types, passed to addTracks in that order; each defaults to 0 when the extra is absent.
      int i = paramIntent.getIntExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILES_RES_ID", 0);
      int j = paramIntent.getIntExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.TITLES_RES_ID", 0);
      int k = paramIntent.getIntExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int i1 = paramIntent.getIntExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String localFilename = paramIntent.getStringExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME");
      // Saving afterwards needs the flag and a filename that is not empty; a null filename passes
      // this test, but savePlaylist then rejects it and reports ERROR_SAVING.
      if ((!"".equals(localFilename)) && (paramIntent.getBooleanExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
        bool = true;
      }
      Playlist localPlaylist2;
      if (cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, localPlaylist1.id);
        localPlaylist2 = null;
        return;
      }
      else
      {
        Resources localResources = getResources();
        if (localResources != null)
        {
          // The new playlist keeps the current playlist's id and name and copies its artist,
          // album, artwork URL and genre.
          expander = new Playlist.PlaylistExpander(localPlaylist1.id, localPlaylist1.name);
          if (expander != null)
          {
            String[] arrayOfString1 = localResources.getStringArray(i);
            String[] arrayOfString2 = localResources.getStringArray(j);
            String[] arrayOfString3 = localResources.getStringArray(k);
            String[] arrayOfString4 = localResources.getStringArray(i1);
            Playlist.PlaylistExpander localExpander = expander;
            localExpander.artist = localPlaylist1.artist;
            localExpander.album = localPlaylist1.album;
            localExpander.artworkUrl = localPlaylist1.artworkUrl;
            localExpander.genre = localPlaylist1.genre;
            localPlaylist2 = localExpander.addTracks(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
          }
          else
          {
            localPlaylist2 = null;
          }
        }
        else
        {
          localPlaylist2 = null;
        }
      }
      // Checked after build, because CANCEL may arrive while tracks are being added.
      if ((expander != null) && (expander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, localPlaylistId);
        return;
      }
      if (localPlaylist2 == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, localPlaylistId);
        return;
      }
      setStatus(PlaylistStatus.EXPANDED);
      // Receives the expanded playlist. currentPlaylist is replaced just below.
      AudioService.onPlaylistExpanded(localPlaylist2);
      Intent localIntent = new Intent();
      localIntent.setAction("com.ixlerel.dev15933.app111694.Audioplayer_1584539914_c5006e1ea7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      localIntent.addCategory("android.intent.category.DEFAULT");
      currentPlaylist = localPlaylist2;
      localIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.PLAYLIST_ID", localPlaylist2.id);
      broadcastManager.sendBroadcast(localIntent);
      // Runs after the EXPANDED broadcast, so listeners learn of the expansion before the save
      // starts.
      if (bool) {
        savePlaylist(localPlaylist2, localFilename);
      }
      return;
    }
    if ("com.ixlerel.dev15933.app111694.Audioplayer_1584539914_c5006e1ea7.PlaylistManager.action.SAVE".equals(str))
    {
      // savePlaylist sets SAVING again and reports a null currentPlaylist or a missing filename as
      // ERROR_SAVING.
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, paramIntent.getStringExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME"));
      return;
    }
    // cancelling is handled in onStartCommand
    if ("com.ixlerel.dev15933.app111694.Audioplayer_1584539914_c5006e1ea7.PlaylistManager.action.CANCEL".equals(str)) {
      return;
    }
  }
  
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    // onStartCommand runs on the main thread before the intent is queued, so CANCEL acts at once
    // on the running work instead of waiting behind it; the intent is still passed on to
    // onHandleIntent, which ignores it.
    if ((paramIntent != null) && ("com.ixlerel.dev15933.app111694.Audioplayer_1584539914_c5006e1ea7.PlaylistManager.action.CANCEL".equals(paramIntent.getAction())))
    {
      cancelled = true;
      if (loader != null) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
