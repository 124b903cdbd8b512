/*
 * An Android activity that shows playback controls above a playlist and keeps them in step with a
 * bound AudioService. In onCreate the playlist is either built at once from resource arrays or
 * requested from the playlist manager service, which answers through local broadcasts that
 * PlaylistManagerReceiver turns into the on-screen playlist and then hands to the audio service.
 * onStart binds the service and registers the receivers; onStop saves the playlist, cancels the
 * cache task, unbinds and unregisters, so the two must stay paired. Track rows open a context menu
 * whose group id picks an action such as setting a ringtone, sharing, showing track info, managing
 * downloads or controlling playback. The shared fields playlist, audioService and the pending
 * request fields carry state across these callbacks, dialogs and permission round trips.
 */
package com.ixlerel.dev15933.app111694;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Audio player screen: playback controls on top, the playlist in a RecyclerView below.
 */
public class Audioplayer_1613976472_aebea84803 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextListener {
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Background pass that makes the cache service's per-track records agree with the files on
     * disk and with what the audio service is doing now. It returns whether any record was
     * written, and onPostExecute uses that to redraw the list only when needed.
     */
    final class CacheSyncTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] parameters) {
            // Set to true each time a flag or status is written; it is returned boxed and unboxed
            // again in onPostExecute.
            boolean cacheUpdated = false;

            // Both a playlist and a bound cache service are needed; without them the pass changes
            // nothing and returns false.
            if (playlist != null && audioCacheService != null) {
                // shouldCache decides whether an existing cache file still counts, and
                // requeueFailed decides whether QUEUED items are handed to the download queue
                // again.
                boolean shouldCache = CacheSettings.isCacheEnabled();
                boolean requeueFailed = CacheSettings.shouldResumeQueued();
                // With the audio service bound, the pass also copies live playback state onto the
                // now-playing track; the else branch below only reconciles cached files.
                if (audioService != null) {
                    // When the service is on another playlist, nowPlaying becomes the empty item,
                    // so isSameAs matches no track here and no track is treated as now playing.
                    boolean onCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem nowPlaying;
                    if (onCurrentPlaylist) {
                        nowPlaying = audioService.getCurrentItem();
                    } else {
                        nowPlaying = AudioItem.empty();
                    }
                    int trackCount = playlist.size();
                    // The isCancelled check lets onStop's cancel(true) end the loop between tracks
                    // rather than after the whole playlist.
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String streamUri = item.uri;
                            boolean isNowPlaying = item.isSameAs(nowPlaying);

                            // Only URIs the cache service tracks have records to fix; untracked
                            // tracks can still get the now-playing status below.
                            if (audioCacheService.isTracked(streamUri)) {
                                CacheItem cacheItem = audioCacheService.getItem(streamUri);
                                // A track flagged as cached loses the flag when caching is
                                // switched off, when its file name is null or empty, or when no
                                // file exists at getFilePath for that name.
                                if (cacheItem.cached) {
                                    boolean fileIsCached = shouldCache && audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                    if (!fileIsCached) {
                                        audioCacheService.setItemFlag(streamUri, false);
                                        cacheUpdated = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileIsCached = shouldCache && audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                    if (fileIsCached) {
                                        audioCacheService.setItemFlag(streamUri, true);
                                    } else {
                                        audioCacheService.setItemStatus(streamUri, CacheItem.CacheState.NONE);
                                    }
                                    cacheUpdated = true;
                                }

                                // State is read from the same cacheItem fetched above. QUEUED
                                // items are queued again only when the setting asks for it and the
                                // track is downloadable and not a live stream.
                                CacheItem.CacheState cacheState = cacheItem.state;
                                if (requeueFailed && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.source.isLiveStream()) {
                                        audioCacheService.queueDownload(item.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) && (!onCurrentPlaylist || !isNowPlaying)) {
                                    audioCacheService.setItemStatus(streamUri, CacheItem.CacheState.STOPPED);
                                    cacheUpdated = true;
                                }
                            }

                            // The service's current track takes its status from the service:
                            // STREAMING or PLAYING while playing, PAUSED while paused.
                            if (onCurrentPlaylist && isNowPlaying) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        audioCacheService.setItemStatus(streamUri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        audioCacheService.setItemStatus(streamUri, CacheItem.CacheState.PLAYING);
                                    }
                                } else if (audioService.isPaused()) {
                                    audioCacheService.setItemStatus(streamUri, CacheItem.CacheState.PAUSED);
                                } else {
                                    // Neither playing nor paused leaves the status as it is and
                                    // skips setting cacheUpdated.
                                    continue;
                                }

                                cacheUpdated = true;
                            }
                        }
                    }
                } else {
                    // With no audio service bound, only cached files are reconciled; the playback
                    // statuses are left alone.
                    int trackCount = playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String streamUri = item.uri;
                            if (audioCacheService.isTracked(streamUri)) {
                                CacheItem cacheItem = audioCacheService.getItem(streamUri);
                                if (cacheItem.cached) {
                                    boolean fileIsCached = shouldCache && audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                    // A cached track whose file is still present needs no write,
                                    // so it is skipped without marking an update.
                                    if (fileIsCached) {
                                        continue;
                                    }
                                    audioCacheService.setItemFlag(streamUri, false);
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileIsCached = shouldCache && audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                    if (fileIsCached) {
                                        audioCacheService.setItemFlag(streamUri, true);
                                    } else {
                                        audioCacheService.setItemStatus(streamUri, CacheItem.CacheState.NONE);
                                    }
                                } else {
                                    continue;
                                }

                                // Reached only after one of the writes above.
                                cacheUpdated = true;
                            }
                        }
                    }
                }
            } else if (playlist != null) {
                AudioCacheService service = audioCacheService;
            }

            return cacheUpdated;
        }

        /**
         * Runs on the main thread. The cast is safe because doInBackground returns a boolean on
         * every path, and nothing is redrawn after cancellation or while no RecyclerView exists.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean cacheUpdated = (Boolean) result;
            if (!isCancelled() && cacheUpdated && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {}
    }

    /**
     * Handles the local broadcasts from the playback service. Every broadcast is ignored unless
     * the service holds this screen's playlist, so a service playing another playlist does not
     * drive these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistPlaying()) {
                return;
            }

            // The STATE extra must hold the exact name of a PlaybackState constant; Enum.valueOf
            // throws on a null or unknown name.
            if ("com.ixlerel.dev15933.app111694.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Playing does a full refresh, which also restarts the one-second progress
                    // updates, then shows the pause button and makes sure the time is not left
                    // blinking.
                    case Playing:
                    {
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                    }
                    break;
                    // Preparing shows the new track's title and clears position and time, because
                    // the earlier track's progress no longer applies.
                    case Preparing:
                    {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);
                        stopTimeBlink();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");
                    }
                    break;
                    // Paused shows the play button and starts the blinker that toggles the
                    // current-time label.
                    case Paused:
                    {
                        updatePlayPauseButtons(false);

                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                    break;
                    // onStop clears seekBar, so it is looked up again here before being reset. The
                    // title is cleared unless it already shows the no-track string.
                    case Stopped:
                    {
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopTimeBlink();

                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                    }
                    break;
                    default:
                        break;
                }

                // Update the adapter
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // After any state change the rows are redrawn so their per-track indicators follow
                // the new state.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev15933.app111694.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra is on the same scale as getDuration, which sets the bar's
                // maximum in refreshPlaybackUi, and the same value is formatted for the time
                // label.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev15933.app111694.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormat.format(position));
                }
            } else if ("com.ixlerel.dev15933.app111694.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no-track string. For example, with the
                // service Stopped and the title showing a track name, an incoming name is replaced
                // by an empty string, which matches the Stopped case above.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    nowPlaying = "";
                }

                setTrackTitle(nowPlaying);
            } else if ("com.ixlerel.dev15933.app111694.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.ixlerel.dev15933.app111694.broadcast.ERROR".equals(action)) {
                // Playback errors are shown in the title slot; a broadcast without a message
                // leaves the title as it is.
                String errorMessage = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Handles the playlist manager's load, expand and error broadcasts, and adopts a finished
     * playlist as the screen's playlist.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean playlistSame = false;

            if ("com.ixlerel.dev15933.app111694.Audioplayer_1613976472_aebea84803.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, so it compares the old on-screen playlist
                // with the service's. It is also true when the service has no playlist at all.
                playlistSame = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                // The modes are read before the swap; getShuffleMode and getRepeatMode prefer the
                // saved preferences, so the loaded playlist takes the user's current choices
                // instead of the ones stored in the file.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loaded = Audioplayer_1613976472_aebea84803_PlaylistManager.getLoadedPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Hands the loaded playlist to the service and keeps its current track, then
                    // rebinds the adapter and indicators to the new instance.
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // Writes the adopted playlist, with the modes applied, back through the
                    // manager.
                    savePlaylist();

                    if (playlistSame) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }

                    refreshPlaybackUi();

                    // After a reload on a paused playlist the time label resumes blinking, because
                    // refreshPlaybackUi does not start the blinker.
                    if (audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev15933.app111694.Audioplayer_1613976472_aebea84803.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved copy was loaded, so the playlist is rebuilt from the resource
                // arrays, which also starts the refresh spinner.
                expandPlaylist();
            } else if ("com.ixlerel.dev15933.app111694.Audioplayer_1613976472_aebea84803.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same adoption as the load case, without the save and UI refresh, because the
                // expand request already asked the manager to save afterwards. The spinner stops
                // even when no playlist came back.
                playlistSame = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loaded = Audioplayer_1613976472_aebea84803_PlaylistManager.getLoadedPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (playlistSame) {
                        audioService.setPlaylist(playlist);
                        audioService.errorCount = 0;
                    }
                }

                stopRefreshSpinner();
            } else if ("com.ixlerel.dev15933.app111694.Audioplayer_1613976472_aebea84803.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev15933.app111694.Audioplayer_1613976472_aebea84803.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra must name a PlaylistStatus constant. Only an expansion error
                // needs handling here, to stop the spinner started by expandPlaylist.
                String statusString = intent.getStringExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;
                        default:
                            break;
                    }
                }
            }

        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.ixlerel.dev15933.app111694.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    private static boolean autoAdvanceEnabled = true;
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable uses
     * it.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * These flags decide which context-menu entries onItemContextMenu adds and which groups
     * onContextItemSelected acts on.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    private boolean shareMenuAllowed = true;
    /**
     * Tints for the controls (primary) and the mode indicators (secondary). applyColorTheme sets
     * secondaryColor on every call; primaryColor keeps this starting value only when no swatch is
     * given and no toolbar theme attribute resolves.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;

    /**
     * Flipped on each blinker tick to alternate the current-time label between visible and
     * invisible.
     */
    private boolean timeVisible = false;

    /**
     * serviceBound is true from onServiceConnected until a disconnect or onStop. bindRequested
     * stops onStart from binding twice before the connection arrives. onStop unbinds when either
     * is set, then clears both.
     */
    private boolean serviceBound = false;
    private AudioService audioService;
    private boolean bindRequested = false;

    /**
     * The playlist shown in the list. It is compared with the service's playlist through
     * isSamePlaylist, replaced by manager broadcasts, and swapped for the service's own instance
     * in onServiceConnected when the two are the same playlist.
     */
    private Playlist playlist;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Null while the refresh action is not offered or the menu has not been built yet; the spinner
     * methods check it before touching the action view.
     */
    private MenuItem refreshMenuItem;

    /**
     * Mirrors the text last given to setTrackTitle, even when the view is missing. It is saved
     * across recreation and compared with the no-track string to decide whether a title may be
     * replaced.
     */
    private String statusText;
    /**
     * These views are looked up lazily and cached; onStop clears seekBar and trackTitleView, so
     * the next use looks them up again.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private AudioServiceReceiver serviceReceiver;
    private boolean retainingConfig;
    /**
     * Track index from the launching intent, -1 meaning none. It is consumed by the first autoplay
     * after both the service and the playlist are ready.
     */
    private int autoPlayTrack = -1;
    /**
     * pendingRequestCode is 1, 2 or 3 for ringtone, notification or alarm, or -1 for none.
     * pendingRingtoneType holds the track index, which later becomes setAsSound's first argument.
     * Both survive the permission and settings round trips.
     */
    private int pendingRequestCode = -1;

    private int pendingRingtoneType = -1;
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * One toast is reused so that a new message replaces the one on screen instead of queueing
     * behind it.
     */
    private Toast toast = null;

    private int toolbarColor;
    /**
     * refreshSpinning records a spinner request made before the refresh menu item existed;
     * onCreateOptionsMenu honours it. refreshAvailable decides whether the refresh item is kept.
     * Both are saved across recreation.
     */
    private boolean refreshSpinning;
    private boolean refreshAvailable;
    /**
     * State of the track info dialog, saved in onSaveInstanceState and read back in onCreate so
     * the dialog is rebuilt the same after rotation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Content view of dialog 2, inflated in onCreateDialog and filled in onPrepareDialog.
     */
    private View trackInfoView;
    /**
     * The item whose info is being fetched. It is put into the saved state so the fetch can start
     * again after recreation.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running info fetch; the progress dialog's cancel and onDestroy cancel it.
     */
    InfoTask trackInfoTask;
    /**
     * URI of the last item whose lookup produced no result. A repeat request for the same live
     * stream then opens the dialog at once with an empty result instead of fetching again.
     */
    volatile String lastBadHtml;
    /**
     * When true, refreshPlaylistAdapter or onServiceConnected starts playback from track 0.
     * onCreate sets it to false.
     */
    private boolean pendingAutoPlay;
    private boolean playlistExpandable;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * A no-argument Handler uses the looper of the constructing thread, which for an activity is
     * the main thread, so posted dialog work runs on the UI thread.
     */
    private final Handler handler = new Handler();
    private CacheSyncTask cacheTask;
    private MetadataCache cacheTracker;

    /**
     * On connect the screen's playlist and the service's playlist are reconciled first, then any
     * pending autoplay runs, because playTrackAt needs audioService to be set.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder wraps a reference to the service; if get() returns null, audioService
            // stays null and the null checks below skip the playlist work.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            serviceBound = true;

            refreshPlaybackUi();

            if (audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }

            // A service with no tracks simply takes this screen's playlist, with its error count
            // and pending start cleared.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.errorCount = 0;
                    audioService.setStartPending(false);
                } else {
                    // When both hold the same playlist, the screen adopts the service's instance
                    // so that the current index and shuffle order match what is actually playing.
                    // When they differ, both are left alone until the user plays something here.
                    boolean playlistSame = playlist.isSamePlaylist(servicePlaylist);
                    if (playlistSame) {
                        playlist = servicePlaylist;
                        audioService.errorCount = 0;
                        audioService.setStartPending(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // An index from the launch intent takes precedence over a start from track 0; both
                // are consumed here so they do not fire again on a later connect.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    // Start playback from beginning
                    playTrackAt(0);
                    pendingAutoPlay = false;
                }
            }

            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        // Only the flag is cleared; audioService keeps its reference until onDestroy.
        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    /**
     * Reads the first visible row stored by saveListState. This is the activity's own preferences
     * file, not the shared player preferences used for the modes.
     */
    private void restoreListScroll() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int firstVisibleItem = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(firstVisibleItem);
            }
        }
    }

    /**
     * Yields "audio_event".
     */
    private static String analyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Reads PLAYLIST_MODE, defaulting to SEQUENTIAL, so it returns null only when no preferences
     * object is available. A stored name that is not a ShuffleMode constant makes valueOf throw.
     */
    private Playlist.ShuffleMode loadSavedShuffleMode() {
        SharedPreferences preferences = getPlayerPrefs();
        Playlist.ShuffleMode mode = null;

        if (preferences != null) {
            String shuffleName = preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            mode = Playlist.ShuffleMode.valueOf(shuffleName);
        }

        return mode;
    }

    /**
     * The saved preference wins; the playlist's mode, then the service's, then SEQUENTIAL apply
     * only when no preferences object is available.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadSavedShuffleMode();

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Reads REPEAT_MODE, defaulting to OFF, so it returns null only when no preferences object is
     * available.
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        SharedPreferences preferences = getPlayerPrefs();
        Playlist.RepeatMode mode = null;

        if (preferences != null) {
            String repeatName = preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            mode = Playlist.RepeatMode.valueOf(repeatName);
        }

        return mode;
    }

    /**
     * Same precedence as getShuffleMode: saved preference, then playlist, then service, then OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadSavedRepeatMode();

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * A named preferences file holding the shuffle and repeat keys, kept apart from the list
     * scroll state.
     */
    private SharedPreferences getPlayerPrefs() {
        return getSharedPreferences("com.ixlerel.dev15933.app111694.AudioActivity", MODE_PRIVATE);
    }

    /**
     * requestCode 1, 2 or 3 picks the sound type, and type carries the track index. With storage
     * permission already granted the sound is set at once; otherwise either a rationale dialog or
     * the system request runs, and onRequestPermissionsResult finishes the work.
     */
    private void requestStorageAndSetSound(int requestCode, int type) {
        pendingRequestCode = requestCode;
        pendingRingtoneType = type;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The positive button asks for the permission with the stored code; any
                        // other button forgets the pending request so a later result cannot act on
                        // it.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                ActivityCompat.requestPermissions(Audioplayer_1613976472_aebea84803.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                            }

                            break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                            {
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                            }

                            break;
                        }
                    }
                };

                // Dismissing the dialog with back or an outside tap clears the pending request
                // just like the negative button.
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                    }
                };

                showConfirmDialog(getString(R.string.file_save_permission_request), dialogClickListener, cancelListener);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // For example, requestCode 2 with type 5 calls setAsSound(5, TYPE_NOTIFICATION) and
            // sets track 5 as the notification sound. Any other code does nothing, and the pending
            // state is cleared in every case.
            switch (requestCode) {
                case 1:
                    setAsSound(type, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(type, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(type, RingtoneManager.TYPE_ALARM);
                    break;
            }

            pendingRequestCode = -1;
            pendingRingtoneType = -1;
        }
    }

    /**
     * Before Android M there is no runtime write-settings grant, so the check passes.
     */
    private boolean canWriteSettings() {
        boolean settingsDeclared = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingsDeclared = Settings.System.canWrite(this);
        }

        return settingsDeclared;
    }

    /**
     * Asks the user to open the system screen that grants this app write-settings access.
     * Returning from it arrives in onActivityResult with code 50, which then moves on to the
     * storage permission step.
     */
    private void requestWriteSettingsAndSetSound(int requestCode, int type) {
        pendingRequestCode = requestCode;
        pendingRingtoneType = type;

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                    {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI makes the settings screen open on this app's own entry.
                        intent.setData(Uri.parse("package:com.ixlerel.dev15933.app111694"));
                        startActivityForResult(intent, 50);
                    }

                    break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                    {
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                    }

                    break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        };

        showConfirmDialog(getString(R.string.write_settings_permission_request), dialogClickListener, cancelListener);
    }

    /**
     * The same click listener serves both buttons; it tells them apart by the which argument.
     */
    private void showConfirmDialog(String dialogMessage, DialogInterface.OnClickListener dialogClickListener, DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(dialogMessage)
                .setPositiveButton(android.R.string.ok, dialogClickListener)
                .setNegativeButton(android.R.string.cancel, dialogClickListener)
                .setOnCancelListener(cancelListener);

        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Called from the info task callbacks or the asset error path. It clears the fetch state at
     * once, then posts the dialog work to the main thread, where it closes progress dialog 3 and
     * shows info dialog 2.
     */
    private void showTrackInfoDialog(final AudioItem item, final ItemResult result) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);

                    String shoutcastInfo;
                    // A null result or the shared empty result (compared by identity) means no
                    // metadata, so only the item's own title is shown and the stream section stays
                    // empty.
                    if (result == null || result == ItemResult.empty()) {
                        trackInfoTitle = item.title;
                        shoutcastInfo = "";
                    } else {
                        String lineSeparator = System.getProperty("line.separator");
                        // For example, item title "Morning Show" with result title "Song A"
                        // becomes "Morning Show", a blank line, then "Song A".
                        if (result.getTitle().length() > 0) {
                            trackInfoTitle = item.title + lineSeparator + lineSeparator + result.getTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }

                        // Stream statistics, one per line: online or offline by the status value
                        // (any nonzero value counts as online), current listeners against slots,
                        // peak, maximum and bitrate.
                        shoutcastInfo = getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator +
                                getString(R.string.metadata_current_listeners, result.currentListeners, result.listenerSlots) + lineSeparator +
                                getString(R.string.metadata_peak_listeners, result.peakListeners) + lineSeparator +
                                getString(R.string.metadata_max_listeners, result.maxListeners) + lineSeparator +
                                getString(R.string.metadata_bitrate, result.bitrate);
                    }

                    trackInfoShoutcast = shoutcastInfo;
                    // This path never fills artist, album or year, so onPrepareDialog hides those
                    // sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);
                    // Records a URI whose lookup produced nothing, so the next request for the
                    // same live stream skips the fetch.
                    if (hasNewBadHtml(item.uri) && (result == null || result == ItemResult.empty())) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * True when the URI is non-null and differs from the last one that gave no result; a null URI
     * gives false.
     */
    private boolean hasNewBadHtml(String badContent) {
        boolean hasNew = false;

        if (badContent != null && !badContent.equals(lastBadHtml)) {
            hasNew = true;
        }

        return hasNew;
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.next:
            {
                // While the service holds this playlist, next is sent to the service. Otherwise
                // only this playlist's cursor moves, with the MANUAL reason, and the list is
                // redrawn.
                if (isCurrentPlaylistPlaying()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        playlist.moveNext(Playlist.PlaylistAdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
            case R.id.play:
            {
                // Play gives the service this playlist even if it held another one, and starts at
                // this playlist's current index (0 without a playlist). Nothing happens until the
                // service is bound.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.errorCount = 0;

                    int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                    analyticsEventName();
                    getActivityTitleForAnalytics();
                }
            }
            break;
            case R.id.pause:
            {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            break;
            case R.id.prev:
            {
                // Mirrors next: the service handles it while it holds this playlist; otherwise
                // only the local cursor moves back.
                if (isCurrentPlaylistPlaying()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                } else {
                    if (playlist != null) {
                        playlist.movePrevious();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
            case R.id.stop:
            {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            break;
            // Toggles between the two shuffle modes and shows a toast saying which one is now on.
            case R.id.indicator_shuffle:
            {
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            break;
            // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast for each
            // new mode.
            case R.id.indicator_repeat:
            {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
            break;
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when enable is true and the
     * service holds this playlist.
     */
    private void updatePlayPauseButtons(boolean enable) {
        boolean shouldHidePlay = enable && isCurrentPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (shouldHidePlay) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (shouldHidePlay) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SHUFFLE is tinted with primaryColor and keeps the current drawable; SEQUENTIAL resets to the
     * plain shuffle icon tinted with secondaryColor.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            int color;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = secondaryColor;
                    break;
                case SHUFFLE:
                    color = primaryColor;
                    break;
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffleButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one icon; the active modes take primaryColor and OFF takes
     * secondaryColor, and the final setColorFilter sets the tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            int color;
            switch (repeatMode) {
                case OFF:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = secondaryColor;
                    break;
                case ONE_TRACK:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = primaryColor;
                    break;
                case ALL_TRACKS:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    color = primaryColor;
                    break;
                default:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            repeatView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Uses the static checker shared by all instances, with the "material" key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1613976472_aebea84803_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Called by Android when the activity is first created.
     * Initializes the activity's state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The super call must come first; the lookups below rely on the content view set through
        // the setContentView override.
        super.onCreate(savedInstanceState);

        // Get access to the local broadcast manager
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1613976472_aebea84803_activity_title);

        // Inflate local view stub
        ViewStub localStub = (ViewStub) findViewById(R.id.music_controls);
        // setInflatedId(NO_ID) lets the inflated root keep the id it declares instead of taking a
        // new one. The stub is hidden when inflation returns nothing.
        if (localStub != null) {
            localStub.setLayoutResource(R.layout.music_controls);
            localStub.setInflatedId(ViewStub.NO_ID);
            View localRoot = localStub.inflate();
            if (localRoot == null) {
                localStub.setVisibility(View.GONE);
            }
        }

        // Set references to local buttons
        if (playButton == null) {
            // Every control routes to onClick, which dispatches on the view id; a missing button
            // is skipped.
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // Setup the playlist view
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // layoutManager is kept as a field because saveListState and restoreListScroll read and
        // set the scroll position through it.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // -1 marks an unset accent colour, which is then replaced with the app's default.
        if (accentColor == -1) {
            accentColor = AppNameResolver.getDefaultColor(this);
        }

        boolean saveInstanceStateExists = false;
        if (savedInstanceState != null) {
            // saveInstanceStateExists becomes true when the info dialog was open or a fetch was
            // pending; it is used below to load the saved playlist without an age limit. The key
            // strings must match those written in onSaveInstanceState.
            showingTrackInfo = saveInstanceStateExists = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                saveInstanceStateExists = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The restored status is shown at once so the title does not flash the no-track
                // string before the service connects.
                setTrackTitle(statusText);
            }
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshAvailable = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // The autoplay index is read only on a fresh launch, so recreation after rotation does not
        // start the track again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        pendingAutoPlay = false;
        // When the manager is already busy, a new request is not issued; the result will still
        // arrive through PlaylistManagerReceiver.
        if (!Audioplayer_1613976472_aebea84803_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1613976472_aebea84803_track_types, R.array.Audioplayer_1613976472_aebea84803_track_files);
            if (playlistExpandable) {
                // Playlist can be expanded. Load it using the singleton manager.
                refreshAvailable = true;
                // A fresh launch asks for a saved playlist no older than 86,400,000 ms, which is
                // 24 hours. When a dialog is being restored the value is 0 instead.
                startPlaylistLoad(showingTrackInfo || saveInstanceStateExists ? 0L : 86400000L);
            } else {
                // Playlist cannot be expanded. Build it from the resource arrays.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.prefix = "Audioplayer_1613976472_aebea84803/playlist_4";
                // A playlist that cannot be expanded is built synchronously from the four resource
                // arrays with the saved modes, and the adapter is attached right away.
                Playlist.PlaylistExpander resourceExpander = playlistExpander.fromResources(this,
                        R.array.Audioplayer_1613976472_aebea84803_track_files,
                        R.array.Audioplayer_1613976472_aebea84803_track_titles,
                        R.array.Audioplayer_1613976472_aebea84803_track_descriptions,
                        R.array.Audioplayer_1613976472_aebea84803_track_types);
                resourceExpander.sourceType = Playlist.PlaylistSourceType.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.ownerClassName = getClass().getName();

                playlist = resourceExpander.build();

                refreshPlaylistAdapter();
            }
        } else {
            if (savedInstanceState == null) {
                // On a fresh launch the flags are recomputed; after recreation the restored values
                // stay.
                refreshAvailable = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1613976472_aebea84803_track_types, R.array.Audioplayer_1613976472_aebea84803_track_files);
            }

            // Shows the spinner for an expansion already in progress; if the menu is not built
            // yet, the request is deferred through refreshSpinning.
            if (Audioplayer_1613976472_aebea84803_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }

        // The hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            // Records the rotation at creation; stays -1 when no display is available.
            displayRotation = display.getRotation();
        }

        // -1 asks applyColorTheme to derive the colours from the toolbar theme rather than from a
        // swatch.
        applyColorTheme(-1);
    }

    @Override
    protected void onToolbarSwatchReady(int primarySwatch, int swatch) {
        // -1 means no primary swatch, so the controls' background is left as it is; the second
        // swatch is still applied below.
        if (primarySwatch != -1) {
            toolbarColor = primarySwatch;

            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(toolbarColor);
            }
        }

        applyColorTheme(swatch);
    }

    /**
     * A swatch of -1 takes the toolbar theme's foreground colour as primary; any other value is
     * used as is. The secondary colour is derived from the theme and the primary colour, or equals
     * the primary colour when no toolbar theme resolves.
     */
    private void applyColorTheme(int swatch) {
        if (swatch == -1) {
            int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                primaryColor = ThemeUtils.getForegroundColor(ThemeUtils.wrap(this, toolbarTheme));
            }
        } else {
            primaryColor = swatch;
        }

        secondaryColor = primaryColor;

        int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.wrap(this, toolbarTheme), primaryColor);
        }

        ImageView playControl = (ImageView) findViewById(R.id.play);
        if (playControl != null) {
            playControl.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseControl = (ImageView) findViewById(R.id.pause);
        if (pauseControl != null) {
            pauseControl.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitleControl = (TextView) findViewById(R.id.track_title);
        if (trackTitleControl != null) {
            trackTitleControl.setTextColor(primaryColor);
        }

        TextView currentTimeControl = (TextView) findViewById(R.id.time_current);
        if (currentTimeControl != null) {
            currentTimeControl.setTextColor(primaryColor);
        }

        ImageView prevControl = (ImageView) findViewById(R.id.prev);
        if (prevControl != null) {
            prevControl.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView nextControl = (ImageView) findViewById(R.id.next);
        if (nextControl != null) {
            nextControl.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            // The indicators get the secondary tint here; updateShuffleIndicator and
            // updateRepeatIndicator later tint them by mode.
            shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView totalTimeControl = (TextView) findViewById(R.id.time_total);
        if (totalTimeControl != null) {
            totalTimeControl.setTextColor(primaryColor);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean isSelected = false;
        // The menu item id carries the row position and the group id carries the action, as set up
        // in onItemContextMenu.
        int trackIndex = item.getItemId();
        if (trackIndex != -1) {
            isSelected = true;
            int group = item.getGroupId();
            switch (group) {
                // Each sound type checks write-settings access first and storage permission
                // second; the settings round trip resumes the storage step in onActivityResult.
                case 1:
                {
                    if (ringtoneAllowed) {
                        if (canWriteSettings()) {
                            requestStorageAndSetSound(1, trackIndex);
                        } else {
                            requestWriteSettingsAndSetSound(1, trackIndex);
                        }
                    }
                }
                break;
                case 2:
                {
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            requestStorageAndSetSound(2, trackIndex);
                        } else {
                            requestWriteSettingsAndSetSound(2, trackIndex);
                        }
                    }
                }
                break;
                case 3:
                {
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            requestStorageAndSetSound(3, trackIndex);
                        } else {
                            requestWriteSettingsAndSetSound(3, trackIndex);
                        }
                    }
                }
                break;
                case 4:
                {
                    // Builds a share text for the row's track, falling back to a line with the
                    // app's name when the track yields no text.
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                String textToShare = buildListeningText(audioItem);

                                if (textToShare.length() == 0) {
                                    textToShare = getString(R.string.listening_to, AppNameResolver.getAppName(this, accentColor));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                }
                break;
                case 6:
                {
                    // Stores the item and shows progress dialog 3; its onPrepareDialog starts the
                    // info fetch.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            pendingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }

                }
                break;
                case 11:
                {
                    // Live streams and non-downloadable items are ignored; a download that starts
                    // playback when done needs a finished file.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.source.isLiveStream()) {
                            PendingIntent playPendingIntent = null;

                            // Every PendingIntent gets a fresh request code from UniqueIds.
                            // PendingIntents with equal intents and codes are matched and reused
                            // and extras do not count, so shared codes would let one track's play
                            // request replace another's.
                            int requestCode = UniqueIds.next();

                            Playlist playlistToPlay = playlist;
                            String titleToPlay = audioItem.title;

                            // Intent that starts playback once the download is done
                            Intent playIntent = new Intent("com.ixlerel.dev15933.app111694.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TRACK_INDEX", trackIndex);
                            playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);

                            // Add the playlist to the play intent
                            if (playlistToPlay != null) {
                                // The playlist id, manager prefix and title let the service find
                                // and label the track when the PendingIntent fires later.
                                playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYLIST_ID", playlistToPlay.id);
                            }

                            playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1613976472_aebea84803_PlaylistManager.getPrefix());

                            // Add the title if it is longer than zero
                            if (titleToPlay != null && !titleToPlay.isEmpty()) {
                                playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TITLE", titleToPlay);
                            }

                            // Add an intent to re-load the playlist before playing, if needed
                            Intent loadIntent = Audioplayer_1613976472_aebea84803_PlaylistManager.createLoadIntent(this, "Audioplayer_1613976472_aebea84803_playlist.json");
                            // The nested load PendingIntent lets the service reload the saved
                            // playlist file before playing, with its own unique request code.
                            PendingIntent playlistPendingIntent = PendingIntent.getService(this, UniqueIds.next(), loadIntent, 0);
                            playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYLIST_LOAD_INTENT", playlistPendingIntent);

                            playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (playPendingIntent != null) {
                                // Queue the download
                                if (audioCacheService != null) {
                                    // With the cache service bound the download is queued
                                    // directly; otherwise a DOWNLOAD intent carries the URI, the
                                    // autoplay flag and the play PendingIntent to a started cache
                                    // service.
                                    audioCacheService.downloadFile(audioItem.uri, false, true, playPendingIntent);
                                } else {
                                    Intent downloadIntent = new Intent("com.ixlerel.dev15933.app111694.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI", audioItem.uri);
                                    downloadIntent.putExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY_INTENT", playPendingIntent);
                                    startService(downloadIntent);
                                }

                                analyticsEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }
                case 12:
                {
                    // Queues the download with no playback afterwards, either directly or through
                    // a DOWNLOAD intent with AUTOPLAY false.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.source.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.queueDownload(audioItem.uri);
                            } else {
                                Intent queueIntent = new Intent("com.ixlerel.dev15933.app111694.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                queueIntent.putExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI", audioItem.uri);
                                queueIntent.putExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY", false);
                                startService(queueIntent);
                            }
                        }
                    }
                }
                break;
                case 13:
                {
                    // Cancelling needs the bound cache service; without it the choice does
                    // nothing.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                }
                break;
                case 14:
                case 15:
                {
                    // Both groups start playback of the chosen row.
                    playTrackAt(trackIndex);

                    analyticsEventName();
                    getActivityTitleForAnalytics();
                }
                break;
                case 16:
                {
                    // Pauses only when the row is the current track of the playlist the service
                    // holds; for any other row nothing happens.
                    if (audioService != null && playlist != null) {
                        Playlist playingPlaylist = audioService.getPlaylist();
                        boolean isCurrentTrack = playlist.isSamePlaylist(playingPlaylist) && playlist.isCurrentIndex(trackIndex);
                        if (isCurrentTrack) {
                            audioService.errorCount = 0;
                            audioService.setStartPending(false);
                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                }
                break;
                case 17:
                {
                    // Stops only when the row is the current track of the service's playlist.
                    if (audioService != null && playlist != null) {
                        Playlist playingPlaylist = audioService.getPlaylist();
                        boolean needsStop = playlist.isSamePlaylist(playingPlaylist) && playlist.isCurrentIndex(trackIndex);
                        if (needsStop) {
                            audioService.errorCount = 0;
                            audioService.setStartPending(false);
                            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                }
                break;
                case 18:
                {
                    // On the current track this seeks to the start and resets the cache item's
                    // count. On any other track it only resets the count, which needs the cache
                    // service. The rows are redrawn after either.
                    if (audioService != null && playlist != null) {
                        boolean needsRefresh = false;
                        Playlist playingPlaylist = audioService.getPlaylist();
                        if (playlist.isSamePlaylist(playingPlaylist) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.errorCount = 0;
                            audioService.setStartPending(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setItemCount(playlist.getTrackUri(trackIndex), 0);
                            }
                            needsRefresh = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemCount(playlist.getTrackUri(trackIndex), 0);
                            needsRefresh = true;
                        }

                        if (needsRefresh) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
                case 19:
                {
                    // Deletes the cached file directly when bound, otherwise through a DELETE
                    // intent to the cache service.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteFile(audioItem.uri);
                            } else {
                                Intent deleteIntent = new Intent("com.ixlerel.dev15933.app111694.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI", audioItem.uri);
                                startService(deleteIntent);
                            }
                        }
                    }
                }
                break;
                default:
                {
                    isSelected = super.onContextItemSelected(item);
                }
                break;
            }
        } else {
            // Items without a track id belong to the superclass.
            isSelected = super.onContextItemSelected(item);
        }

        return isSelected;
    }

    /**
     * Treats the device as a phone when no TelephonyManager is available or its phone type is not
     * NONE. Both the ringtone menu entry and the ringtone action need this.
     */
    private boolean hasPhoneService() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the list position and playback state whenever the screen leaves the foreground.
        saveListState();
        retainingConfig = false;
    }

    /**
     * Checks, in order, mounted storage, a playlist, a valid index and item, a non-live source
     * and, for ringtones only, phone support. Each failure shows a toast; success hands the item,
     * the playlist folder and the type to SetRingtoneService.
     */
    private void setAsSound(int trackIndex, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(trackIndex)) {
                    audioItem = playlist.getItem(trackIndex);
                }

                if (audioItem != null) {
                    if (audioItem.source.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // Only the ringtone type needs telephony; notification and alarm sounds
                        // can be set on any device.
                        if (hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.ixlerel.dev15933.app111694.SetRingtoneService.AUDIO_ITEM", audioItem);
                            setRingtoneIntent.putExtra("com.ixlerel.dev15933.app111694.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            setRingtoneIntent.putExtra("com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(setRingtoneIntent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 50 is the return from the write-settings screen. The result code is ignored and
        // access is checked again, because the user may have changed the setting and come back
        // either way.
        switch (requestCode) {
            case 50:
            {
                if (canWriteSettings()) {
                    // The user granted permission.
                    if (pendingRequestCode != -1 && pendingRingtoneType != -1) {
                        requestStorageAndSetSound(pendingRequestCode, pendingRingtoneType);
                    }
                } else {
                    // The user didn't grant the permission.
                    pendingRequestCode = -1;
                    pendingRingtoneType = -1;
                }
            }
        }

        // Every result, including code 50, also goes to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1, 2 and 3 map to ringtone, notification and alarm. pendingRingtoneType holds the
        // track index, so it becomes setAsSound's first argument. An empty result array means the
        // request was cancelled.
        switch (requestCode) {
            case 1:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
                }
            }

            break;
            case 2:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
                }
            }

            break;
            case 3:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
                }
            }

            break;
            default:
            {
                // Other requests
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

            break;
        }

        // The pending request is cleared after every result, granted or not, so a stale one cannot
        // fire later.
        pendingRequestCode = -1;
        pendingRingtoneType = -1;
    }

    private String getSoundTypeName(int type) {
        int id;

        // Only the three RingtoneManager types are accepted; any other value throws
        // IllegalArgumentException.
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                id = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                id = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                id = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
        }

        return getString(id);
    }

    /**
     * For example, title "Song", album "A", no artist and year "1999" give "Song (A, 1999)",
     * followed by the URI when the item has a shareable one. Without a title only the URI is used.
     * The result is always wrapped in the listening_to string, even when the text is empty.
     */
    private String buildListeningText(AudioItem audioItem) {
        String currentItemText = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                currentItemText = title;

                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasAlbum || hasArtist || hasYear) {
                    currentItemText += " (";

                    if (hasAlbum) {
                        currentItemText += album;
                        if (hasArtist) {
                            currentItemText += ", " + artist;
                        }

                        if (hasYear) {
                            currentItemText += ", " + year;
                        }
                    } else if (hasArtist) {
                        currentItemText += artist;
                        if (hasYear) {
                            currentItemText += ", " + year;
                        }
                    } else if (hasYear) {
                        currentItemText += year;
                    }

                    currentItemText += ")";
                }

                if (audioItem.hasShareableUri()) {
                    if (currentItemText.length() > 0) {
                        currentItemText += " ";
                    }

                    currentItemText += audioItem.uri;
                }
            } else if (audioItem.uri != null && audioItem.uri.length() > 0) {
                currentItemText = audioItem.uri;
            }
        }

        return getString(R.string.listening_to, currentItemText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // When sharing is allowed the share item stays on the action bar with its own icon;
        // otherwise it is removed.
        if (shareMenuAllowed) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only when refresh is available, and a spinner requested before
        // the menu existed starts now.
        if (refreshAvailable) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match those read in onCreate, including the unusual "LastBad7Html".
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is taken from the open dialog's scroll view, so onPrepareDialog can
        // restore it after recreation.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", refreshAvailable);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;

        switch (id) {
            // Dialog 2 shows track info; leaving it by OK or cancel clears showingTrackInfo so it
            // is not restored on the next recreation.
            case 2:
            {
                LayoutInflater inflater = LayoutInflater.from(this);

                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        });

                dialog = builder.create();
            }

            break;
            case 3:
            {
                // Dialog 3 is an indeterminate progress dialog. Cancelling it stops the fetch and
                // removes the dialog, so the next showDialog(3) builds a fresh one.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface d) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
            }
            break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2:
            {
                // Runs on each showDialog(2), so the content is rebuilt from the fields each time.
                // Every section below shows its heading, divider and text only when its field is
                // non-empty, and hides all three otherwise.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // An empty or missing title falls back to the track_has_no_title string.
                        titleText.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    View lineView;

                    final View artistTextView = trackInfoView.findViewById(R.id.artist_heading);
                    lineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistTextView != null) {
                            artistTextView.setVisibility(View.VISIBLE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }

                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistTextView != null) {
                            artistTextView.setVisibility(View.GONE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }

                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    final View albumTextView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumTextView != null) {
                            albumTextView.setVisibility(View.VISIBLE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }

                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumTextView != null) {
                            albumTextView.setVisibility(View.GONE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }

                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    final View yearTextView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearTextView != null) {
                            yearTextView.setVisibility(View.VISIBLE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }

                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearTextView != null) {
                            yearTextView.setVisibility(View.GONE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }

                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    final View shoutcastTextView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }

                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setVisibility(View.GONE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }

                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    final View descriptionTextView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.VISIBLE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }

                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the dialog lays out its
                                // content; scrolling earlier would be limited by the unmeasured
                                // view.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.GONE);
                        }

                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }

                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
            }

            break;
            case 3:
            {
                // Runs every time dialog 3 is shown, including when it is restored after
                // recreation with pendingTrackInfoItem read back from the saved state.
                final AudioItem item = pendingTrackInfoItem;
                if (item != null) {
                    if (item.source.isLiveStream()) {
                        // A live stream whose URI last gave no result opens the info dialog at
                        // once with the empty result; any other stream is queried by
                        // StreamInfoTask.
                        if (hasNewBadHtml(item.uri)) {
                            pendingTrackInfoItem = item;
                            InfoReceiver streamCallback = new InfoReceiver() {
                                @Override
                                public void onInfoReady(ItemResult result) {
                                    showTrackInfoDialog(item, result);
                                }
                            };
                            StreamInfoTask task = new StreamInfoTask(streamCallback);
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        } else {
                            showTrackInfoDialog(item, ItemResult.empty());
                        }
                    } else {
                        pendingTrackInfoItem = item;
                        AudioInfoReceiver callback = new AudioInfoReceiver() {
                            @Override
                            public void onInfoReady(ItemResult result) {
                                showTrackInfoDialog(item, result);
                            }
                        };
                        // Assets are opened from the app package, under the playlist folder when
                        // one is set. For example, folder "tracks" and URI "a.mp3" open
                        // "tracks/a.mp3".
                        if (item.isAsset()) {
                            LocalInfoTask task = new LocalInfoTask(callback);
                            trackInfoTask = task;
                            try {
                                String itemsFolder = playlist != null ? playlist.folder : null;
                                String filePath = item.uri;
                                if (itemsFolder != null && !"".equals(itemsFolder)) {
                                    filePath = itemsFolder + "/" + filePath;
                                }
                                AssetFileDescriptor fd = getAssets().openFd(filePath);
                                task.execute(new AssetFileDescriptor[]{fd});
                            } catch (IOException e1) {
                                e1.printStackTrace();

                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            showTrackInfoDialog(item, null);
                                        }
                                    });
                                }
                            }
                        } else {
                            // Items that are neither live streams nor assets are read remotely by
                            // URI.
                            RemoteInfoTask task = new RemoteInfoTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                } else if (handler != null) {
                    // With no pending item there is nothing to fetch, so the progress dialog is
                    // removed in a posted step after the current prepare call returns.
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(3);
                        }
                    });
                }
            }
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleSubmenu = shuffleItem.getSubMenu();
            if (shuffleSubmenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // Any mode other than SEQUENTIAL checks the "on" entry.
                int shuffleItemId = (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem checkedItem = shuffleSubmenu.findItem(shuffleItemId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatSubmenu = repeatItem.getSubMenu();
            if (repeatSubmenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int repeatItemId;
                // Any mode other than ALL_TRACKS or ONE_TRACK checks the "off" entry.
                switch (repeatMode) {
                    case ALL_TRACKS:
                        repeatItemId = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        repeatItemId = R.id.repeat_mode_single;
                        break;
                    case OFF:
                    default:
                        repeatItemId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem checkedItem = repeatSubmenu.findItem(repeatItemId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSelected = false;

        switch (item.getItemId()) {
            case R.id.stop:
            {
                isSelected = true;
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            break;
            case R.id.share:
            {
                isSelected = true;

                String textToShare = "";
                // With a track loaded in the service, the text comes from its now-playing text
                // plus the current item's shareable URI. Otherwise it comes from this playlist's
                // current item, and the app-name line is used if both give nothing.
                if (audioService != null && audioService.isTrackLoaded()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        textToShare = getString(R.string.listening_to, nowPlaying);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.hasShareableUri()) {
                        if (textToShare.length() > 0) {
                            textToShare += " ";
                        }

                        textToShare += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    textToShare = buildListeningText(audioItem);
                }

                if (textToShare.length() == 0) {
                    textToShare = getString(R.string.listening_to, AppNameResolver.getAppName(this, accentColor));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                startActivity(shareIntent);
            }
            break;
            case R.id.shuffle_mode_on:
            {
                // isSelected stays false, so the superclass also receives this item through the
                // return below.
                isSelected = false;
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            }
            break;
            case R.id.shuffle_mode_off:
            {
                isSelected = false;
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            }
            break;
            case R.id.repeat_mode_single:
            {
                // The repeat entries count as handled only when a playlist exists; otherwise
                // nothing changes and the item goes on to the superclass.
                if (playlist != null) {
                    isSelected = true;
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                }
            }
            break;
            case R.id.repeat_mode_all:
            {
                if (playlist != null) {
                    isSelected = true;
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                }
            }
            break;
            case R.id.repeat_mode_off:
            {
                if (playlist != null) {
                    isSelected = true;
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                }
            }
            break;
            case R.id.goto_current_track:
            {
                isSelected = true;
                // Only a toast is shown for this entry.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            break;
            case R.id.refresh:
            {
                isSelected = true;
                // The list position is stored before expansion replaces the adapter's playlist;
                // refreshPlaylistAdapter restores it.
                saveListState();
                expandPlaylist();

                analyticsEventName();
                getActivityTitleForAnalytics();
            }
            break;
        }

        return isSelected || super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Read on each start, so a changed preference applies on the next return to this screen.
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the AudioService
        if (!serviceBound && !bindRequested) {
            // The flag is set before bindService so repeated onStart calls cannot bind twice while
            // the connection is pending. The START intent carries player type 0.
            bindRequested = true;
            Intent startIntent = new Intent("com.ixlerel.dev15933.app111694.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered at most once between onStart and onStop; the null checks
        // prevent duplicates and onStop clears the fields.
        if (serviceReceiver == null) {
            IntentFilter broadcastFilter = new IntentFilter("com.ixlerel.dev15933.app111694.broadcast.STATE_CHANGED");
            broadcastFilter.addAction("com.ixlerel.dev15933.app111694.broadcast.NOW_PLAYING_TEXT_CHANGED");
            broadcastFilter.addAction("com.ixlerel.dev15933.app111694.broadcast.POSITION_CHANGED");
            broadcastFilter.addAction("com.ixlerel.dev15933.app111694.broadcast.TRACK_CHANGED");
            broadcastFilter.addAction("com.ixlerel.dev15933.app111694.broadcast.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            serviceReceiver = new AudioServiceReceiver();
            if (serviceReceiver != null) {
                localBroadcastManager.registerReceiver(serviceReceiver, broadcastFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter broadcastFilter = new IntentFilter("com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_SET");
            broadcastFilter.addAction("com.ixlerel.dev15933.app111694.SetRingtoneService.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, broadcastFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter broadcastFilter = new IntentFilter("com.ixlerel.dev15933.app111694.Audioplayer_1613976472_aebea84803.PlaylistManager.broadcast.PLAYLIST_LOADED");
            broadcastFilter.addAction("com.ixlerel.dev15933.app111694.Audioplayer_1613976472_aebea84803.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcastFilter.addAction("com.ixlerel.dev15933.app111694.Audioplayer_1613976472_aebea84803.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcastFilter.addAction("com.ixlerel.dev15933.app111694.Audioplayer_1613976472_aebea84803.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            broadcastFilter.addAction("com.ixlerel.dev15933.app111694.Audioplayer_1613976472_aebea84803.PlaylistManager.broadcast.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, broadcastFilter);
            }
        }

        // Before the service connects this shows the disabled, no-track state; onServiceConnected
        // refreshes again.
        refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The playlist is saved only when it comes from the manager and the manager is not already
        // saving or expanding.
        if (playlistExpandable && !Audioplayer_1613976472_aebea84803_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbinds even when only a bind request is pending, matching the bindService made in
        // onStart or playTrackAt.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (serviceReceiver != null) {
            localBroadcastManager.unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropping these cached views makes the next use look them up again, which matters if the
        // layout changed while stopped.
        trackTitleView = null;

        seekBar = null;

        // Also clears refreshSpinning, so a spinner is not revived by the next
        // onCreateOptionsMenu.
        stopRefreshSpinner();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.onActivityRestart();

            // On return, an EXPANDED status triggers a fresh expansion and a SAVED status reloads
            // the file with the 24-hour age limit.
            PlaylistStatus stat = Audioplayer_1613976472_aebea84803_PlaylistManager.readStatus(this);
            if (stat == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (stat == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the info fetch so its callback cannot show a dialog on a destroyed activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackInfoItem = null;

        audioService = null;

        // Stops the blinker so it stops toggling the time label of a finished activity.
        if (blinkTimer != null) {
            blinkTimer.stop();
        }

        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that recreation is for a configuration change; onPause sets it back to false.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the content ad again once the delayed load is signalled.
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions are ignored.
        if (position < 0) {
            return;
        }

        // Play the selected track
        playTrackAt(position);

        analyticsEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onItemContextMenu(ContextMenu menu, int position) {
        // Each menu item uses the row position as its item id and the action as its group id,
        // which onContextItemSelected decodes. The ringtone entry also needs telephony.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && hasPhoneService()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    private void startRefreshSpinner() {
        // With the refresh item present, its action view is expanded now; otherwise
        // refreshSpinning asks onCreateOptionsMenu to do it once the item exists.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            refreshSpinning = false;
        } else {
            refreshSpinning = true;
        }
    }

    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        refreshSpinning = false;
    }

    private void savePlaylist() {
        Intent saveIntent = new Intent("com.ixlerel.dev15933.app111694.Audioplayer_1613976472_aebea84803.PlaylistManager.action.SAVE", null, this, Audioplayer_1613976472_aebea84803_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", "Audioplayer_1613976472_aebea84803_playlist.json");

        // The playlist is handed to the manager through its static setter before the SAVE intent
        // starts; the intent itself carries only the file name.
        Audioplayer_1613976472_aebea84803_PlaylistManager.setLoadedPlaylist(playlist);

        startService(saveIntent);
    }

    private void startPlaylistLoad(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.ixlerel.dev15933.app111694.Audioplayer_1613976472_aebea84803.PlaylistManager.action.LOAD", null, this, Audioplayer_1613976472_aebea84803_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", "Audioplayer_1613976472_aebea84803_playlist.json");
        // The manager gets the file name and the maximum age in milliseconds.
        loadIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    private void expandPlaylist() {
        // Uses the application context for the service intent. A playlist with the saved modes is
        // published through the manager's static setter first, then the resource array ids are
        // sent as extras with a request to save after expanding; the answer arrives as
        // PLAYLIST_EXPANDED or an error.
        Intent expandIntent = new Intent("com.ixlerel.dev15933.app111694.Audioplayer_1613976472_aebea84803.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audioplayer_1613976472_aebea84803_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.prefix = "Audioplayer_1613976472_aebea84803/playlist_4";
        playlistExpander.sourceType = Playlist.PlaylistSourceType.AUTOMATIC;
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = getRepeatMode();
        playlistExpander.ownerClassName = getClass().getName();

        Playlist expandedPlaylist = playlistExpander.build();
        Audioplayer_1613976472_aebea84803_PlaylistManager.setLoadedPlaylist(expandedPlaylist);

        expandIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1613976472_aebea84803_track_files);
        expandIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1613976472_aebea84803_track_titles);
        expandIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1613976472_aebea84803_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1613976472_aebea84803_track_types);

        expandIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", "Audioplayer_1613976472_aebea84803_playlist.json");
        expandIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(expandIntent);

        startRefreshSpinner();
    }

    /**
     * Brings the service's playlist in line with a freshly loaded one, keeping the current track.
     */
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        // With no service playlist, the loaded one is handed over directly.
        if (audioService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkConsistency();
                // When the service's playlist does not match this screen's and is also a different
                // playlist from the loaded one, the service is playing something else and is left
                // untouched.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }

                    // Keeps the service's index when the item there is the service's current item;
                    // otherwise the current item is searched in the loaded playlist, first as an
                    // item and then by URI. For example, a current track moved from row 3 to row 5
                    // is found at 5.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = loadedPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = loadedPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }

                    // An index of -1 or one out of range leaves the loaded playlist's own current
                    // index unchanged.
                    if (loadedPlaylist.isValidIndex(trackIndex)) {
                        loadedPlaylist.setCurrentIndex(trackIndex);
                    }
                }

                // The loaded playlist takes the service's playback state, so saveListState records
                // the real state.
                loadedPlaylist.playerState = audioService.getState();
            }

            audioService.setPlaylist(loadedPlaylist);
            audioService.errorCount = 0;
        }
    }

    private void refreshPlaybackUi() {
        // The bar is looked up on every call, because onStop clears the cached reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            // The bar is active only when the service holds this playlist; otherwise all controls
            // reset to the idle, no-track state.
            if (audioService != null && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);
                if (audioService.isTrackLoaded()) {
                    seekBar.setMax(audioService.getDuration());

                    // The service's title replaces the current one only when there is no cached
                    // title view, no status text, or the status shows the no-track string, so an
                    // error message or restored title is not overwritten.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int totalDuration = audioService.getDuration();
                    setTotalTimeText((totalDuration != -1) ? TimeFormat.format(totalDuration) : "0:00");

                    if (audioService.isPlaying()) {
                        // Starts the one-second progress loop; progressUpdater reposts itself for
                        // as long as the service keeps playing.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // Only touch-driven changes seek the service, and only while it holds this
                // playlist; programmatic setProgress calls come with fromUser false and do not
                // seek.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isCurrentPlaylistPlaying()) {
                                audioService.seekTo(progress);
                            }

                            setCurrentTimeText(TimeFormat.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {

                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {

                    }
                });

                // Passes the playing flag so a paused or stopped service shows the play button.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTimeBlink();

                // Also update the RecyclerList
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void stopTimeBlink() {
        // The blinker may have left the label INVISIBLE, so it is made visible again after
        // stopping.
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void refreshPlaylistAdapter() {
        if (recyclerView == null) {
            return;
        }

        // Attach the playlist contents to the list adapter
        if (recyclerView.getAdapter() == null) {
            // The first call creates the adapter with this activity as click and context listener;
            // later calls only swap the playlist so the view keeps its adapter.
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1613976472_aebea84803));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Restore the last known position
        restoreListScroll();

        // Autoplay runs here only when both the service and the playlist exist; otherwise
        // onServiceConnected does it. Playback starts only if the service is stopped, or paused on
        // another playlist, so a track already playing is not interrupted.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playlistSame = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playlistSame)) {
                    playTrackAt(autoPlayTrack);
                }

                // The launch index is consumed even when playback was not started, so it cannot
                // fire later.
                autoPlayTrack = -1;
            } else if (pendingAutoPlay) {
                boolean playlistSame = playlist.isSamePlaylist(audioService.getPlaylist());
                // Start playback from beginning
                if (audioService.isStopped() || (audioService.isPaused() && !playlistSame)) {
                    playTrackAt(0);
                }
            } else {
                return;
            }

            pendingAutoPlay = false;
        }
    }

    private void playTrackAt(int trackIndex) {
        if (playlist != null) {
            // The index is set on this playlist before the service receives it, so the service
            // starts from the chosen row.
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem selectedItem = null;
        if (adapter != null) {
            selectedItem = (AudioItem) adapter.getItem(trackIndex);
        }

        // Needs both a row at that index in the adapter and a bound service; otherwise nothing is
        // sent.
        if (selectedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.errorCount = 0;
            audioService.setStartPending(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TRACK_INDEX", trackIndex);
            startService(playIntent);

            // Clearing the cached title view lets the next refresh replace the title with the new
            // track's.
            trackTitleView = null;
            // When not bound, the same play intent is used to bind, and onServiceConnected
            // refreshes the UI; when bound, the refresh happens now.
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    private void saveListState() {
        if (layoutManager != null) {
            // NO_POSITION, for example on an empty list, is stored as row 0.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    // commit writes synchronously, so the values are on disk before the activity
                    // goes further in its pause.
                    editor.commit();
                }
            }
        }
    }

    /**
     * True whenever the service holds the same playlist as this screen, whether it is playing,
     * paused or stopped.
     */
    private boolean isCurrentPlaylistPlaying() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Applies the mode to the service and this playlist, updates the indicator and saves it so
     * getRepeatMode returns it later. A null or empty message shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIndicator(repeatMode);

        SharedPreferences preferences = getPlayerPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        // Set the playlist's shuffle mode
        if (playlist != null) {
            // Choosing SHUFFLE reshuffles this playlist's order each time; SEQUENTIAL only changes
            // the mode.
            playlist.shuffleMode = shuffleMode;

            // When shuffling, rebuild the playback order
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            // Rebuild the service playlist's order only if SHUFFLE and if not the same
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // When the service's playlist has the same contents as this one, for example the
                // same instance adopted in onServiceConnected, it is not shuffled a second time
                // here.
                boolean different = playlist == null || !servicePlaylist.hasSameContents(playlist);
                if (different) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(shuffleMode);

        SharedPreferences preferences = getPlayerPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Saved so getShuffleMode returns the new mode.
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            // Does nothing while the service or bar is missing; the loop stops reposting once the
            // service is no longer playing.
            if (audioService != null && seekBar != null) {
                int position = audioService.getCurrentPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormat.format(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    private void setTotalTimeText(String timeText) {
        // Looked up lazily and cached; a missing view leaves the text unset.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }
    }

    private void setCurrentTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    private void setTrackTitle(String text) {
        // statusText is recorded before the view lookup, so the title is saved in state even when
        // the view is missing.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    private void showToast(String message) {
        // Empty messages are ignored; a non-empty one replaces the text of the single reused
        // toast.
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    // Toggles the current time label to make it blink while paused
    private Blinker blinkTimer = new Blinker(new Runnable() {
        @Override
        public final void run() {
            // Each tick flips the label and timeVisible together; stopTimeBlink leaves it visible
            // again.
            if (currentTimeView != null) {
                if (timeVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }

                timeVisible = !timeVisible;
            }
        }
    });
    /**
     * Rotation captured in onCreate, or -1 when no display was available.
     */
    private int displayRotation = -1;
    /**
     * Receivers are registered through the local manager, so they get only broadcasts sent within
     * this app through it.
     */
    private LocalBroadcastManager localBroadcastManager;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * -1 marks an unset accent colour; onCreate replaces it with the app default.
     */
    int accentColor = -1;

    private ServiceConnection cacheConnection = new ServiceConnection() {

        // On connect the cache service is pointed at its shared cache file and merges in this
        // screen's own cache file.
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeCacheFile("Audioplayer_1613976472_aebea84803_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Only the flags and tracker are cleared; audioCacheService keeps its reference.
            cacheBound = false;
            cacheTracker = null;
        }
    };

    /**
     * Set when the cache connection completes; many actions fall back to starting the cache
     * service by intent while it is null.
     */
    private AudioCacheService audioCacheService;

    private boolean cacheBound;
}
