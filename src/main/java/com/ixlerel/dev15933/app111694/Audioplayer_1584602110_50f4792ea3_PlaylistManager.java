/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through LocalBroadcastManager broadcasts that carry a status name, file
 * name or playlist id. Every status change goes through setStatus, which keeps the volatile field
 * and the SharedPreferences key STATUS in step, so static helpers such as isLoading can check
 * progress from another component. The static lastPlaylist links the actions: a successful load or
 * expand replaces it, and expand and save read it, so a load must succeed before either is useful.
 * Cancel intents are acted on in onStartCommand on the main thread, which sets flags that the
 * worker checks between steps.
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

public class Audioplayer_1584602110_50f4792ea3_PlaylistManager extends IntentService {
  private static final String ACTION_PREFIX = "com.ixlerel.dev15933.app111694.Audioplayer_1584602110_50f4792ea3.PlaylistManager.";
  private static final String EXTRA_PREFIX = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.";
  public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
  public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
  public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
  public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
  public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
  public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
  public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
  public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
  public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
  public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
  public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
  public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
  public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
  /**
   * Written on the worker thread by setStatus and read on the main thread in onDestroy, hence
   * volatile; broadcastError and the not-loaded broadcast send its name.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private LocalBroadcastManager broadcastManager;
  /**
   * Holds the loader of the latest load or save so that a cancel or onDestroy can mark it
   * CANCELLED while it runs; each load or save replaces it.
   */
  private volatile Playlist.PlaylistLoader loader;
  /**
   * Holds the expander of the latest expansion and keeps it after it finishes, so later
   * cancellation checks in onHandleIntent still see it.
   */
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Besides setCurrentPlaylist, it is replaced by each successful load and expansion and read by
   * expand and save; each replacement happens before the matching broadcast goes out.
   */
  private static Playlist lastPlaylist = null;
  /**
   * Set only by a cancel intent; onHandleIntent checks it after a load and before an expansion
   * starts.
   */
  private volatile boolean cancelled;
  public Audioplayer_1584602110_50f4792ea3_PlaylistManager() {
    super("Audioplayer_1584602110_50f4792ea3_PlaylistManager");
  }

  /**
   * A max age of 0 makes loadPlaylist accept the file at any age, because a limit of 0 or below
   * skips the age check.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1584602110_50f4792ea3_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  /**
   * commit writes synchronously, so the status is stored before the broadcast that follows and
   * before another component calls getStatus; mode 0 is MODE_PRIVATE.
   */
  private void saveStatus(String key, PlaylistStatus status) {
    SharedPreferences sp = getSharedPreferences(
      "com.ixlerel.dev15933.app111694.Audioplayer_1584602110_50f4792ea3.PlaylistManager", 0);
    if (sp != null) {
      SharedPreferences.Editor editor = sp.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }

  /**
   * Reads the file that saveStatus writes and gives UNKNOWN if no status was ever stored; the
   * value outlives the service, so it is the last status any instance wrote, and valueOf throws
   * IllegalArgumentException if the stored string is not a PlaylistStatus name.
   */
  static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
    PlaylistStatus ret = PlaylistStatus.UNKNOWN;
    SharedPreferences sp = contextWrapper.getSharedPreferences(
      "com.ixlerel.dev15933.app111694.Audioplayer_1584602110_50f4792ea3.PlaylistManager", 0);
    if ((sp != null) && sp.contains("STATUS")) {
      String status = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
      ret = PlaylistStatus.valueOf(status);
    }
    return ret;
  }

  /**
   * Call this before broadcastError, which sends the field's current value.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatus("STATUS", status);
  }

  /** @return the prefix used for this service's actions and broadcasts */
  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    lastPlaylist = playlist;
  }

  // The current playlist is kept in a static field so that it outlives the service instance.
  static Playlist getCurrentPlaylist() {
    return lastPlaylist;
  }

  /*
   *
   * Public convenience methods to communicate with the service
   *
   */

  /**
   * Checks if the service is expanding.
   *
   * @return true if the service is expanding, false otherwise
   */
  static boolean isExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus serviceStatus = getStatus(contextWrapper);
    return (serviceStatus == PlaylistStatus.EXPANDING);
  }

  /**
   * Checks if the service is busy loading or expanding a playlist.
   *
   * @return true if the service is busy loading or expanding a playlist, false otherwise
   */
  static boolean isLoading(ContextWrapper contextWrapper) {
    PlaylistStatus serviceStatus = getStatus(contextWrapper);
    return ((serviceStatus == PlaylistStatus.LOADING)
      || (serviceStatus == PlaylistStatus.EXPANDING));
  }

  /**
   * Checks if the service is busy saving or expanding a playlist.
   *
   * @return true if the service is busy saving or expanding a playlist, false otherwise
   */
  static boolean isBusySaving(ContextWrapper contextWrapper) {
    PlaylistStatus serviceStatus = getStatus(contextWrapper);
    return ((serviceStatus == PlaylistStatus.SAVING)
      || (serviceStatus == PlaylistStatus.EXPANDING));
  }

  /*
   *
   * Service implementation below
   *
   */

  /*
   * Lifecycle methods
   */

  @Override
  public void onCreate() {
    super.onCreate();
    // Set up before any intent is handled, since every broadcast in onHandleIntent depends on it.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  /**
   * Runs on the main thread as each intent arrives, while onHandleIntent may still be working on
   * an earlier one, so a cancel takes effect at once instead of waiting its turn in the queue.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;

        // Mark a running load or expansion as cancelled; the status is not written here.
        if (loader != null) {
          loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }

        // Stopping the service runs onDestroy, which cancels any loader or expander that is still
        // active.
        stopSelf();
      }
    }
    // Every intent, including a cancel, is still queued for onHandleIntent, which ignores the
    // cancel action.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    // Cancel any processing still running when the service is destroyed.
    // A running save is not cancelled.
    if (status != PlaylistStatus.SAVING) {
      if (loader != null) {
        if (loader.isLoading() || loader.isSaving()) {
          loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
      }
    }
    if (this.expander != null) {
      if (this.expander.isPending() || this.expander.isExpanding()) {
        this.expander.cancel();
      }
    }

    super.onDestroy();
  }

  /*
   * Implementation
   */

  private void savePlaylist(Playlist playlist, String filename) {
    // Error checking
    if ((playlist == null) || (filename == null) || ("".equals(filename))) {
      // A null playlist, as when ACTION_SAVE arrives before any load, or a null or empty filename
      // stops here with ERROR_SAVING.
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }

    // SAVING must be set before the loader is replaced, because onDestroy does not cancel the
    // loader while the status is SAVING.
    setStatus(PlaylistStatus.SAVING);

    // The new loader replaces any earlier one in the field, so a cancel during the save reaches
    // this loader.
    loader = new Playlist.PlaylistLoader(playlist);
    if (loader == null) {
      return;
    }

    // On success the status becomes SAVED and the file name is broadcast; an IOException sets
    // ERROR_SAVING and reports it through broadcastError.
    try {
      loader.save(Audioplayer_1584602110_50f4792ea3_PlaylistManager.this, filename);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(filename);
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /**
   * Returns the playlist only when the load neither failed nor was cancelled and the file is young
   * enough; otherwise it returns null and leaves the reason in the status field.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
    Playlist ret = null;

    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {
        // The clock is read before load, so time spent loading does not count toward the file's
        // age.
        long now = System.currentTimeMillis();
        loader.load(Audioplayer_1584602110_50f4792ea3_PlaylistManager.this, filename);
        boolean wasCancelled = loader.isCancelled();
        boolean failed = loader.hasFailed();
        // On cancel the status stays LOADING, on failure it becomes ERROR_LOADING, and null is
        // returned, and the caller decides what to broadcast.
        if (!wasCancelled && !failed) {
          long madeMilliSecs = now - loader.timestamp;
          // For example, with maxAgeMilliSecs 86400000, a timestamp 7200000 ms before now gives
          // madeMilliSecs 7200000, so the playlist is FRESH; one 108000000 ms old is STALE, and a
          // timestamp later than now is also STALE unless the limit is 0 or below.
          if ((maxAgeMilliSecs <= 0) || ((madeMilliSecs >= 0) && (madeMilliSecs <= maxAgeMilliSecs))) {
            ret = loader.getPlaylist(Audioplayer_1584602110_50f4792ea3_PlaylistManager.this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.playlistLoaded(ret);
          } else {
            setStatus(PlaylistStatus.STALE);
          }
        } else if (!wasCancelled) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException e) {
        // FileNotFoundException is caught before its superclass IOException; without that order,
        // NOT_FOUND would be reported as ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return ret;
  }

  // Broadcasts the current status together with the file name and playlist id, where known.
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();

    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(intent);
  }

  private void broadcastPlaylistSaved(String filename) {
    Intent intent = new Intent();

    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Called on the single worker thread, one queued intent at a time, so loads, expansions and
   * saves never overlap.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        // LOADING is stored before the filename is checked, so isLoading returns true for a moment
        // even for an invalid request.
        setStatus(PlaylistStatus.LOADING);

        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Without the extra the limit is 86400000 ms, or 24 hours; createLoadIntent passes 0
        // instead, which turns the check off.
        long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

        // Error checking
        if ((filename == null) || ("".equals(filename))) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }

        Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
        // Cancellation is checked from three sources; the expander may still be the one from an
        // earlier expansion by this instance, and if that one was cancelled, this load also ends
        // as CANCELLED_LOADING.
        if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }

        if (playlist != null) {
          if (playlist != null) {
            Intent intent1 = new Intent();
            intent1.setAction(BROADCAST_PLAYLIST_LOADED);
            intent1.addCategory(Intent.CATEGORY_DEFAULT);
            // lastPlaylist is set before sending, so a receiver that calls getCurrentPlaylist gets
            // this playlist.
            lastPlaylist = playlist;
            intent1.putExtra(EXTRA_FILENAME, filename);
            intent1.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent1);
          }
          return;
        } else {
          // The status sent here is STALE, NOT_FOUND or ERROR_LOADING.
          Intent intent1 = new Intent();
          intent1.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
          intent1.addCategory(Intent.CATEGORY_DEFAULT);
          intent1.putExtra(EXTRA_STATUS, status.name());
          intent1.putExtra(EXTRA_FILENAME, filename);
          broadcastManager.sendBroadcast(intent1);
        }
      } else if (ACTION_EXPAND.equals(action)) {
        // EXPANDING makes isExpanding, isLoading and isBusySaving all return true until the
        // expansion ends.
        setStatus(PlaylistStatus.EXPANDING);

        // Expand the playlist kept in memory from the last load.
        Playlist playlist = lastPlaylist;
        if (playlist == null) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }

        String playlistId = playlist.id;
        // An absent resource id defaults to 0, which getStringArray rejects with
        // Resources.NotFoundException, and that exception is not caught here.
        int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // save is true when the flag is set and filename is not empty, so a null filename with the
        // flag set still leads to savePlaylist, which then reports ERROR_SAVING.
        boolean save = !"".equals(filename)
          && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

        Playlist expandedPlaylist = null;
        // A cancel that arrived before this intent was handled stops it before any work is done.
        if (cancelled) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlist.id);
          return;
        } else {
          if (playlist != null) {
            Resources resources = getResources();
            if (resources != null) {
              // Stored in the field before building, so onStartCommand or onDestroy can cancel it
              // during addTracks or build.
              this.expander =
                new Playlist.PlaylistExpander(playlist.id, playlist.name);
              if (this.expander != null) {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                // The expanded playlist keeps the id, name and metadata of the loaded one, while
                // its tracks come only from the four resource arrays.
                this.expander.author = playlist.author;
                this.expander.copyright = playlist.copyright;
                this.expander.description = playlist.description;
                this.expander.artwork = playlist.artwork;
                expandedPlaylist = this.expander
                  .addTracks(files, titles, descriptions, trackTypes)
                  .build();
              }
            }
          }
        }
        // Checked after build to catch a cancel that arrived during expansion; playlistId was
        // saved earlier for this broadcast.
        if ((this.expander != null) && this.expander.isCancelled()) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }


        if (expandedPlaylist != null) {
          // AudioService receives the expanded playlist first, then lastPlaylist is replaced and
          // the broadcast is sent; an optional save then moves the status on to SAVED or
          // ERROR_SAVING.
          setStatus(PlaylistStatus.EXPANDED);
          AudioService.playlistExpanded(expandedPlaylist);
          if (expandedPlaylist != null) {
            Intent intent1 = new Intent();
            intent1.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent1.addCategory(Intent.CATEGORY_DEFAULT);
            lastPlaylist = expandedPlaylist;
            intent1.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
            broadcastManager.sendBroadcast(intent1);
          }
          if (save) {
            savePlaylist(expandedPlaylist, filename);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
        }
      } else if (ACTION_SAVE.equals(action)) {
        // SAVING is set here and again in savePlaylist, which saves whatever the last load or
        // expansion left in lastPlaylist.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(lastPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      } else if (ACTION_CANCEL.equals(action)) {
        // Handled in onStartCommand()
      }
    }
  }
}
