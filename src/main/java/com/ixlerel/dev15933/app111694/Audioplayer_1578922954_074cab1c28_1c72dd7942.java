/*
 * Shows a list of audio tracks, plays them through a bound AudioService and reflects that playback
 * in a seek bar, play/pause buttons, a title line and shuffle/repeat indicators. The playlist is
 * either built at once from resource arrays or, when it can be expanded, loaded or expanded by the
 * companion PlaylistManager service, which reports back through local broadcasts handled by
 * PlaylistManagerReceiver. Shared state is mainly currentPlaylist, audioService and the
 * shuffle/repeat modes kept in SharedPreferences, and each mode change is applied to both the
 * activity's playlist and the service's playlist. The context menu turns a row into a ringtone,
 * notification or alarm sound (after the write-settings and storage permission steps), shares it,
 * manages its cached download or shows a track-info dialog filled by a background lookup. onCreate
 * builds or requests the playlist, onStart binds the service and registers the receivers, and
 * onStop saves, unbinds and unregisters them.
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
import android.support.v7.app.AlertDialog;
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
 * Acts as the click listener for the transport buttons and as the item-click and context-menu
 * callback of PlaylistAdapter, so each row tap and long press is routed back to playTrack and
 * onContextItemSelected.
 */
public class Audioplayer_1578922954_074cab1c28_1c72dd7942 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.OnItemClickListener,
        PlaylistAdapter.OnItemContextListener {

    /**
     * File names passed to the PlaylistManager service (saved playlist) and to the cache service
     * (per-activity cache file); the folder name becomes the expander's storagePath.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1578922954_074cab1c28_1c72dd7942_playlist.json";
    private static final String CACHE_FILENAME = "Audioplayer_1578922954_074cab1c28_1c72dd7942_cache.dat";
    private static final String PLAYLIST_FOLDER_NAME = "Audioplayer_1578922954_074cab1c28_1c72dd7942/playlist_16";
    // storage permission requests
    private static final int REQUEST_RINGTONE = 1;
    private static final int REQUEST_NOTIFICATION = 2;
    private static final int REQUEST_ALARM = 3;
    /**
     * Request code for the system write-settings screen, matched in onActivityResult; the codes 1
     * to 3 above are both permission request codes and the pending action replayed after the user
     * answers.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Static, so every instance of this activity shares one checker; isParentReachable uses it.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    protected RecyclerView recyclerView;
    /**
     * -1 means not yet resolved; onCreate fills it from AppNameResolver.resolveId and the share
     * fallback passes it to resolveName.
     */
    int accentColor = -1;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * True when startRefresh ran before the refresh menu item existed; onCreateOptionsMenu replays
     * the progress once the item is found, and the flag survives configuration changes through the
     * saved state.
     */
    private boolean startProgressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set in onCreate when the
     * playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Set in onServiceConnected and cleared in onDestroy; nearly every playback path null-checks
     * it and does nothing while the service is not connected.
     */
    private AudioService audioService;
    /**
     * True while the track-info dialog (id 2) is open; cleared by its OK and cancel handlers and
     * restored in onCreate.
     */
    boolean showingTrackInfo;
    /**
     * The playlist shown in the list; it may be the same object the service plays after
     * onServiceConnected adopts the service's instance, so changes to it can affect playback.
     */
    private Playlist currentPlaylist;
    private MetadataCache metadataCache;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    // playlist expanding
    private boolean playlistExpandable;
    /**
     * Always reset to false in onCreate; when set, the first track is played once the service
     * connects or the list refreshes, and both paths clear it after use.
     */
    private boolean playFirstOnConnect;
    /**
     * Set true in onRetainCustomNonConfigurationInstance and false again in onPause.
     */
    private boolean retainingInstance;
    // permission requests
    private int pendingRequestCode = -1;
    /**
     * Position of the row whose sound action waits for a permission answer; -1 together with
     * pendingRequestCode -1 means nothing is pending.
     */
    private int pendingPosition = -1;
    /**
     * Mirrors the last text given to setTrackTitle; it is saved across configuration changes and
     * compared with the no_track string to decide whether a new title may overwrite it.
     */
    private String statusText;
    private PlayerType playerType = PlayerType.STREAM;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private Toast toast = null;
    /**
     * Overwritten by applyThemeColors, which runs at the end of onCreate and again when the
     * toolbar swatch is ready.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBound follows the ServiceConnection callbacks, while serviceBinding is raised before
     * bindService so onStart does not bind twice; onStop unbinds if either flag is set.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    // view holder feature settings
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    // Audio feature settings
    private boolean showShareAction = true;
    /**
     * Visibility state the blinker toggles on each tick; flipping it after each call makes the
     * elapsed time alternate between shown and hidden.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread;
     * showTrackInfo relies on this to touch dialogs from a task callback.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded in onCreate.
     */
    private int lastRotation = -1;
    /**
     * Cancelled and dropped in onStop so no reconciliation runs while the activity is stopped.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * infoTask is the running track-info lookup and pendingInfoItem the item it is for; both are
     * cleared when the lookup finishes, fails or is cancelled.
     */
    InfoTask infoTask;
    AudioItem pendingInfoItem;

    // audio player settings
    private int autoPlayTrack = -1;

    /**
     * On connect, adopts or hands over the playlist, then starts autoplay if one was requested;
     * the order matters because playTrack needs the service to already hold the right playlist.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder carries a reference to the service; the result is null-checked below
            // before use.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // Refresh the seek bar, buttons and title first so they reflect what the service is
            // already doing before any autoplay starts.
            updatePlaybackUi();
            if (audioService != null) {
                // Reconnecting while this activity's playlist is paused restarts the blinking of
                // the elapsed time that onStop's unbinding left behind.
                if (isPlayingCurrentPlaylist()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            }
            if (currentPlaylist != null) {
                if (audioService != null) {
                    Playlist playlist = audioService.getPlaylist();
                    // Three cases: the service holds a non-empty copy of this playlist, so the
                    // activity adopts the service's instance and shares its index and state; the
                    // service holds nothing or an empty list, so it is given this playlist; or it
                    // holds a different non-empty playlist, which is left untouched.
                    if (playlist != null && playlist.size() != 0) {
                        if (currentPlaylist.isSamePlaylist(playlist)) {
                            currentPlaylist = playlist;
                            audioService.nextIndex = 0;
                            audioService.setResumeOnStart(false);
                            // The adapter must point at the adopted instance too, otherwise the
                            // rows would show a stale current index.
                            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(playlist);
                            }
                        }
                    }
                    else {
                        // nextIndex is reset and resume-on-start turned off each time a playlist
                        // is handed to the service.
                        audioService.setPlaylist(currentPlaylist);
                        audioService.nextIndex = 0;
                        audioService.setResumeOnStart(false);
                    }
                    // An explicit track from the intent wins over playFirstOnConnect; both are
                    // cleared after use so later reconnects do not start playback again.
                    if (autoPlayTrack >= 0) {
                        playTrack(autoPlayTrack);
                        autoPlayTrack = -1;
                        playFirstOnConnect = false;
                    }
                    else {
                        if (playFirstOnConnect) {
                            playTrack(0);
                            playFirstOnConnect = false;
                        }
                    }
                }
            }
            // Colors the shuffle and repeat indicators from the saved modes now that the service's
            // modes can serve as a fallback.
            updatePlaybackIndicators();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is reset; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    /**
     * Binding for the download cache service; once connected it is told which shared cache file
     * and which per-activity file to use.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            audioCacheService.setSharedCacheFile("audio_cache.dat");
            audioCacheService.setCurrentFile(CACHE_FILENAME);
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // Dropping metadataCache on disconnect means nothing keeps using cache data from a
            // service that went away.
            metadataCache = null;
        }
    };

    /**
     * Runs on each blinker tick while playback is paused, toggling the elapsed time view between
     * visible and invisible.
     */
    private Blinker blinker = new Blinker(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Updates the seek bar and elapsed time once a second and reposts itself only while the
     * service reports playing, so it stops on its own after pause or stop.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPosition = audioService.getCurrentPosition();
                    // A position of -1 means the service has no position; ProgressBar clamps the
                    // negative progress to 0 and the text shows 0:00.
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        String seekText = TimeFormat.format(seekPosition);
                        setCurrentTime(seekText);
                    }
                    else {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Contents of the track-info dialog; they are written by showTrackInfo and kept in the saved
     * state so the dialog can be rebuilt after a configuration change.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * URI of the last live stream for which the metadata lookup returned nothing; isNewTrack
     * compares against it so the same stream is not looked up again, and it is volatile because
     * lookups finish on other threads.
     */
    volatile String lastBadHtml;
    /**
     * Inflated in onCreateDialog(2) and filled in onPrepareDialog; onSaveInstanceState reads its
     * scroll position.
     */
    private View trackInfoView;
    private int toolbarColor;
    /**
     * Static, so the value is shared by all instances for the life of the process.
     */
    private static boolean isFirstRun = true;

    /**
     * Builds the share text for an item as "title (album, artist, year)" with empty parts left
     * out, adds the URI for remote items, and falls back to the bare URI when there is no title.
     * For title "Song", no album, artist "Band" and year "1999" the core becomes "Song (Band,
     * 1999)".
     */
    private String getNowPlayingText(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtists = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtists || hasYear) {
                    // Parentheses appear only when at least one of album, artist or year is
                    // present; a title alone is used as is.
                    nowPlaying = title + " (";
                    if (hasAlbum) {
                        nowPlaying += album;
                        if (hasArtists) {
                            nowPlaying += ", " + artist;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    }
                    else if (hasArtists) {
                        nowPlaying += artist;
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }
                else {
                    nowPlaying = title;
                }
                // The stream URI is appended only in the titled branch, separated by a space, so a
                // listener can open the remote source.
                if (item.isRemote()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.uri;
                }
            }
            else  {
                // Without a title the URI alone is used; with no URI either, nowPlaying stays
                // empty and only the listening_to template is filled.
                String path = item.uri;
                if (path != null && path.length() > 0) {
                    nowPlaying = item.uri;
                }
            }
        }
        // The text is always wrapped in the listening_to string resource, even when nowPlaying is
        // empty.
        return getString(R.string.listening_to, nowPlaying);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Stores the requested action and row first, because the dialog callbacks and
     * onRequestPermissionsResult only learn a request code and must read the position from
     * pendingPosition. It then either explains and asks, asks directly, or runs the action at once
     * when storage access is already granted.
     */
    private void saveWithPermission(int requestCode, int position) {
        pendingRequestCode = requestCode;
        pendingPosition = position;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user; request the permission again once they accept.
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK asks for the permission using the stored code; Cancel or any
                                // other button clears the pending action so a later result is not
                                // applied to a stale row.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1578922954_074cab1c28_1c72dd7942.this,
                                                new String[]{
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                }, pendingRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestCode = -1;
                                        pendingPosition = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            // Dismissing the dialog with back or an outside touch also clears the
                            // pending action.
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingPosition = -1;
                            }
                        }
                );
            }
            else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
                // callback is onRequestPermissionsResult()
            }
        }
        else {
            // Permission has already been granted
            switch (requestCode) {
                // Permission already held: the action runs at once and the pending state is
                // cleared; codes other than 1 to 3 do nothing here.
                case REQUEST_RINGTONE:
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_NOTIFICATION:
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_ALARM:
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestCode = -1;
            pendingPosition = -1;
        }
    }

    /**
     * Asks the PlaylistManager service to load the saved playlist file with the given maximum age
     * in milliseconds; the outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the
     * latter triggers expandPlaylist. Callers pass 86400000 ms, which is 24 hours, or 0 while a
     * track-info dialog is being restored.
     */
    private void loadSavedPlaylist(long maxAgeMillis) {
        Intent willLoad = new Intent(this, Audioplayer_1578922954_074cab1c28_1c72dd7942_PlaylistManager.class);
        willLoad.setAction("com.ixlerel.dev15933.app111694.Audioplayer_1578922954_074cab1c28_1c72dd7942.PlaylistManager.action.LOAD");
        willLoad.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        willLoad.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(willLoad);
    }

    /**
     * Called when a track-info lookup finishes; it clears the task state immediately, then on the
     * UI thread replaces the progress dialog (3) with the info dialog (2) filled from the item and
     * the lookup result.
     */
    private void showTrackInfo(final AudioItem audioItem, final ItemResult result) {
        infoTask = null;
        pendingInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    String shoutcast = "";
                    // An empty result is recognised by identity with ItemResult.empty(), the same
                    // object the cached-failure path passes in.
                    if (result != null && result != ItemResult.empty()) {
                        String lnbr = System.getProperty("line.separator");
                        String newTitle = result.getTitle();
                        // A stream title from the result is put under the item title after two
                        // line separators; without one the item title stands alone.
                        if (newTitle.length() > 0) {
                            trackInfoTitle = audioItem.title + lnbr + lnbr + newTitle;
                        }
                        else {
                            trackInfoTitle = audioItem.title;
                        }
                        // The stream statistics become five lines: online or offline, current and
                        // unique listeners, peak, maximum and bitrate.
                        shoutcast = getString(result.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        shoutcast += lnbr;
                        shoutcast += getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners);
                        shoutcast += lnbr;
                        shoutcast += getString(R.string.metadata_peak_listeners, result.peakListeners);
                        shoutcast += lnbr;
                        shoutcast += getString(R.string.metadata_max_listeners, result.maxListeners);
                        shoutcast += lnbr;
                        shoutcast += getString(R.string.metadata_bitrate, result.bitrate);
                    }
                    else {
                        trackInfoTitle = audioItem.title;
                    }
                    trackInfoShoutcast = shoutcast;
                    // Artist, album and year are always blanked here, so onPrepareDialog hides
                    // those sections for every lookup made through this path.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    // Remembers a stream whose lookup failed so a second request for the same URI
                    // skips the network lookup and shows the dialog at once.
                    if (isNewTrack(audioItem.uri) && (result == null || result == ItemResult.empty())) {
                        lastBadHtml = audioItem.uri;
                    }
                }
            });
        }
    }

    /**
     * SHUFFLE tints the button with primaryColor and SEQUENTIAL with secondaryColor, resetting the
     * icon; any other mode takes the default branch, which sets the icon and tint itself and
     * returns early.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        int color;
        ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (shuffleMode) {
                case SHUFFLE:
                    color = primaryColor;
                    break;
                case SEQUENTIAL:
                    color = secondaryColor;
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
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
     * Applies the mode to the activity's playlist and to the playlist the service plays, persists
     * it under PLAYLIST_MODE and optionally shows a toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                currentPlaylist.shuffle();
            }
        }
        Playlist startedPlaylist = null;
        if (audioService != null) {
            startedPlaylist = audioService.getPlaylist();
        }
        if (startedPlaylist != null) {
            startedPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                boolean needShuffle = true;
                if (currentPlaylist != null) {
                    // If both playlists already share one order, shuffling the service's copy
                    // again would desynchronise them, so it is shuffled only when the orders
                    // differ, or when there is no activity playlist.
                    needShuffle = !startedPlaylist.sharesOrderWith(currentPlaylist);
                }
                if (needShuffle) {
                    startedPlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences preferences = getPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so getSavedShuffleMode sees the new mode right
                // away.
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * ONE_TRACK gets the repeat-one icon and primaryColor, OFF the plain icon and secondaryColor,
     * and ALL_TRACKS the plain icon with primaryColor as the final tint set below; other modes
     * take the default branch and return early.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        int color;
        ImageView repeatModeView = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatModeView != null) {
            switch (repeatMode) {
                case ONE_TRACK:
                    color = primaryColor;
                    repeatModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    break;
                case OFF:
                    color = secondaryColor;
                    repeatModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    break;
                case ALL_TRACKS:
                    repeatModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatModeView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = primaryColor;
                    break;
                default:
                    repeatModeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatModeView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            repeatModeView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The service is told first, then the activity's playlist, so both agree on the mode; the mode
     * is persisted under REPEAT_MODE and toasted when a message is given.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (currentPlaylist != null) {
            currentPlaylist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences preferences = getPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * OK and Cancel share one click listener, which tells them apart by the which argument; back
     * and outside touches go to the separate cancel listener.
     */
    private void showConfirmDialog(String explanation,
                                   DialogInterface.OnClickListener onClickListener,
                                   DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(explanation)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create().show();
    }

    /**
     * Exactly one of play and pause is shown; pause appears only when playing is true and the
     * service is on this activity's playlist, so playback of another playlist shows play here.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean isPlaying = playing && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the path is non-empty and the file the service
     * maps it to exists on disk.
     */
    private boolean isCachedFilePresent(String filePath) {
        return audioCacheService != null && filePath != null && filePath.length() > 0
                && new File(audioCacheService.getFilePath(filePath)).exists();
    }

    /**
     * False for a null path; otherwise true unless the path equals lastBadHtml, which includes the
     * case where no failure has been recorded yet.
     */
    private boolean isNewTrack(String path) {
        boolean result = false;
        if (path != null) {
            result = !path.equals(lastBadHtml);
        }
        return result;
    }

    /**
     * Records the pending action, then offers the system write-settings screen; the user's choice
     * comes back through onActivityResult with REQUEST_WRITE_SETTINGS, which continues with
     * saveWithPermission.
     */
    private void requestWriteSettings(final int requestCode, int position) {
        pendingRequestCode = requestCode;
        pendingPosition = position;
        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent openSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package URI opens the write-settings page of this app rather
                                // than the general list.
                                openSettings.setData(Uri.parse("package:com.ixlerel.dev15933.app111694"));
                                startActivityForResult(openSettings, REQUEST_WRITE_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingPosition = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingPosition = -1;
                    }
                }
        );
    }

    /**
     * Carries the service's current track and playback state into a freshly loaded playlist and
     * then makes the service play that instance, so the list and the service agree after a reload.
     */
    private void syncStartedPlaylist(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist startedPlaylist = audioService.getPlaylist();
            if (startedPlaylist != null) {
                Playlist.syncState();
                if (!startedPlaylist.isEquivalent(currentPlaylist)) {
                    // A different playlist returns early without handing over, so the service
                    // keeps playing its own list.
                    if (!startedPlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    // The service's index is kept only if it still points at the item the service
                    // is playing; otherwise the item is searched in the new list first by object
                    // and then by URI.
                    int startedIndex = startedPlaylist.getCurrentIndex();
                    if (startedIndex == -1 || !AudioItem.isSame(startedPlaylist.getItem(startedIndex), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            // try look by object
                            startedIndex = playlist.indexOf(current);
                            if (startedIndex == -1) {
                                // try looking by URI
                                startedIndex = playlist.indexOf(current.uri);
                            }
                        }
                        else {
                            startedIndex = -1;
                        }
                    }
                    // Only a position valid in the new list is applied; a failed search (-1)
                    // leaves the playlist's own index unchanged.
                    if (playlist.isValidIndex(startedIndex)) {
                        playlist.setCurrentIndex(startedIndex);
                    }
                }
                playlist.playbackState = audioService.getState();
            }
            // Reached both when the service had no playlist and after syncing, so the service
            // always ends up holding the given list.
            audioService.setPlaylist(playlist);
            audioService.nextIndex = 0;
        }
    }

    /**
     * Reuses one Toast so rapid taps on the shuffle or repeat buttons replace the text instead of
     * queuing several toasts.
     */
    private void showToast(String toastMessage) {
        if (toastMessage != null) {
            if (toastMessage.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(toastMessage);
                    toast.show();
                }
            }
        }
    }

    /**
     * -1 means derive the primary color from the toolbar theme's primary text color; otherwise the
     * given color is used. The secondary color starts equal to primary and is replaced by the
     * theme's secondary text color when a toolbar theme is defined. Transport buttons and times
     * take primary, while the shuffle and repeat indicators take secondary until their update
     * methods recolor them.
     */
    private void applyThemeColors(int colorPrimary) {
        if (colorPrimary == -1) {
            int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                primaryColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.createThemedContext(this, toolbarTheme));
            }
        }
        else {
            primaryColor = colorPrimary;
        }
        secondaryColor = primaryColor;
        int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            secondaryColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.createThemedContext(this, toolbarTheme), primaryColor);
        }
        ImageView playButton = (ImageView)findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleText = (TextView)findViewById(R.id.track_title);
        if (titleText != null) {
            titleText.setTextColor(primaryColor);
        }
        TextView currentText = (TextView)findViewById(R.id.time_current);
        if (currentText != null) {
            currentText.setTextColor(primaryColor);
        }
        ImageView prevButton = (ImageView)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextButton = (ImageView)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleButton = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatButton = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalText = (TextView)findViewById(R.id.time_total);
        if (totalText != null) {
            totalText.setTextColor(primaryColor);
        }
    }

    /**
     * Validates storage, the row and the sound type, then delegates the actual work to
     * SetRingtoneService with the item, the playlist folder and the RingtoneManager type; every
     * rejected case ends in a long toast.
     */
    private void setAsSound(int position, int ringtoneType) {
        if (isExternalStorageMounted()) {
            boolean canSet = true;
            String toastMessage = "";
            if (currentPlaylist != null) {
                AudioItem audioItem = null;
                if (currentPlaylist.isValidIndex(position)) {
                    audioItem = currentPlaylist.getItem(position);
                }
                if (audioItem != null) {
                    // Live streams have no file to copy, so they are rejected with a message
                    // naming the sound type.
                    if (audioItem.source.isLiveStream()) {
                        canSet = false;
                        toastMessage = getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType));
                    }
                    else {
                        // Ringtones are refused on devices without telephony, while notification
                        // and alarm sounds are still allowed there.
                        if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            canSet = false;
                            toastMessage = getString(R.string.unable_to_set_ringtone_on_wifi);
                        }
                        if (canSet) {
                            final Intent intent = new Intent(Audioplayer_1578922954_074cab1c28_1c72dd7942.this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev15933.app111694.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.ixlerel.dev15933.app111694.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
                            intent.putExtra("com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                }
                else {
                    canSet = false;
                    toastMessage = getString(R.string.error_could_not_get_selected_item);
                }
            }
            else {
                canSet = false;
                toastMessage = getString(R.string.error_no_playlist);
            }
            if (!canSet) {
                Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void setTotalTime(String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    /**
     * Selects the row in the activity's playlist, hands that playlist to the service and starts
     * playback of the position; if the service is not connected, only the selection changes and
     * nothing plays.
     */
    private void playTrack(final int position) {
        if (currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem audioItem = null;
        if (adapter != null) {
            audioItem = (AudioItem)adapter.getItem(position);
        }
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(currentPlaylist);
                audioService.nextIndex = 0;
                audioService.setResumeOnStart(false);
                // The action comes from the service instance itself and the track index travels as
                // an extra.
                final Intent playerIntent = new Intent(audioService.getActionPlay(), null, this, audioService.getClass());
                playerIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TRACK_INDEX", position);
                startService(playerIntent);
                // Clearing the cached title view makes updatePlaybackUi's title check pass, so the
                // title is refreshed from the service for the new track.
                trackTitleView = null;
                // If the service was unbound, binding here triggers onServiceConnected, which
                // refreshes the UI; otherwise the UI is refreshed directly.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(playerIntent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    private void setCurrentTime(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Always returns "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its display name and throws IllegalArgumentException for any
     * other value.
     */
    private String getSoundTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
    }

    /**
     * Besides showing the text, remembers it in statusText so it survives configuration changes
     * and can be compared with no_track.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Puts a freshly built playlist into the PlaylistManager's static slot and asks the service to
     * expand it from the track resource arrays and save the result; the refresh progress is shown
     * until PLAYLIST_EXPANDED or an ERROR broadcast arrives.
     */
    private void expandPlaylist() {
        Intent willExpand = new Intent("com.ixlerel.dev15933.app111694.Audioplayer_1578922954_074cab1c28_1c72dd7942.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1578922954_074cab1c28_1c72dd7942_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.storagePath = PLAYLIST_FOLDER_NAME;
        expander.sourceType = Playlist.PlaylistSourceType.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        // The class name is the playlist id, which isSamePlaylist comparisons elsewhere use to
        // recognise this activity's list.
        expander.playlistId = getClass().getName();
        Audioplayer_1578922954_074cab1c28_1c72dd7942_PlaylistManager.setCurrentPlaylist(expander.build());
        willExpand.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1578922954_074cab1c28_1c72dd7942_track_files);
        willExpand.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1578922954_074cab1c28_1c72dd7942_track_titles);
        willExpand.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1578922954_074cab1c28_1c72dd7942_track_descriptions);
        willExpand.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1578922954_074cab1c28_1c72dd7942_track_types);
        willExpand.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        willExpand.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(willExpand);
        startRefresh();
    }

    /**
     * Creates the adapter once and afterwards only swaps its playlist, restores the saved scroll
     * position, then consumes a pending autoplay request.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
                    currentPlaylist, R.layout.audio_list_row_audioplayer_1578922954_074cab1c28_1c72dd7942));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(currentPlaylist);
            }
        }
        restoreListPosition();
        if (currentPlaylist != null) {
            if (audioService != null) {
                if (autoPlayTrack >= 0) {
                    boolean isStarted = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                    // Autoplay starts only when the service is stopped, or paused on another
                    // playlist; for example, while the service is playing another playlist,
                    // nothing starts but autoPlayTrack is still cleared.
                    if (audioService.isStopped() || (audioService.isPaused() && !isStarted)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                }
                else if (playFirstOnConnect) {
                    boolean isStarted = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !isStarted)) {
                        playTrack(0);
                    }
                }
                else {
                    // With no autoplay request there is nothing to consume, so the method returns
                    // early.
                    return;
                }
                // Cleared after any autoplay attempt, so a later refresh does not start playback
                // again.
                playFirstOnConnect = false;
            }
        }
    }

    /**
     * Recolors both indicators from the effective modes: saved preference first, then playlist,
     * then service.
     */
    private void updatePlaybackIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    // AndromoActivity overrides

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1578922954_074cab1c28_1c72dd7942_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    // preferences

    private SharedPreferences getPrefs() {
        Context _context = this;
        return _context.getSharedPreferences("com.ixlerel.dev15933.app111694.AudioActivity", 0);
    }

    /**
     * The saved preference wins; because getSavedRepeatMode defaults to OFF when the key is
     * missing, the playlist and service fallbacks apply only when no preferences object is
     * returned.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            if (currentPlaylist != null) {
                repeatMode = currentPlaylist.repeatMode;
            }
            else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            }
            else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null) {
            if (currentPlaylist != null) {
                shuffleMode = currentPlaylist.shuffleMode;
            }
            else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences preferences = getPrefs();
        if (preferences != null) {
            // valueOf throws IllegalArgumentException if the stored name does not match a
            // RepeatMode constant.
            repeatMode = Playlist.RepeatMode.valueOf(
                    preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return repeatMode;
    }

    /**
     * Defaults to SEQUENTIAL when PLAYLIST_MODE was never written; an unknown stored name makes
     * valueOf throw.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences preferences = getPrefs();
        if (preferences != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(
                    preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the first row stored by saveListPosition in this activity's own preferences, or
     * to row 0 if none was saved.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first completely visible row, using 0 when none is fully visible (-1), together
     * with the playlist's playback state and current index.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (currentPlaylist != null) {
                        editor.putString("playerState", currentPlaylist.playbackState.name());
                        editor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when the service is connected and is playing a playlist isSamePlaylist matches
     * with this activity's list.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null
                && currentPlaylist != null
                && currentPlaylist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Below API 23 no runtime check exists and the result is always true; from 23 on it asks
     * Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(this)) {
                canWrite = false;
            }
        }
        return canWrite;
    }

    /**
     * A missing TelephonyManager is treated as telephony present, so only a reported
     * PHONE_TYPE_NONE counts as no phone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Shows progress by expanding the refresh item's action view; if the menu is not built yet,
     * the request is remembered and replayed by onCreateOptionsMenu.
     */
    private void startRefresh() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressPending = false;
        }
        else {
            startProgressPending = true;
        }
    }

    /**
     * Always clears the pending flag, so a stop before the menu exists cancels a start that was
     * waiting.
     */
    private void stopRefresh() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressPending = false;
    }

    /**
     * Re-finds the seek bar on each call because onStop clears the field. With the service on this
     * playlist it enables seeking and shows duration, position, title and buttons; otherwise it
     * resets everything to the no-track state.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    int seekMax = audioService.getDuration();
                    seekBar.setMax(seekMax);
                    // The service's title replaces the current one only when no title is shown or
                    // it is the no-track text, so an error message or cleared title is not
                    // overwritten.
                    if (trackTitleView == null
                            || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getCurrentPosition();
                    String currentTime;
                    // -1 from the service means no position yet and is shown as 0:00 with the bar
                    // at 0.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        currentTime = TimeFormat.format(currentPosition);
                    }
                    else {
                        seekBar.setProgress(0);
                        currentTime = "0:00";
                    }
                    setCurrentTime(currentTime);
                    int totalMilliseconds = audioService.getDuration();
                    String totalTime;
                    if (totalMilliseconds != -1) {
                        totalTime = TimeFormat.format(totalMilliseconds);
                    }
                    else {
                        totalTime = "0:00";
                    }
                    setTotalTime(totalTime);
                    // Starts the once-a-second progress loop only while the service is playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                }
                else {
                    // Not prepared yet: the bar stays enabled but at 0 until the Playing state
                    // broadcast calls this method again.
                    seekBar.setProgress(0);
                }
                // Only user drags seek, and only while the service still plays this playlist;
                // programmatic setProgress calls come with fromUser false and are ignored.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            if (audioService != null) {
                                if (isPlayingCurrentPlaylist()) {
                                    audioService.seekTo(progress);
                                }
                                String formattedTime = TimeFormat.format(progress);
                                setCurrentTime(formattedTime);
                            }
                        }
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                // The rows are redrawn so their playing indicators clear as well.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The playlist travels through the manager's static slot rather than the intent; the SAVE
     * intent only names the file.
     */
    private void savePlaylistFile() {
        Intent saveIntent = new Intent(
                "com.ixlerel.dev15933.app111694.Audioplayer_1578922954_074cab1c28_1c72dd7942.PlaylistManager.action.SAVE", null,
                this, Audioplayer_1578922954_074cab1c28_1c72dd7942_PlaylistManager.class);
        saveIntent.putExtra(
                "com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
        Audioplayer_1578922954_074cab1c28_1c72dd7942_PlaylistManager.setCurrentPlaylist(currentPlaylist);
        startService(saveIntent);
    }

    /**
     * Stops the blinker only once the time view exists, and forces the view visible so it is not
     * left hidden halfway through a blink.
     */
    private void stopBlinking() {
        if (blinker != null) {
            if (timeCurrentView != null) {
                blinker.stop();
                timeCurrentView.setVisibility(View.VISIBLE);
            }
        }
    }

    // lifecycle events

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadBanner(this,
                (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onPause() {
        // Saves the scroll position and playback snapshot on every pause so restoreListPosition
        // finds them on the next refresh.
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * A pending lookup item is stored so onCreate can count it as a dialog being restored; the
     * dialog's scroll offset is captured only while the info dialog is open, otherwise the last
     * stored value is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Reads the player type, binds the service if neither bound nor binding, registers the three
     * local receivers, then refreshes the playback UI. The receivers go through
     * LocalBroadcastManager, so only broadcasts sent inside this process reach them.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // audio service
        if (!serviceBound && !serviceBinding) {
            // Raised before bindService so a second onStart before the connection completes does
            // not bind again.
            serviceBinding = true;
            final Intent audioIntent = new Intent("com.ixlerel.dev15933.app111694.audio.action.START", null, this, AudioService.class);
            audioIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
            bindService(audioIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // receiver for broadcasts from audio service
        if (audioServiceReceiver == null) {
            // One receiver handles the service's state, now-playing text, position, track and
            // error broadcasts.
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev15933.app111694.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev15933.app111694.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev15933.app111694.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev15933.app111694.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev15933.app111694.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        // receiver for broadcasts from set ringtone service
        if (setRingtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev15933.app111694.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        // receiver for broadcasts from playlist manager
        if (playlistManagerReceiver == null) {
            // Playlist manager results: loaded, not loaded, saved, expanded and error.
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev15933.app111694.Audioplayer_1578922954_074cab1c28_1c72dd7942.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev15933.app111694.Audioplayer_1578922954_074cab1c28_1c72dd7942.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev15933.app111694.Audioplayer_1578922954_074cab1c28_1c72dd7942.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev15933.app111694.Audioplayer_1578922954_074cab1c28_1c72dd7942.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev15933.app111694.Audioplayer_1578922954_074cab1c28_1c72dd7942.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Shows the last known state immediately; onServiceConnected refreshes it again once the
        // connection completes.
        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable) {
            if (!Audioplayer_1578922954_074cab1c28_1c72dd7942_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistFile();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinds even while a bind is still pending, since bindService was already called; both
        // flags are reset so the next onStart binds again.
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        // Receivers are unregistered and nulled so onStart registers fresh ones and none receive
        // broadcasts while the activity is stopped.
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Clearing the cached views forces the next update to look them up again.
        trackTitleView = null;
        seekBar = null;
        stopRefresh();
    }
    // service receivers

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Turns service broadcasts into UI updates, ignoring all of them unless the service is playing
     * this activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev15933.app111694.broadcast.STATE_CHANGED".equals(action)) {
                final String stateChanged = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or is not a PlaybackState name.
                switch (AudioService.PlaybackState.valueOf(stateChanged)) {
                    // While preparing, the pause button is shown and the position resets to 0:00
                    // before playback actually begins.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    // Paused keeps the position on screen and makes the elapsed time blink until
                    // playback resumes or stops.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    // Stopped resets the seek bar and time and clears the title, except when it
                    // already shows the no-track text.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                        }
                        break;
                    default:
                        break;
                }
                // After any state change the rows are redrawn so the playing indicator moves with
                // the state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.ixlerel.dev15933.app111694.broadcast.POSITION_CHANGED".equals(action)) {
                // Seek updates are applied only when the seek bar exists, that is, between
                // updatePlaybackUi and onStop.
                if (seekBar != null) {
                    final int seekPosition = intent.getIntExtra("com.ixlerel.dev15933.app111694.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    String seekTime = TimeFormat.format(seekPosition);
                    setCurrentTime(seekTime);
                }
            }
            else if ("com.ixlerel.dev15933.app111694.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String textChanged = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no-track message; a non-empty one is blanked while the
                // service is stopped, unless the no-track message is already shown.
                if (textChanged == null || textChanged.length() == 0) {
                    textChanged = getString(R.string.no_track);
                }
                else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                textChanged = "";
                            }
                        }
                    }
                }
                setTrackTitle(textChanged);
            }
            else if ("com.ixlerel.dev15933.app111694.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.ixlerel.dev15933.app111694.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.ERROR_MESSAGE");
                // A service error replaces the title, where it stays until a later state or text
                // broadcast overwrites it.
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!"com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev15933.app111694.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Handles PlaylistManager results: a loaded or expanded playlist replaces currentPlaylist, is
     * synced with the service and shown; a missing saved playlist triggers expansion; an expansion
     * error stops the progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean resetStarted = false;
            String action = intent.getAction();
            if ("com.ixlerel.dev15933.app111694.Audioplayer_1578922954_074cab1c28_1c72dd7942.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Must be evaluated against the old currentPlaylist, before it is replaced: the
                // service is re-pointed at the new list only if it had none or was playing the
                // same playlist.
                resetStarted = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(currentPlaylist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loaded = Audioplayer_1578922954_074cab1c28_1c72dd7942_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    currentPlaylist = loaded;
                    // The current modes from preferences override whatever the loaded file
                    // carried, so the indicators and playback follow the user's latest choice.
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    syncStartedPlaylist(currentPlaylist);
                    refreshList();
                    updatePlaybackIndicators();
                    // Saved again right away so the file reflects the overridden modes.
                    savePlaylistFile();
                    if (resetStarted) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.nextIndex = 0;
                    }
                    updatePlaybackUi();
                    if (audioService != null) {
                        // After a reload the blinker restarts if this playlist is paused, matching
                        // the onServiceConnected behaviour.
                        if (isPlayingCurrentPlaylist()) {
                            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                                if (blinker != null) {
                                    blinker.start();
                                }
                            }
                        }
                    }
                }
            }
            else if ("com.ixlerel.dev15933.app111694.Audioplayer_1578922954_074cab1c28_1c72dd7942.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved playlist, so it is rebuilt from the resource arrays.
                expandPlaylist();
            }
            else if ("com.ixlerel.dev15933.app111694.Audioplayer_1578922954_074cab1c28_1c72dd7942.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as PLAYLIST_LOADED without saving, since expandPlaylist already asked
                // the manager to save after expanding; the progress stops even if no playlist was
                // produced.
                resetStarted = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(currentPlaylist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loaded = Audioplayer_1578922954_074cab1c28_1c72dd7942_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    currentPlaylist = loaded;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    syncStartedPlaylist(currentPlaylist);
                    refreshList();
                    updatePlaybackIndicators();
                    if (resetStarted) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.nextIndex = 0;
                    }
                }
                stopRefresh();
            }
            else if ("com.ixlerel.dev15933.app111694.Audioplayer_1578922954_074cab1c28_1c72dd7942.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.ixlerel.dev15933.app111694.Audioplayer_1578922954_074cab1c28_1c72dd7942.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING affects the UI, by stopping the progress; valueOf throws on
                // a status name that is not a PlaylistStatus constant.
                String statusValue = intent.getStringExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.STATUS");
                if (statusValue != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusValue);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            stopRefresh();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // listeners

    @Override
    public void onItemClick(int position) {
        // Negative positions, such as RecyclerView's no-position value -1, are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Encodes the action in the group id and the row position in the item id, which
     * onContextItemSelected decodes; no entries are added for an invalid position.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        boolean resolved = currentPlaylist != null &&
                currentPlaylist.isValidIndex(position);
        if (resolved) {
            final AudioItem audioItem = currentPlaylist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                // Track info is offered only when the row resolves to an item; the sound and share
                // entries appear for any valid position.
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                // The ringtone entry is hidden on devices without telephony, matching the refusal
                // in setAsSound.
                if (hasTelephony()) {
                    menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled)  {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the write-settings screen: if access is now granted and an action is
        // still pending, it continues to the storage permission step; otherwise the pending action
        // is dropped.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                // user gave permission
                if (pendingRequestCode != -1) {
                    if(pendingPosition != -1) {
                        saveWithPermission(pendingRequestCode, pendingPosition);
                    }
                }
            }
            else {
                // user did not give permission
                pendingRequestCode = -1;
                pendingPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The item id carries the row position and the group id the action; -1 and unknown groups go
     * to the superclass, and handled groups return true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int position = item.getItemId();
        if (position != -1) {
            final int groupId = item.getGroupId();
            switch (groupId) {
                // Sound actions need the write-settings permission first and storage access
                // second; each step stores the pending action so the next callback can resume it.
                case 1:
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            saveWithPermission(REQUEST_RINGTONE, position);
                        }
                        else {
                            requestWriteSettings(REQUEST_RINGTONE, position);
                        }
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            saveWithPermission(REQUEST_NOTIFICATION, position);
                        }
                        else {
                            requestWriteSettings(REQUEST_NOTIFICATION, position);
                        }
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            saveWithPermission(REQUEST_ALARM, position);
                        }
                        else {
                            requestWriteSettings(REQUEST_ALARM, position);
                        }
                    }
                    break;
                // Shares the row's text as plain text; an empty text falls back to the
                // listening_to message with the app name.
                case 4:
                    if (shareEnabled) {
                        int toastId = 0;
                        Intent sendIntent = null;
                        if (currentPlaylist != null) {
                            AudioItem audioItem = currentPlaylist.getItem(position);
                            if (audioItem != null) {
                                String nowPlaying = getNowPlayingText(audioItem);
                                if (nowPlaying.length() == 0) {
                                    nowPlaying = getString(R.string.listening_to, AppNameResolver.resolveName(this, accentColor));
                                }
                                sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                                sendIntent.setType("text/plain");
                            }
                            else {
                                toastId = R.string.error_could_not_get_selected_item;
                            }
                        }
                        else {
                            toastId = R.string.error_no_playlist;
                        }
                        if (toastId != 0) {
                            Toast.makeText(this, toastId, Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                // Only stores the item and opens the progress dialog; onPrepareDialog(3) starts
                // the actual lookup.
                case 6: // track info
                    if (currentPlaylist != null) {
                        AudioItem audioItem = currentPlaylist.getItem(position);
                        if (audioItem != null) {
                            pendingInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Downloads the track and has the cache service start playback afterwards through
                // a PendingIntent; a bound cache service is called directly, otherwise a DOWNLOAD
                // intent carries the same PendingIntent.
                case 11: // download and play
                    if (currentPlaylist != null) {
                        AudioItem item11 = currentPlaylist.getItem(position);
                        if (item11 != null) {
                            if (item11.isDownloadable() && !item11.source.isLiveStream()) {
                                // A fresh request code per download keeps PendingIntents for
                                // different tracks from being merged, since equal intents with the
                                // same request code would reuse one PendingIntent.
                                int uid = UniqueIds.next();
                                Playlist refPlaylist = currentPlaylist;
                                String refTitle = item11.title;
                                // create play intent
                                Intent playIntent = new Intent(
                                        "com.ixlerel.dev15933.app111694.audio.action.PLAY",
                                        null, this, AudioService.class);
                                playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TRACK_INDEX", position);
                                playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
                                if (refPlaylist != null) {
                                    playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYLIST_ID", refPlaylist.playlistId);
                                }
                                playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audioplayer_1578922954_074cab1c28_1c72dd7942_PlaylistManager.getActionPrefix());
                                if (refTitle != null) {
                                    if (!refTitle.isEmpty()) {
                                        playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TITLE", refTitle);
                                    }
                                }
                                // pending intent that reloads the playlist file
                                Intent playlistIntent = Audioplayer_1578922954_074cab1c28_1c72dd7942_PlaylistManager
                                        .buildLoadIntent(this,
                                                PLAYLIST_FILENAME);
                                // A second PendingIntent reloads the playlist file, so the service
                                // can refresh the list when playback starts after the download.
                                PendingIntent editorIntent = PendingIntent.getService(this, UniqueIds.next(), playlistIntent, 0);
                                playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYLIST_LOAD_INTENT", editorIntent);
                                PendingIntent playerIntent = PendingIntent.getService(this, uid, playIntent, 0);
                                if (playerIntent != null) {
                                    if (audioCacheService != null) {
                                        audioCacheService.downloadFile(item11.uri, false, true, playerIntent);
                                    }
                                    else {
                                        Intent downloadIntent = new Intent("com.ixlerel.dev15933.app111694.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI", item11.uri);
                                        downloadIntent.putExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY_INTENT", playerIntent);
                                        startService(downloadIntent);
                                    }
                                    getEventName();
                                    getActivityTitleForAnalytics();
                                }
                                else {
                                    Toast.makeText(this,
                                            R.string.error_unable_to_start_audio_service,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    break;
                // Queues the download without autoplay; live streams and non-downloadable items
                // are skipped.
                case 12: // download without playing
                    if (currentPlaylist != null) {
                        AudioItem item12 = currentPlaylist.getItem(position);
                        if (item12 != null) {
                            if (item12.isDownloadable() && !item12.source.isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.queueDownload(item12.uri);
                                }
                                else {
                                    Intent downloadIntent = new Intent("com.ixlerel.dev15933.app111694.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI", item12.uri);
                                    downloadIntent.putExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound service; without it nothing happens.
                case 13: // cancel download
                    if (currentPlaylist != null && audioCacheService != null) {
                        AudioItem item13 = currentPlaylist.getItem(position);
                        if (item13 != null) {
                            audioCacheService.cancelDownload(item13.uri);
                        }
                    }
                    break;
                case 14: // play track in context menu
                case 15:
                    playTrack(position);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                // Pause and stop act only when the row is the track the service is currently
                // playing from this playlist.
                case 16: // pause context
                    if (audioService != null && currentPlaylist != null
                            && currentPlaylist.isSamePlaylist(audioService.getPlaylist())
                            && currentPlaylist.isCurrentIndex(position)) {
                        audioService.nextIndex = 0;
                        audioService.setResumeOnStart(false);
                        final Intent pauseIntent = new Intent(audioService.getActionPause(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                case 17: // stop context
                    if (audioService != null && currentPlaylist != null
                            && currentPlaylist.isSamePlaylist(audioService.getPlaylist())
                            && currentPlaylist.isCurrentIndex(position)) {
                        audioService.nextIndex = 0;
                        audioService.setResumeOnStart(false);
                        final Intent stopIntent = new Intent(audioService.getActionStop(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                // On the current track it seeks to 0 and resets the item's cached count; on other
                // rows only the count is reset, which needs the bound cache service, then the list
                // is redrawn.
                case 18: // reset context
                    if (audioService != null && currentPlaylist != null) {
                        boolean sync = false;
                        if (currentPlaylist.isSamePlaylist(audioService.getPlaylist())
                                && currentPlaylist.isCurrentIndex(position)) {
                            audioService.nextIndex = 0;
                            audioService.setResumeOnStart(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setItemCount(currentPlaylist.getItemUri(position), 0);
                            }
                            sync = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setItemCount(currentPlaylist.getItemUri(position), 0);
                            sync = true;
                        }
                        if (sync) {
                            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached file through the bound service or, without it, through a
                // DELETE intent.
                case 19: // delete from cache
                    if (currentPlaylist != null) {
                        AudioItem audioItem = currentPlaylist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteFile(audioItem.uri);
                            }
                            else {
                                Intent deleteIntent = new Intent("com.ixlerel.dev15933.app111694.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI", audioItem.uri);
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Routes the transport and indicator buttons to the service or the playlist.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        // Play hands over the activity's playlist and resumes from its current
                        // index, or 0 when there is no playlist.
                        audioService.setPlaylist(currentPlaylist);
                        audioService.nextIndex = 0;
                        final Intent playIntent = new Intent(audioService.getActionPlay(), null, this, audioService.getClass());
                        playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TRACK_INDEX", currentPlaylist != null ? currentPlaylist.getCurrentIndex() : 0);
                        playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
                        startService(playIntent);
                        Audioplayer_1578922954_074cab1c28_1c72dd7942.getEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        final Intent pauseIntent = new Intent(audioService.getActionPause(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        final Intent stopIntent = new Intent(audioService.getActionStop(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                // With the service on this playlist, previous and next go to the service;
                // otherwise only the selected row moves locally and nothing plays.
                case R.id.prev:
                    if (isPlayingCurrentPlaylist()) {
                        final Intent prevIntent = new Intent(audioService.getActionPrevious(), null, this, audioService.getClass());
                        startService(prevIntent);
                    }
                    else {
                        if (currentPlaylist != null) {
                            currentPlaylist.previous();
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.next:
                    if (isPlayingCurrentPlaylist()) {
                        final Intent nextIntent = new Intent(audioService.getActionNext(), null, this, audioService.getClass());
                        startService(nextIntent);
                    }
                    else {
                        if (currentPlaylist != null) {
                            currentPlaylist.next(Playlist.PlaylistAdvanceReason.MANUAL);
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.indicator_shuffle:
                    // Shuffle toggles between SEQUENTIAL and SHUFFLE; any mode other than
                    // SEQUENTIAL counts as on and switches to SEQUENTIAL.
                    if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    }
                    else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat:
                    // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
                    // for each step.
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
                    break;
            }
        }
    }

    /**
     * The result carries only the request code, so the row comes from pendingPosition; the pending
     * state is cleared whether the permission was granted or denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case REQUEST_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case REQUEST_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingPosition = -1;
    }

    /**
     * Pins the share action when enabled, and keeps the refresh item only when the playlist can be
     * refreshed, replaying a progress start that was requested before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressPending) {
                startRefresh();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Marks the radio item matching the current shuffle mode; any mode other than SEQUENTIAL
        // checks "on".
        MenuItem shuffleTop = menu.findItem(R.id.shuffle_mode);
        if (shuffleTop != null) {
            SubMenu shuffleSub = shuffleTop.getSubMenu();
            if (shuffleSub != null) {
                int shuffleId = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                MenuItem shuffleModeItem = shuffleSub.findItem(shuffleId);
                if (shuffleModeItem != null) {
                    shuffleModeItem.setChecked(true);
                }
            }
        }
        MenuItem repeatTop = menu.findItem(R.id.repeat_mode);
        if (repeatTop != null) {
            SubMenu repeatSub = repeatTop.getSubMenu();
            if (repeatSub != null) {
                // OFF is the default check, replaced for ONE_TRACK and ALL_TRACKS.
                int repeatId = R.id.repeat_mode_off;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case ONE_TRACK:
                        repeatId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem repeatModeItem = repeatSub.findItem(repeatId);
                if (repeatModeItem != null) {
                    repeatModeItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The scroll position is saved before expanding so the refreshed list reopens at the
            // same rows.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.share:
                String nowPlaying = "";
                // With a prepared service the text comes from the service, unless it is the
                // no-track text, plus the URI for remote items; otherwise from the playlist's
                // current item.
                if (audioService != null && audioService.isPrepared()) {
                    String currentTitle = audioService.getNowPlayingText();
                    if (currentTitle != null) {
                        if (currentTitle.length() > 0) {
                            if (!currentTitle.equals(getString(R.string.no_track))) {
                                nowPlaying = getString(R.string.listening_to, currentTitle);
                            }
                        }
                    }
                    AudioItem currentAudioItem = audioService.getCurrentItem();
                    if (currentAudioItem != null) {
                        if (currentAudioItem.isRemote()) {
                            if (nowPlaying.length() > 0) {
                                nowPlaying += " ";
                            }
                            nowPlaying += currentAudioItem.uri;
                        }
                    }
                }
                else if (currentPlaylist != null && currentPlaylist.getCurrentIndex() != -1) {
                    nowPlaying = getNowPlayingText(currentPlaylist.getCurrentItem());
                }
                if (nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.listening_to, AppNameResolver.resolveName(this, accentColor));
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                handled = true;
                break;
            // handled stays false for the shuffle items, so the superclass also sees the
            // selection.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            // Repeat items count as handled only when a playlist exists; otherwise they fall
            // through to the superclass.
            case R.id.repeat_mode_all:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    final Intent stopIntent = new Intent(audioService.getActionStop(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * On return to an expandable playlist, the manager's last status decides the path: EXPANDED
     * expands again, SAVED reloads the file with a 24-hour maximum age, and other statuses do
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.reset();
            PlaylistStatus playlistStatus = Audioplayer_1578922954_074cab1c28_1c72dd7942_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED) {
                loadSavedPlaylist(86400000L);
            }
        }
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Reconciles the cache service's item records with the playlist off the main thread and
     * returns whether anything changed, so onPostExecute redraws the list only when needed.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1578922954_074cab1c28_1c72dd7942 activity;
        @Override
        protected Object doInBackground(Object[] params) {
            Playlist playlist = activity.currentPlaylist;
            boolean itemSettingChanged = false;
            if (playlist != null && activity.audioCacheService != null) {
                boolean clearOnDelete = CacheSettings.isClearOnDelete();
                boolean requeueOnPlay = CacheSettings.isRequeueOnPlay();
                if (activity.audioService != null) {
                    // audio service connected
                    boolean isPlaying = activity.currentPlaylist.isSamePlaylist(activity.audioService.getPlaylist());
                    // Without this playlist playing, an empty item is used as the started item,
                    // which the matching below compares against.
                    AudioItem startedItem = isPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.currentPlaylist.size();
                    for (int pos = 0; pos < size && !isCancelled(); pos++) {
                        AudioItem audioItem = activity.currentPlaylist.getItem(pos);
                        if (audioItem != null) {
                            String path = audioItem.uri;
                            boolean isCurrentItem = audioItem.matches(startedItem);
                            // handle track cache items
                            if (activity.audioCacheService.hasItem(path)) {
                                CacheItem p = activity.audioCacheService.getItem(path);
                                // A flagged record keeps its flag only while clear-on-delete is on
                                // and its file still exists.
                                if (p.flagged) {
                                    if (!(clearOnDelete && activity.isCachedFilePresent(p.filePath))) {
                                        activity.audioCacheService.setItemFlag(path, false);
                                        itemSettingChanged = true;
                                    }
                                }
                                else if (p.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (clearOnDelete && activity.isCachedFilePresent(p.filePath)) {
                                        activity.audioCacheService.setItemFlag(path, true);
                                    }
                                    else {
                                        activity.audioCacheService.setItemStatus(path, CacheItem.CacheState.NONE);
                                    }
                                    itemSettingChanged = true;
                                }
                                // state-specific logic
                                CacheItem.CacheState state2 = p.state;
                                // With requeue-on-play, queued downloadable non-live items are
                                // queued again.
                                if (requeueOnPlay && state2 == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.source.isLiveStream()) {
                                        activity.audioCacheService.queueDownload(audioItem.uri);
                                    }
                                }
                                else if ((state2 == CacheItem.CacheState.PLAYING || state2 == CacheItem.CacheState.STREAMING)
                                        && (!isPlaying || !isCurrentItem)) {
                                    // turn off stuck playing indicators
                                    activity.audioCacheService.setItemStatus(path, CacheItem.CacheState.STOPPED);
                                    itemSettingChanged = true;
                                }
                            }
                            // set current item status
                            if (isPlaying && isCurrentItem) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setItemStatus(path, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        activity.audioCacheService.setItemStatus(path, CacheItem.CacheState.PLAYING);
                                    }
                                    itemSettingChanged = true;
                                }
                                else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setItemStatus(path, CacheItem.CacheState.PAUSED);
                                    itemSettingChanged = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // audio service not connected
                    int size = activity.currentPlaylist.size();
                    for (int pos = 0; pos < size && !isCancelled(); pos++) {
                        AudioItem audioItem = activity.currentPlaylist.getItem(pos);
                        if (audioItem != null) {
                            String path = audioItem.uri;
                            // handle track cache items
                            if (activity.audioCacheService.hasItem(path)) {
                                CacheItem p = activity.audioCacheService.getItem(path);
                                if (p.flagged) {
                                    if (!(clearOnDelete && activity.isCachedFilePresent(p.filePath))) {
                                        activity.audioCacheService.setItemFlag(path, false);
                                        itemSettingChanged = true;
                                    }
                                }
                                else if (p.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (clearOnDelete && activity.isCachedFilePresent(p.filePath)) {
                                        activity.audioCacheService.setItemFlag(path, true);
                                    }
                                    else {
                                        activity.audioCacheService.setItemStatus(path, CacheItem.CacheState.NONE);
                                    }
                                    itemSettingChanged = true;
                                }
                            }
                        }
                    }
                }
            }
            else if (activity.currentPlaylist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return itemSettingChanged;
        }
        @Override
        protected void onCancelled() {
        }
        @Override
        protected void onPostExecute(final Object result) {
            // The background result is the Boolean from doInBackground; it is ignored after
            // cancellation.
            Boolean itemSettingChanged = (Boolean)result;
            if (!isCancelled()) {
                // if cancelled, the task was destroyed
                if (itemSettingChanged && activity.recyclerView != null) {
                    final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Creates the two managed dialogs: 2 is the track-info dialog, whose content onPrepareDialog
     * fills on each show, and 3 the indeterminate progress shown during a lookup.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 2: // track info dialog
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Both OK and cancel clear showingTrackInfo so the dialog
                                        // is not restored after a configuration change.
                                        showingTrackInfo = false;
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            case 3: // Getting track info dialog
                final ProgressDialog trackInfoGetter = new ProgressDialog(this);
                dialog = trackInfoGetter;
                trackInfoGetter.setMessage(getString(R.string.getting_track_info));
                trackInfoGetter.setIndeterminate(true);
                // Cancelling the progress stops the lookup and removes the dialog, so the next
                // showDialog(3) recreates it and starts a fresh lookup.
                trackInfoGetter.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * For dialog 2, fills each section and hides its heading, divider and text when the value is
     * empty; for dialog 3, starts the lookup for pendingInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) { // show track info dialog
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // An empty title shows the track_has_no_title text instead.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        }
                        else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    // The artist, album, year, statistics and description sections follow one
                    // pattern: visible with text when the value is non-empty, otherwise all three
                    // views gone.
                    final View artistHead = trackInfoView.findViewById(R.id.artist_heading);
                    final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    final TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHead != null) {
                            artistHead.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (artistHead != null) {
                            artistHead.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    final View albumHead = trackInfoView.findViewById(R.id.album_heading);
                    final View albumLine = trackInfoView.findViewById(R.id.album_line);
                    final TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHead != null) {
                            albumHead.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (albumHead != null) {
                            albumHead.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    final View yearHead = trackInfoView.findViewById(R.id.year_heading);
                    final View yearLine = trackInfoView.findViewById(R.id.year_line);
                    final TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHead != null) {
                            yearHead.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (yearHead != null) {
                            yearHead.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    final View shoutHead = trackInfoView.findViewById(R.id.shoutcast_heading);
                    final View shoutLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    final TextView shoutText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutHead != null) {
                            shoutHead.setVisibility(View.VISIBLE);
                        }
                        if (shoutLine != null) {
                            shoutLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutText != null) {
                            shoutText.setText(trackInfoShoutcast);
                            shoutText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (shoutHead != null) {
                            shoutHead.setVisibility(View.GONE);
                        }
                        if (shoutLine != null) {
                            shoutLine.setVisibility(View.GONE);
                        }
                        if (shoutText != null) {
                            shoutText.setVisibility(View.GONE);
                        }
                    }
                    final View descriptionHead = trackInfoView.findViewById(R.id.description_heading);
                    final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    final TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHead != null) {
                            descriptionHead.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // The scroll is restored in a posted runnable so it runs after the new
                            // text is laid out, when the saved offset can be reached.
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        if (descriptionHead != null) {
                            descriptionHead.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        else if (id == 3) { // show getting track info dialog
            final AudioItem audioItem = pendingInfoItem;
            if (audioItem != null) {
                // Live streams are looked up only when their URI is not the last failed one; a
                // known failure shows the dialog at once with an empty result.
                if (audioItem.source.isLiveStream()) {
                    if (isNewTrack(audioItem.uri)) {
                        pendingInfoItem = audioItem;
                        MediaCallbacks streamTask = new MediaCallbacks(new AudioTaskFinished() {
                            @Override
                            public void onTaskFinished(ItemResult result) {
                                showTrackInfo(audioItem, result);
                            }
                        });
                        infoTask = streamTask;
                        streamTask.execute(new String[]{audioItem.uri});
                    }
                    else {
                        showTrackInfo(audioItem, ItemResult.empty());
                    }
                }
                else {
                    pendingInfoItem = audioItem;
                    AudioTaskFinished finishCallback = new AudioTaskFinished() {
                        @Override
                        public void onTaskFinished(ItemResult result) {
                            showTrackInfo(audioItem, result);
                        }
                    };
                    // Asset paths are resolved relative to the playlist folder, for example folder
                    // "music" and URI "a.mp3" open "music/a.mp3".
                    if (audioItem.isAsset()) {
                        LocalInfoTask localTask = new LocalInfoTask(finishCallback);
                        infoTask = localTask;
                        try {
                            String filePath = audioItem.uri;
                            String folderPath = currentPlaylist != null ? currentPlaylist.folder : null;
                            String targetPath;
                            if (folderPath != null && !"".equals(folderPath)) {
                                targetPath = folderPath + "/" + filePath;
                            }
                            else {
                                targetPath = filePath;
                            }
                            localTask.execute(new AssetFileDescriptor[]{getAssets().openFd(targetPath)});
                        }
                        catch (IOException e) {
                            // If the asset cannot be opened, the lookup state is cleared and, on
                            // the UI thread, the progress dialog is removed and an error toast is
                            // shown.
                            e.printStackTrace();
                            infoTask = null;
                            pendingInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        Toast.makeText(Audioplayer_1578922954_074cab1c28_1c72dd7942.this,
                                                R.string.error_could_not_get_selected_item,
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }
                    else {
                        // Other items are looked up from their URI by StreamInfoTask.
                        StreamInfoTask streamInfoTask = new StreamInfoTask(finishCallback);
                        infoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{audioItem.uri});
                    }
                }
            }
            else {
                // With no item to look up, such as after restoring without one, the progress
                // dialog is removed.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
            }
        }
    }

    /**
     * Cancels a running lookup and drops the service reference and blinker before the activity is
     * torn down, so no callback updates a destroyed activity.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingInfoItem = null;
        audioService = null;
        if (blinker != null) {
            blinker.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Sets up the views and controls, restores dialog and refresh state, then obtains the
     * playlist: from the manager when it can be expanded, or built directly from resources
     * otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1578922954_074cab1c28_1c72dd7942_activity_title);
        ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated controls keep the id from their own layout, which
            // onToolbarSwatchReady looks up.
            musicControls.setInflatedId(View.NO_ID);
            View controls = musicControls.inflate();
            if (controls == null) {
                musicControls.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (accentColor == -1) {
            accentColor = AppNameResolver.resolveId(this);
        }
        // restore dialog data after a configuration change
        boolean gettingTrackInfo;
        if (savedInstanceState != null) {
            gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = gettingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingInfoItem != null) {
                // A lookup that was in progress counts as a track-info dialog being restored,
                // which changes the playlist load below.
                gettingTrackInfo = true;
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
                setTrackTitle(statusText);
            }
            startProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            gettingTrackInfo = false;
        }
        Intent intent = getIntent();
        // The autoplay extra is read only on a fresh start, not after a configuration change.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        playFirstOnConnect = false;
        // When the manager is idle, an expandable playlist is requested asynchronously and arrives
        // through PlaylistManagerReceiver; otherwise the list is built synchronously and shown at
        // once.
        if (!Audioplayer_1578922954_074cab1c28_1c72dd7942_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1578922954_074cab1c28_1c72dd7942_track_types,
                    R.array.Audioplayer_1578922954_074cab1c28_1c72dd7942_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeMillis = 86400000L;
                // While a track-info dialog is being restored, the load is requested with a
                // maximum age of 0 instead of 86400000 ms.
                if (showingTrackInfo || gettingTrackInfo) {
                    maxAgeMillis = 0;
                }
                loadSavedPlaylist(maxAgeMillis);
            }
            else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.storagePath = PLAYLIST_FOLDER_NAME;
                Playlist.PlaylistExpander resourceExpander = expander.fromResources(this,
                        R.array.Audioplayer_1578922954_074cab1c28_1c72dd7942_track_files,
                        R.array.Audioplayer_1578922954_074cab1c28_1c72dd7942_track_titles,
                        R.array.Audioplayer_1578922954_074cab1c28_1c72dd7942_track_descriptions,
                        R.array.Audioplayer_1578922954_074cab1c28_1c72dd7942_track_types);
                resourceExpander.sourceType = Playlist.PlaylistSourceType.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.playlistId = getClass().getName();
                currentPlaylist = resourceExpander.build();
                refreshList();
            }
        }
        else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1578922954_074cab1c28_1c72dd7942_track_types,
                        R.array.Audioplayer_1578922954_074cab1c28_1c72dd7942_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1578922954_074cab1c28_1c72dd7942_PlaylistManager.isExpanding(this)) {
                startRefresh();
            }
        }
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.loadBanner(this,
                (LinearLayout)findViewById(R.id.contentAdLayout));
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // -1 makes applyThemeColors derive the colors from the toolbar theme until the swatch is
        // ready.
        applyThemeColors(-1);
    }

    /**
     * Paints the control bar with the swatch's primary color when one is given and recolors the
     * controls, passing the swatch's secondary color as the primary for applyThemeColors, where -1
     * again means derive from the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int primaryColor, int secondaryColor) {
        if (primaryColor != -1) {
            toolbarColor = primaryColor;
            LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(secondaryColor);
    }
}
