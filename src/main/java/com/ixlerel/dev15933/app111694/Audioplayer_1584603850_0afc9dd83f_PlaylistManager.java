/*
 * Runs playlist work on the IntentService worker thread, one request at a time: LOAD reads a saved
 * playlist, EXPAND rebuilds the current playlist from string-array resources, and SAVE writes the
 * current playlist. CANCEL is acted on in onStartCommand on the main thread, so it can reach a job
 * that is already running. Every status change goes through setStatus, which keeps the instance
 * field and a SharedPreferences copy under "STATUS" in step, so the static is* helpers can query
 * status from any context. Results go out as local broadcasts, and the static currentPlaylist is
 * the shared hand-off: LOAD and EXPAND replace it, while EXPAND and SAVE read it, so one of them
 * needs a playlist already set.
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

public class Audioplayer_1584603850_0afc9dd83f_PlaylistManager extends IntentService
{
  /**
   * Assigned in onCreate, and every broadcast path depends on that having happened first.
   */
  private LocalBroadcastManager broadcasts;
  /**
   * Kept in a field so onStartCommand and onDestroy, which run on the main thread, can mark the
   * loader of the running job as cancelled.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile PlaylistStatus status;
  /**
   * Only ever set to true, so one CANCEL makes every later LOAD or EXPAND on this service instance
   * report a cancelled result.
   */
  private volatile boolean cancelRequested;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Static, so it outlives each service instance and is shared with callers through
   * getCurrentPlaylist and setCurrentPlaylist.
   */
  private static Playlist currentPlaylist;

  public Audioplayer_1584603850_0afc9dd83f_PlaylistManager()
  {
    super("Audioplayer_1584603850_0afc9dd83f_PlaylistManager");

    status = PlaylistStatus.UNKNOWN;
  }

  /**
   * Builds an explicit LOAD intent for this service; sending it with startService queues it for
   * onHandleIntent.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager.action.LOAD", null, context, Audioplayer_1584603850_0afc9dd83f_PlaylistManager.class);

    intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", fileName);

    // A max age of 0 disables the staleness check
    intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

    return intent;
  }

  /**
   * Shared prefix of every action and broadcast name used here, for example prefix +
   * "broadcast.ERROR"; the extra keys use a different prefix.
   */
  public static String getActionPrefix()
  {
    return "com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager.";
  }

  /**
   * Reads the persisted status rather than the instance field, so it answers even when no service
   * instance exists.
   */
  static boolean isExpanding(ContextWrapper wrapper)
  {
    return readStatus(wrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus currentStatus = readStatus(wrapper);

    return (currentStatus == PlaylistStatus.LOADING) || (currentStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus currentStatus = readStatus(wrapper);

    return (currentStatus == PlaylistStatus.SAVING) || (currentStatus == PlaylistStatus.EXPANDING);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * Sends the current status name so a receiver can tell which phase failed; file name and
   * playlist ID are attached only when non-null.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();

    intent.setAction("com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager.broadcast.ERROR");

    intent.addCategory("android.intent.category.DEFAULT");

    intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.STATUS", status.name());

    if (fileName != null)
      intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", fileName);

    if (playlistId != null)
      intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.PLAYLIST_ID", playlistId);

    broadcasts.sendBroadcast(intent);
  }

  private void broadcastSaved(String fileName)
  {
    Intent intent = new Intent();

    intent.setAction("com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager.broadcast.PLAYLIST_SAVED");

    intent.addCategory("android.intent.category.DEFAULT");

    intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", fileName);

    broadcasts.sendBroadcast(intent);
  }

  /**
   * Returns null on cancel, failure, staleness or a missing file. Only failure, staleness,
   * FileNotFoundException and IOException set a status here.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    Playlist playlist = null;

    // Replaces any earlier loader, so later cancels reach only this load.
    loader = new Playlist.PlaylistLoader();

    if (loader == null)
      return null;

    try
    {
      // Taken before load so the age is measured from when the request started, not from when
      // reading finished.
      long now = System.currentTimeMillis();

      loader.load(this, fileName);

      if (loader.isCancelled())
        return null;

      if (loader.hasFailed())
      {
        setStatus(PlaylistStatus.ERROR_LOADING);

        return null;
      }

      // Example: with maxAgeMillis 86400000 and a saved timestamp 90000000 ms before now, age
      // exceeds the limit and the result is STALE.
      long age = now - loader.timestamp;

      // A saved copy from the future or older than maxAgeMillis is stale
      if (maxAgeMillis > 0L)
      {
        if ((age < 0L) || (age > maxAgeMillis))
        {
          setStatus(PlaylistStatus.STALE);

          return null;
        }

      }

      playlist = loader.createPlaylist(this);

      setStatus(PlaylistStatus.FRESH);

      // AudioService is told about the playlist before the caller stores it in currentPlaylist and
      // broadcasts it.
      AudioService.onPlaylistLoaded(playlist);

      return playlist;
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

    return playlist;
  }

  /**
   * commit writes synchronously, so a readStatus call made after setStatus returns sees the new
   * value; mode 0 is private to the app.
   */
  private void putStatus(String key, PlaylistStatus value)
  {
    SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager", 0);

    if (prefs == null)
      return;

    SharedPreferences.Editor editor = prefs.edit();

    if (editor == null)
      return;

    editor.putString(key, value.name());

    editor.commit();
  }

  /**
   * Returns UNKNOWN when no status was ever stored; valueOf throws if the stored string is not a
   * PlaylistStatus name, and only names are written here.
   */
  static PlaylistStatus readStatus(ContextWrapper wrapper)
  {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;

    String prefsName = "com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager";

    SharedPreferences prefs = wrapper.getSharedPreferences(prefsName, 0);

    if (prefs == null) {
      return result;
    }
    if (prefs.contains("STATUS"))
    {
      String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());

      result = PlaylistStatus.valueOf(statusName);
    }

    return result;
  }

  /**
   * A null or empty name, or a null playlist, ends in ERROR_SAVING with an error broadcast that
   * may carry a null file name.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist == null) || (fileName == null) || ("".equals(fileName)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);

      broadcastError(fileName, null);

      return;
    }

    // While the status is SAVING, onDestroy leaves the loader alone, so teardown does not cancel a
    // save in progress.
    setStatus(PlaylistStatus.SAVING);

    loader = new Playlist.PlaylistLoader(playlist);

    if (loader == null)
      return;
    try
    {
      loader.save(this, fileName);

      setStatus(PlaylistStatus.SAVED);

      broadcastSaved(fileName);

      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();

      setStatus(PlaylistStatus.ERROR_SAVING);

      broadcastError(fileName, null);
    }
  }

  /**
   * All status changes go through here, because the instance field feeds the broadcasts and the
   * persisted copy feeds the static readers.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    status = newStatus;

    putStatus("STATUS", newStatus);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();

    broadcasts = LocalBroadcastManager.getInstance(this);
  }

  /**
   * Marks a running or pending loader as cancelled unless a save is under way, and cancels an
   * active expander, before the service stops.
   */
  @Override
  public void onDestroy()
  {
    if ((status != PlaylistStatus.SAVING) && (loader != null))
    {
      if ((loader.isRunning()) || (loader.isPending()))
      {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }

    }

    if ((expander != null) && ((expander.isRunning()) || (expander.isPending())))
      expander.cancel();

    super.onDestroy();
  }

  /**
   * Called on the worker thread; a CANCEL intent also arrives here after onStartCommand has
   * already acted on it.
   */
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null) {
      return;
    }
    String action = intent.getAction();

    if ("com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager.action.LOAD".equals(action))
    {
      // Set first so isLoadingOrExpanding reports true for the whole load.
      setStatus(PlaylistStatus.LOADING);

      String fileName = intent.getStringExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME");

      // Without the extra, a saved playlist older than one day (86400000 ms) counts as stale.
      long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

      if ((fileName == null) || ("".equals(fileName)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);

        broadcastError(fileName, null);

        return;
      }

      Playlist playlist = loadPlaylist(fileName, maxAgeMillis);

      // Cancellation wins over any result; the checked flags include an expander left by an
      // earlier EXPAND on this instance.
      if ((cancelRequested) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);

        broadcastError(fileName, null);

        return;
      }

      if (playlist != null)
      {
        if (playlist == null) {
          return;
        }
        Intent loadedIntent = new Intent();

        loadedIntent.setAction("com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager.broadcast.PLAYLIST_LOADED");

        loadedIntent.addCategory("android.intent.category.DEFAULT");

        // Stored before the broadcast so a receiver calling getCurrentPlaylist gets the new
        // playlist.
        currentPlaylist = playlist;

        loadedIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", fileName);

        loadedIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

        broadcasts.sendBroadcast(loadedIntent);

        return;
      }

      // The STATUS extra carries the reason loadPlaylist left behind, such as NOT_FOUND, STALE or
      // ERROR_LOADING.
      Intent notLoadedIntent = new Intent();

      notLoadedIntent.setAction("com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

      notLoadedIntent.addCategory("android.intent.category.DEFAULT");

      notLoadedIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.STATUS", status.name());

      notLoadedIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", fileName);

      broadcasts.sendBroadcast(notLoadedIntent);

      return;
    }

    // Builds a new playlist from the current playlist's ID, name and metadata, plus four string
    // arrays whose resource IDs come as extras.
    if ("com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);

      Playlist source = currentPlaylist;

      if (source == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);

        broadcastError(null, null);

        return;
      }

      String playlistId = source.id;

      // A missing extra leaves 0, which is never a valid resource ID, so getStringArray throws
      // Resources.NotFoundException for it; callers pass all four.
      int filesResId = intent.getIntExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILES_RES_ID", 0);

      int titlesResId = intent.getIntExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.TITLES_RES_ID", 0);

      int descriptionsResId = intent.getIntExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

      int trackTypesResId = intent.getIntExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

      String fileName = intent.getStringExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME");

      // A null file name passes this test, so SAVE_AFTER_EXPANDING with no file name leads to
      // ERROR_SAVING in savePlaylist.
      boolean saveAfterExpanding = (!"".equals(fileName)) && (intent.getBooleanExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

      Playlist expanded = null;

      // Checked before any resources are read, so a cancel that arrived earlier skips the build
      // entirely.
      if (cancelRequested)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

        broadcastError(null, source.id);

        return;
      }
      else
      {
        Resources resources = getResources();

        if (resources != null)
        {
          expander = new Playlist.PlaylistExpander(source.id, source.name);

          if (expander != null)
          {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);

            Playlist.PlaylistExpander playlistExpander = expander;
            playlistExpander.artist = source.artist;
            playlistExpander.artwork = source.artwork;
            playlistExpander.album = source.album;
            playlistExpander.genre = source.genre;

            Playlist.PlaylistExpander withTracks = playlistExpander.setTracks(files, titles, descriptions, trackTypes);

            expanded = withTracks.build();
          }
        }
      }

      // A cancel that arrives while the build runs is caught here, and the built playlist is
      // thrown away.
      if ((expander != null) && (expander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

        broadcastError(null, playlistId);

        return;
      }

      if (expanded != null)
      {
        setStatus(PlaylistStatus.EXPANDED);

        // Receives the expanded playlist, before currentPlaylist is replaced.
        AudioService.onPlaylistExpanded(expanded);

        if (expanded != null)
        {
          Intent expandedIntent = new Intent();

          expandedIntent.setAction("com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

          expandedIntent.addCategory("android.intent.category.DEFAULT");

          // Replaced before the broadcast so receivers see the expanded playlist through
          // getCurrentPlaylist.
          currentPlaylist = expanded;

          expandedIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.PLAYLIST_ID", expanded.id);

          broadcasts.sendBroadcast(expandedIntent);
        }

        // savePlaylist then moves the status from EXPANDED to SAVING and then SAVED or
        // ERROR_SAVING.
        if (saveAfterExpanding)
        {
          savePlaylist(expanded, fileName);

          return;
        }

      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);

        broadcastError(null, playlistId);
      }

      return;
    }

    // Saves whatever currentPlaylist holds; with none loaded or expanded, the result is
    // ERROR_SAVING.
    if ("com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager.action.SAVE".equals(action))
    {
      setStatus(PlaylistStatus.SAVING);

      String fileName = intent.getStringExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME");

      savePlaylist(currentPlaylist, fileName);

      return;
    }
    // CANCEL is handled in onStartCommand
    if ("com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager.action.CANCEL".equals(action));
  }

  /**
   * Runs on the main thread as each intent arrives, so CANCEL acts at once instead of waiting
   * behind the running job. stopSelf then ends the service, which runs onDestroy.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent != null) && ("com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      cancelRequested = true;

      if (loader != null)
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

      if (expander != null) {
        expander.cancel();
      }

      stopSelf();
    }

    return super.onStartCommand(intent, flags, startId);
  }
}
