/*
 * Shows an audio playlist with transport, seek, shuffle and repeat controls, and drives playback
 * by sending action intents to AudioService, which it binds in onStart and unbinds in onStop. The
 * playlist comes straight from resource arrays or, when expandable, from the PlaylistManager
 * service, which hands it over through a static current playlist and announces it with local
 * broadcasts. Player state returns through AudioServiceReceiver and a progress runnable that
 * reposts itself each second while playing. A long-press menu fetches track info into managed
 * dialogs, shares a track, or sets it as a system sound after a permission round trip kept in two
 * pending fields.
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
 * The activity is its own click listener for the control buttons and also the adapter's item-click
 * and context-menu listener; updatePlaylistView passes this for all three roles when it creates
 * the PlaylistAdapter.
 */
public class Audioplayer_1593842258_5dd3094a23 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextListener
{
    // Statics
    private static final long ONE_DAY_IN_MILLISECS = 86400000L;
    /**
     * Request code for the system write-settings screen; onActivityResult matches it, while the
     * storage permission requests use the separate codes 1, 2 and 3 in onRequestPermissionsResult.
     */
    private static final int WRITE_SETTINGS_REQUEST_CODE = 50;
    /**
     * Name of the saved playlist file that loadPlaylist, savePlaylist, expandPlaylist and the
     * download-and-play intent all pass to the PlaylistManager, so they read and write the same
     * file.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1593842258_5dd3094a23_playlist.json";
    /**
     * Path given to every PlaylistExpander built here, both the direct build in onCreate and the
     * one handed to the manager in expandPlaylist.
     */
    private static final String PLAYLIST_PATH = "Audioplayer_1593842258_5dd3094a23/playlist_9";
    /**
     * When the cache service connects it is pointed at this file as its current file, and then the
     * activity-specific cache file below is merged into it.
     */
    private static final String CACHE_FILENAME = "audio_cache.dat";
    private static final String AUDIO_CACHE_FILENAME = "Audioplayer_1593842258_5dd3094a23_cache.dat";
    /**
     * Managed dialog ids: the progress dialog shown while track info is fetched, and the dialog
     * that displays the result.
     */
    private static final int GET_TRACK_INFO_DIALOG_ID = 3;
    private static final int TRACK_INFO_DIALOG_ID = 2;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate to restore the
     * track-info dialog state and its text.
     */
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String LAST_BAD7_HTML = "LastBad7Html";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    /**
     * Bundle keys for the refresh-progress and playlist flags, so a recreated activity keeps the
     * refresh menu item and its spinner state.
     */
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    /**
     * Named preferences file holding the shuffle and repeat modes; it is separate from the
     * per-activity preferences used for the list position.
     */
    private static final String PREFS_FILENAME = "com.ixlerel.dev15933.app111694.AudioActivity";
    /**
     * Preference keys whose values are stored as enum names and parsed back with valueOf.
     */
    private static final String SHUFFLE_PREF_NAME = "PLAYLIST_MODE";
    private static final String REPEAT_PREF_NAME = "REPEAT_MODE";
    /**
     * Keys in the per-activity preferences (getPreferences) for the list scroll index, the player
     * state name and the current track index.
     */
    private static final String LIST_INDEX_LABEL = "listIndex";
    private static final String PLAYER_STATE_LABEL = "playerState";
    private static final String CURRENT_TRACK_LABEL = "currentTrack";
    /**
     * Bundle key for the last title text, so the title survives recreation before the service
     * reconnects.
     */
    private static final String STATUS_TEXT_LABEL = "StatusText";
    // Context menu groups
    private static final int GROUP_RINGTONE = 1;
    private static final int GROUP_NOTIFICATION_SOUND = 2;
    private static final int GROUP_ALARM_SOUND = 3;
    private static final int GROUP_SHARE = 4;
    private static final int GROUP_TRACK_INFO = 6;
    private static final int GROUP_PLAY_ITEM = 11;
    private static final int GROUP_CACHE_ITEM = 12;
    private static final int GROUP_CANCEL_DOWNLOAD = 13;
    private static final int GROUP_PLAY = 14;
    private static final int GROUP_RESTART = 15;
    private static final int GROUP_PLAY_PAUSE = 16;
    private static final int GROUP_STOP = 17;
    private static final int GROUP_STOP_RESET = 18;
    private static final int GROUP_DELETE_ITEM = 19;
    private static final int GROUP_DEFAULT_ORDER = 0;
    private static boolean autoPlayEnabled = true;
    /**
     * Static helper used only by isParentReachable; it is shared by every instance of this
     * activity.
     */
    private static AndromoActivity.ParentChecker parentResolver = new AndromoActivity.ParentChecker();
    /**
     * List view and its layout manager; the layout manager also supplies and restores the scroll
     * position stored by saveListPosition and restoreListPosition.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Index used to look up the app name for share text; -1 until onCreate replaces it with the
     * default from AppNameResolver.
     */
    int themeIndex = -1;
    private AudioService audioService;
    /**
     * Pending sound request: code 1 ringtone, 2 notification, 3 alarm, with the playlist index of
     * the chosen track; both are -1 when nothing is pending and are kept across the permission
     * dialogs and the settings screen.
     */
    private int pendingPermissionRequest = -1;
    private int pendingItemId = -1;
    /**
     * Player type preference, reloaded from PodcastPreferences in every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private Toast toast = null;
    /**
     * serviceBound is set by the connection callback, bindRequested as soon as bindService is
     * called, so onStart does not bind twice and onStop unbinds in either case.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Set while the base activity retains a non-configuration instance and cleared in onPause.
     */
    private boolean retainingInstance;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Background reconciliation task; onStop cancels it if one is set.
     */
    private CacheUpdateTask cacheUpdateTask;
    private boolean cacheBound;
    /**
     * Cache service reference and bound flag set by cacheConnection; many cache actions fall back
     * to starting the service with an intent when this is null.
     */
    private AudioCacheService audioCacheService;
    /**
     * Cleared when the cache service disconnects.
     */
    private MetadataCache pendingRequest;
    /**
     * Feature switches that decide which context menu entries and share actions are offered; all
     * start enabled.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Current visibility phase of the blinking time label; toggled on every blink step.
     */
    private boolean timeVisible = false;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private Playlist playlist;
    /**
     * Created during activity construction on the main thread, so runnables posted to it run on
     * the UI thread; presentTrackInfo relies on this to switch dialogs from task callbacks.
     */
    private final Handler handler = new Handler();
    /**
     * Updates the seek bar and current time from the service, then reposts itself after 1000 ms
     * only while the service reports playing, so the loop ends by itself on pause or stop;
     * updatePlaybackUi starts it.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            // Does nothing once audioService or seekBar is gone, which also ends the repost loop
            // after onStop clears seekBar.
            if (audioService != null) {
                if (seekBar != null)
                {
                    // Update progress
                    int currentPosition = audioService.getCurrentPosition();
                    // A position of -1 means the service has none to report, so the time label
                    // shows "0:00" instead of a formatted value.
                    if(currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormat.format(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime("0:00");
                    }

                    // Repeat
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };
    /**
     * Receives the bound AudioService from the binder's serviceReference, refreshes the controls,
     * and then reconciles the activity's playlist with the one the service holds before running
     * any pending auto-play.
     */
    private ServiceConnection playerConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            // The service returns a ServiceBinder whose serviceReference.get() may yield null, so
            // every later use checks audioService.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceReference.get();
            serviceBound = true;
            // The controls are refreshed before the playlist sync so they show whatever the
            // service is currently doing.
            updatePlaybackUi();
            // A paused service on this playlist resumes the blinking time label that marks pause.
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            // Sync playlist with service
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service without a playlist, or with an empty one, adopts the activity's list,
                // and its resume position is cleared so playback does not restart from a stale
                // position.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // Attach playlist to service
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    audioService.setRestorePosition(false);
                } else {
                    // Service already has this playlist: use its instance
                    if (playlist.isSameAs(servicePlaylist)) {
                        // When both describe the same playlist the activity switches to the
                        // service's instance, so the current index and player state seen by the
                        // adapter are the ones the service changes.
                        playlist = servicePlaylist;
                        audioService.resumePosition = 0;
                        audioService.setRestorePosition(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(servicePlaylist);
                    }
                }
                // A track requested by the AutoPlayTrack intent extra is played once the service
                // is available and then cleared, so it plays at most once; otherwise a pending
                // auto-play starts track 0.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Indicators are refreshed after binding because the mode lookups fall back to the
            // service when no preference or playlist supplies a value.
            refreshModeIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy sets
            // it to null.
            serviceBound = false;
        }
    };
    /**
     * Connection for the audio cache service; on connect it selects the shared cache file and
     * merges this activity's cache file into it.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceReference.get();
            cacheBound = true;
            audioCacheService.setCurrentFile(CACHE_FILENAME);
            audioCacheService.mergeCacheFile(AUDIO_CACHE_FILENAME);
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            cacheBound = false;
            // A disconnected cache service drops any pending metadata request as well as the bound
            // flag.
            pendingRequest = null;
        }
    };
    /**
     * Track index to auto-play once the service and playlist are ready; -1 means none.
     */
    private int autoPlayTrack = -1;
    // Blinks the current time while playback is paused
    private Blinker timeBlinker = new Blinker(
            new Runnable()
            {
                @Override
                public final void run()
                {
                    // Each blink step sets visibility from timeVisible and then flips it, so with
                    // timeVisible starting false the first step hides the label and the next shows
                    // it again.
                    if(currentTimeView != null) {
                        currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                        timeVisible = !timeVisible;
                    }
                }
            }
    );
    /**
     * Inflated once in onCreateDialog for the track-info dialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Track info text produced by applyTrackInfo, saved into the bundle and shown by
     * onPrepareDialog; trackInfoScrollY restores the dialog's scroll offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched: set before showDialog(GET_TRACK_INFO_DIALOG_ID), read in
     * onPrepareDialog, cleared when a result arrives or the fetch is cancelled, and saved as a
     * parcelable across recreation.
     */
    AudioItem pendingItem;
    /**
     * Running track-info fetch, kept so the progress dialog's cancel and onDestroy can cancel it.
     */
    InfoTask trackInfoTask;
    /**
     * URI of the last live stream whose fetch returned nothing; hasNewHtml compares against it so
     * the same stream is not queried again. It is volatile because it is shared between the UI
     * thread and fetch callbacks.
     */
    volatile String lastBadHtml;
    /**
     * True when the playlist must be expanded or loaded through the PlaylistManager rather than
     * built directly.
     */
    private boolean playlistExpandable;
    private boolean autoPlayPending;
    /**
     * Set when refresh progress was requested before the refresh menu item existed;
     * onCreateOptionsMenu starts the progress once the item is created.
     */
    private boolean progressWhenReady;
    /**
     * Whether the refresh menu item is kept; true for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is shown, so it is rebuilt after recreation; its OK and
     * cancel handlers clear it.
     */
    boolean showingTrackInfo;
    /**
     * Refresh item found in onCreateOptionsMenu; null when the item was removed or the menu is not
     * built yet.
     */
    private MenuItem refreshMenuItem;
    /**
     * Foreground colors for controls, a mostly opaque white until applyThemeColors derives them
     * from the toolbar theme or a custom color.
     */
    private int primaryColor = 0xDFFFFFFF;
    private int secondaryColor = 0xDFFFFFFF;
    private int toolbarColor;
    private int displayRotation = -1;
    /**
     * Last text passed to setTrackTitle, kept even when the view is missing so it can be saved and
     * compared against the "no track" string.
     */
    private String statusText;
    /**
     * Builds the share text for an item. Example: title "Song", artist "A", no album, year "1999"
     * gives "Song (A, 1999)", and a stream adds a space and its URI. With no title the URI alone
     * is used, and a null item yields an empty title inside the listening_to string.
     */
    private String buildListeningText(AudioItem item)
    {
        String trackTitle = "";
        if (item != null) {
            trackTitle = item.title;
            // Without a title the URI replaces it, and artist, album, year and the stream suffix
            // are all skipped.
            if (trackTitle == null || trackTitle.length() <= 0) {
                // Use file name instead
                String fileName = item.uri;
                if (fileName != null && fileName.length() > 0)
                    trackTitle = item.uri;
                else
                    trackTitle = "";
            } else {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean includeArtist = artist != null && artist.length() > 0;
                boolean includeAlbum = album != null && album.length() > 0;
                boolean includeYear = year != null && year.length() > 0;
                // The parts present are joined with ", " inside one pair of parentheses;
                // separators are added only after an earlier part was written.
                if (includeArtist || includeAlbum || includeYear) {
                    trackTitle += " (";
                    if (includeArtist)
                        trackTitle += artist;
                    if (includeAlbum) {
                        if (includeArtist)
                            trackTitle += ", ";
                        trackTitle += album;
                    }
                    if (includeYear) {
                        if (includeArtist || includeAlbum)
                            trackTitle += ", ";
                        trackTitle += year;
                    }
                    trackTitle += ")";
                }
                if (item.isStream()) {
                    if (trackTitle.length() > 0)
                        trackTitle += " ";
                    trackTitle += item.uri;
                }
            }
        }
        // The result always goes through the listening_to format string, whose text wraps the
        // built title.
        return getString(R.string.listening_to, trackTitle);
    }
    /**
     * Maps a RingtoneManager type to its display name for error toasts; the three callers only
     * ever pass alarm, notification or ringtone.
     */
    private String getSoundTypeName(int ringtoneType)
    {
        int titleId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                titleId = R.string.alarm_sound;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                titleId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_RINGTONE:
                titleId = R.string.ringtone;
                break;

            default:
                // Any other type is rejected with an IllegalArgumentException naming the value.
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
        }

        return getString(titleId);
    }
    /**
     * Second step of setting a sound: ensures WRITE_EXTERNAL_STORAGE, then calls setSoundForItem.
     * The request code and item are stored first so onRequestPermissionsResult and the rationale
     * dialog can finish or clear the request later.
     */
    private void setSoundWithPermission(int requestCode, final int itemId)
    {
        // Writing files requires WRITE_EXTERNAL_STORAGE permission.
        pendingPermissionRequest = requestCode;
        // Without the permission the flow continues asynchronously in onRequestPermissionsResult,
        // which reads pendingItemId instead of the argument.
        pendingItemId = itemId;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the system asks for a rationale, a confirm dialog explains the need first; OK
            // requests the permission with the stored code, while cancel, back or outside touch
            // clears the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialog, int which)
                            {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Request the permission
                                        ActivityCompat.requestPermissions(Audioplayer_1593842258_5dd3094a23.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionRequest);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingPermissionRequest = -1;
                                        pendingItemId = -1;
                                        break;

                                    default:
                                        pendingPermissionRequest = -1;
                                        pendingItemId = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public final void onCancel(DialogInterface dialog)
                            {
                                pendingPermissionRequest = -1;
                                pendingItemId = -1;
                            }
                        });
            } else {
                // Without a rationale the permission is requested immediately; the result arrives
                // in onRequestPermissionsResult under the same code.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            // Already granted: code 1, 2 or 3 maps to ringtone, notification or alarm and the
            // sound is set right away; unknown codes do nothing.
            switch (requestCode) {
                case 1:
                    setSoundForItem(itemId, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    setSoundForItem(itemId, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    setSoundForItem(itemId, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }
            // The request is finished here, so the pending fields return to -1.
            pendingPermissionRequest = -1;
            pendingItemId = -1;
        }
    }
    /**
     * WRITE_SETTINGS is checked at runtime only from API 23; older versions report true.
     */
    private boolean canWriteSettings()
    {
        // Before Android 6.0 the WRITE_SETTINGS permission is granted at install time
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }
    /**
     * First step when settings cannot be written: stores the request, asks for confirmation, and
     * on OK opens the system write-settings page; onActivityResult then rechecks and continues
     * with the storage-permission step.
     */
    private void requestWriteSettingsPermission(int requestCode, final int itemId)
    {
        // WRITE_SETTINGS can only be granted by the user on the system settings screen.
        pendingPermissionRequest = requestCode;
        pendingItemId = itemId;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package URI opens the settings page for this app rather than
                                // a general list.
                                intent.setData(Uri.parse("package:com.ixlerel.dev15933.app111694"));
                                startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionRequest = -1;
                                pendingItemId = -1;
                                break;

                            default:
                                pendingPermissionRequest = -1;
                                pendingItemId = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        pendingPermissionRequest = -1;
                        pendingItemId = -1;
                    }
                });
    }
    /**
     * One listener serves both buttons and tells them apart by the which argument; the cancel
     * listener covers back presses and outside touches, which fire neither button.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener)
    {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener)
                .create().show();
    }
    /**
     * Decides whether ringtones make sense: a missing TelephonyManager counts as having telephony,
     * and only PHONE_TYPE_NONE counts as none.
     */
    private boolean hasTelephony()
    {
        // Does the unit have telephony for ringtones?
        final TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without telephony the ringtone entry is left out of the context menu and setSoundForItem
        // refuses the ringtone type.
        return telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    /**
     * Hands a new playlist to the service while keeping the service's track position when the
     * lists are equivalent. Callers assign playlist before calling, so the matches test compares
     * the service list with the list being attached.
     */
    private void attachPlaylist(Playlist newPlaylist)
    {
        // Nothing happens until the service is bound and a playlist exists.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.checkState();
                // A service list that differs from the local list and is not the same as the new
                // one belongs to another playlist, so the method returns and leaves it in place.
                if (!servicePlaylist.matches((Object) playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // Set new playlist's current track index to the one in the service.
                    int servicePlaylistIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is checked against its actual current item. Example:
                    // index 3 but the current item now sits at 5 in the new list; indexOf finds 5,
                    // and a URI match is tried when the item match fails.
                    if (servicePlaylistIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(servicePlaylistIndex), audioService.getCurrentItem())) {
                        // Current index is wrong.  Find the right one.
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            // If neither lookup finds the item the index stays -1 and is not
                            // applied below.
                            servicePlaylistIndex = newPlaylist.indexOf(item);
                            if (servicePlaylistIndex == -1) {
                                // Try matching by file name.
                                servicePlaylistIndex = newPlaylist.indexOfFile(item.uri);
                            }
                        } else {
                            servicePlaylistIndex = -1;
                        }
                    }
                    // An invalid index leaves the new playlist's own current index unchanged; the
                    // new list then inherits the service's player state and replaces its playlist.
                    if (newPlaylist.isValidIndex(servicePlaylistIndex)) {
                        newPlaylist.setCurrentIndex(servicePlaylistIndex);
                    }
                }
                // Inherit player state
                newPlaylist.playerState = audioService.getState();
            }

            // Attach new playlist to service
            audioService.setPlaylist(newPlaylist);
            // A zero resume position keeps the service from seeking back to a position saved for
            // the previous list.
            audioService.resumePosition = 0;
        }
    }
    /**
     * Asks the PlaylistManager service to load the saved playlist file, passing how old a saved
     * copy may be; callers pass ONE_DAY_IN_MILLISECS (24 × 60 × 60 × 1000 = 86,400,000 ms) or 0.
     * The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillisecs)
    {
        Intent intent = new Intent("com.ixlerel.dev15933.app111694.Audioplayer_1593842258_5dd3094a23.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1593842258_5dd3094a23_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        // The request is asynchronous; this activity only learns the result through
        // PlaylistManagerReceiver.
        startService(intent);
    }
    /**
     * Updates the title line; the view is looked up lazily and cached, and nulling trackTitleView
     * elsewhere forces a new lookup.
     */
    private void setTrackTitle(String title)
    {
        // statusText is recorded even when the view is missing, so the text can be saved and
        // compared with the no-track string.
        statusText = title;
        if(trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if(trackTitleView != null)
            trackTitleView.setText(title);
    }
    /**
     * Fills the track-info fields from an item and an optional fetch result. Artist, album and
     * year are always cleared, so only title, the stream statistics text and description can
     * appear in the dialog.
     */
    private void applyTrackInfo(AudioItem item, ItemResult result)
    {
        // The empty result is recognised by reference to the instance ItemResult.empty() returns;
        // null or that instance shows only the item's own title and an empty statistics section.
        if (result != null && result != ItemResult.empty()) {
            String nl = System.getProperty("line.separator");
            // Example: item "Radio X" with song title "Song" becomes "Radio X", two line
            // separators, then "Song"; an empty song title leaves just "Radio X".
            trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + nl + nl + result.getSongTitle() : item.title;
            // trackInfoShoutcast lists, one per line, the online or offline status (online when
            // streamStatus is non-zero), current and unique listeners, peak, maximum and bitrate.
            trackInfoShoutcast = getString(result.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl +
                    getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + nl +
                    getString(R.string.metadata_peak_listeners, result.peakListeners) + nl +
                    getString(R.string.metadata_max_listeners, result.maxListeners) + nl +
                    getString(R.string.metadata_bitrate, result.bitrate);
        } else {
            // Result is null or the empty result
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }
    /**
     * True only when external storage is mounted read-write, which the sound service needs to copy
     * the file.
     */
    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    /**
     * Last step of setting a sound. Checks in order: storage mounted, playlist present, valid
     * index, not a live stream, and telephony for ringtones only; each failure shows its own
     * toast. Success starts SetRingtoneService with the item, playlist folder and sound type.
     */
    private void setSoundForItem(int itemId, int soundType)
    {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(itemId))
                    item = playlist.getItem(itemId);
                if (item != null) {
                    if (!item.type.isLiveStream()) {
                        // Notification and alarm sounds are allowed without telephony; only the
                        // ringtone type needs a phone.
                        if (hasTelephony() || soundType != RingtoneManager.TYPE_RINGTONE) {
                            // Start the set ringtone service
                            final Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            // The item, folder and type travel as extras; the playlist folder lets
                            // the service locate assets kept in a subfolder.
                            setRingtoneIntent.putExtra("com.ixlerel.dev15933.app111694.SetRingtoneService.AUDIO_ITEM", item);
                            setRingtoneIntent.putExtra("com.ixlerel.dev15933.app111694.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            setRingtoneIntent.putExtra("com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_TYPE", soundType);
                            startService(setRingtoneIntent);
                        } else {
                            // Reached only for ringtones on a device reporting no phone type.
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Live streams have no fixed file to copy, so all three sound types refuse
                        // them with the type named in the message.
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Applies a shuffle mode to the local and service playlists, updates the indicator, stores the
     * mode in preferences and optionally shows a toast. Selecting SHUFFLE reshuffles, so choosing
     * it again produces a new order.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message)
    {
        if(playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if(shuffleMode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }
        // The service list gets the mode too, even when the activity has no playlist, so the next
        // track chosen by the service follows it.
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if(servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            // Is the current playlist identical to the one that the service is playing?
            boolean attachNewPlaylist;
            if(playlist != null)
                attachNewPlaylist = !servicePlaylist.isIdenticalTo(playlist);
            else
                attachNewPlaylist = true;
            // Only re-shuffle it when it is not the same playlist as the one in the service
            if(shuffleMode == Playlist.ShuffleMode.SHUFFLE && attachNewPlaylist)
                servicePlaylist.shuffle();
        }

        // Update indicator
        updateShuffleIndicator(shuffleMode);

        // Save shuffle mode in preferences
        SharedPreferences prefs = getPrefs();
        // commit writes synchronously, so getShuffleMode reads the new value right away; the enum
        // name is what loadShufflePref parses back.
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString(SHUFFLE_PREF_NAME, shuffleMode.name());
                editor.commit();
            }
        }

        // Print information feedback
        if(message != null && message.length() > 0) {
            // Menu choices pass null and stay silent; the indicator button passes a message to
            // confirm the toggle.
            showToast(message);
        }
    }
    /**
     * Applies a repeat mode to the service first, then the local playlist, indicator and
     * preferences, with an optional toast like setShuffleMode.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
    {
        // Save mode in service
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);

        // Save in local playlist
        if(playlist != null)
            playlist.repeatMode = repeatMode;

        // Update indicator
        updateRepeatIndicator(repeatMode);

        // Save repeat mode in preferences
        SharedPreferences prefs = getPrefs();
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            // The mode is stored by enum name and read back by loadRepeatPref, so it outlives the
            // playlist and the service.
            if(editor != null) {
                editor.putString(REPEAT_PREF_NAME, repeatMode.name());
                editor.commit();
            }
        }

        // Print information feedback
        if(message != null && message.length() > 0) {
            showToast(message);
        }
    }
    /**
     * Colors the shuffle button: SHUFFLE in the primary color, SEQUENTIAL in the dimmer secondary
     * color.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode)
    {
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            int shuffleIconColor;
            // SEQUENTIAL resets the drawable before coloring; SHUFFLE only recolors and keeps
            // whatever drawable is set.
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIconColor = secondaryColor;
                    break;

                case SHUFFLE:
                    shuffleIconColor = primaryColor;
                    break;

                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffleIndicator.setColorFilter(shuffleIconColor, PorterDuff.Mode.SRC_IN);
        }
    }
    /**
     * Sets the repeat icon and color: OFF uses the plain icon in the secondary color, ONE_TRACK
     * the repeat-one icon and ALL_TRACKS the plain icon, both finally in the primary color.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode)
    {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            int repeatIconColor;
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIconColor = secondaryColor;
                    break;

                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIconColor = primaryColor;
                    break;

                // The theme color set here is replaced by the primary color filter applied after
                // the switch.
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatIconColor = primaryColor;
                    break;

                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            repeatIndicator.setColorFilter(repeatIconColor, PorterDuff.Mode.SRC_IN);
        }
    }
    /**
     * Shows exactly one of play or pause, and looks the buttons up lazily when they are not
     * cached.
     */
    private void updatePlayPauseButtons(boolean media_playing)
    {
        // A playing flag only counts when the service plays this activity's playlist, so another
        // playlist's playback leaves the play button showing.
        media_playing = media_playing && isPlayingCurrentPlaylist();
        if(playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if(playButton != null) {
            if (media_playing)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if(pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if(pauseButton != null) {
            if (media_playing)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }
    /**
     * True when the service is bound, a local list exists and the service's list is the same
     * playlist; playback state is not checked, so paused or stopped also count. Most controls use
     * it to decide whether to act on the service.
     */
    private boolean isPlayingCurrentPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }
    /**
     * Reuses one Toast, so rapid toggles replace the visible text instead of queueing several
     * messages; null or empty text shows nothing.
     */
    private void showToast(String messageString)
    {
        if(messageString != null && messageString.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(messageString);
                toast.show();
            }
        }
    }
    /**
     * Derives the foreground colors and applies them to the controls: primary for buttons, title
     * and times, secondary for the mode indicators. A customColor of -1 takes the primary from the
     * toolbar theme's contrast color.
     */
    private void applyThemeColors(int customColor)
    {
        // Foreground colors come from the toolbar theme unless a custom color is given.
        if(customColor == -1) {
            // If the toolbar theme resolves to 0 the primary color keeps its earlier value, which
            // is the initial translucent white on first use.
            int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                primaryColor = ThemeUtils.getContrastColor(ThemeUtils.getThemedContext(this, theme));
            }
        } else {
            primaryColor = customColor;
        }
        // The secondary color starts equal to the primary and is replaced by a theme-derived
        // variant when a toolbar theme exists.
        secondaryColor = primaryColor;
        int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, theme), primaryColor);
        }

        ImageView button;
        button = (ImageView) findViewById(R.id.play);
        if(button != null)
            button.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        button = (ImageView) findViewById(R.id.pause);
        if(button != null)
            button.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        TextView tv;
        tv = (TextView) findViewById(R.id.track_title);
        if(tv != null)
            tv.setTextColor(primaryColor);
        tv = (TextView) findViewById(R.id.time_current);
        if(tv != null)
            tv.setTextColor(primaryColor);
        button = (ImageView) findViewById(R.id.prev);
        if(button != null)
            button.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        button = (ImageView) findViewById(R.id.next);
        if(button != null)
            button.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        // Indicators get the secondary color here; refreshModeIndicators recolors them per mode
        // afterwards.
        button = (ImageView) findViewById(R.id.indicator_shuffle);
        if(button != null)
            button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        button = (ImageView) findViewById(R.id.indicator_repeat);
        if(button != null)
            button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        tv = (TextView) findViewById(R.id.time_total);
        if(tv != null)
            tv.setTextColor(primaryColor);
    }
    /**
     * Returns "audio_event", the lowercased "Audio" with the suffix appended.
     */
    private static String getEventName()
    {
        return "Audio".toLowerCase() + "_event";
    }
    /**
     * Back handling is left entirely to the base activity.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    /**
     * Creates the two managed dialogs. Their content is filled in onPrepareDialog, so the same
     * instance can be reused and recreated after a configuration change.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        final Dialog dialog;
        switch (id) {
            // Indeterminate progress dialog shown while info is fetched; cancelling it stops the
            // fetch.
            case GET_TRACK_INFO_DIALOG_ID: {
                ProgressDialog progDialog = new ProgressDialog(this);
                dialog = progDialog;
                progDialog.setMessage(getString(R.string.getting_track_info));
                progDialog.setIndeterminate(true);
                progDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface)
                    {
                        // Cancel interrupts the running task and drops the pending item, so a late
                        // callback does not reopen the progress dialog.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingItem = null;
                            // Removing the managed dialog rather than dismissing it keeps the
                            // activity from restoring it later.
                            removeDialog(GET_TRACK_INFO_DIALOG_ID);
                        }
                    }
                });
                break;
            }
            // The inflated view is kept in trackInfoView so onPrepareDialog and
            // onSaveInstanceState can reach its fields and scroll view.
            case TRACK_INFO_DIALOG_ID: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int i)
                            {
                                // Clearing the flag on OK or cancel keeps the dialog from being
                                // rebuilt after recreation.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public final void onCancel(DialogInterface dialog)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }
    /**
     * Starts the info fetch each time the progress dialog is prepared and fills the info dialog
     * from the stored fields; every fetch path ends in presentTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            // Three fetch paths: live streams query their URI, asset items read an asset file
            // descriptor, and other items query their URI with a stream task.
            case GET_TRACK_INFO_DIALOG_ID: {
                final AudioItem item = pendingItem;
                if (item != null) {
                    // A stream that already failed once is not queried again; it goes straight to
                    // the empty result.
                    if (item.type.isLiveStream()) {
                        // Only start the request if this page did not fail before.
                        if (hasNewHtml(item.uri)) {
                            pendingItem = item;
                            InfoCallback callback = new InfoCallback()
                            {
                                @Override
                                public final void onTrackInfo(ItemResult result)
                                {
                                    presentTrackInfo(item, result);
                                }
                            };
                            // The task keeps its callback; trackInfoTask lets cancellation and
                            // onDestroy stop it.
                            MediaCallbacks task = new MediaCallbacks(callback);
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        } else {
                            // The empty result shows the item title and description without
                            // statistics.
                            presentTrackInfo(item, ItemResult.empty());
                        }
                    } else {
                        pendingItem = item;
                        final InfoCallback callback = new InfoCallback()
                        {
                            @Override
                            public final void onTrackInfo(ItemResult result)
                            {
                                presentTrackInfo(item, result);
                            }
                        };
                        // Assets are opened with getAssets().openFd, which works only for assets
                        // that can be opened as a file descriptor; otherwise the failure path
                        // below runs.
                        if(item.isAsset()) {
                            LocalInfoTask task = new LocalInfoTask(callback);
                            trackInfoTask = task;
                            try {
                                String fileName = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                // Playlist may be in a folder below assets
                                String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                                // The path is folder/file when the playlist has a folder: "music"
                                // and "a.mp3" give "music/a.mp3", while a null or empty folder
                                // leaves "a.mp3".
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            } catch (IOException e) {
                                // Could not open the asset
                                e.printStackTrace();
                                // On failure the task and item are dropped, and the dialog switch
                                // is posted to the handler so it runs after this prepare call
                                // returns.
                                trackInfoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    // The posted runnable replaces the progress dialog with the
                                    // info dialog, showing the item's own title and description.
                                    handler.post(new Runnable()
                                    {
                                        @Override
                                        public final void run()
                                        {
                                            removeDialog(GET_TRACK_INFO_DIALOG_ID);
                                            applyTrackInfo(item, ItemResult.empty());
                                            showingTrackInfo = true;
                                            showDialog(TRACK_INFO_DIALOG_ID);
                                        }
                                    });
                                }
                            }
                        } else {
                            // Items that are neither live streams nor assets are queried by URI
                            // with a stream task.
                            StreamInfoTask task = new StreamInfoTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // With no pending item there is nothing to fetch, so the progress dialog is
                    // removed in a posted runnable.
                    if (handler != null) {
                        handler.post(new Runnable()
                        {
                            @Override
                            public final void run()
                            {
                                removeDialog(GET_TRACK_INFO_DIALOG_ID);
                            }
                        });
                    }
                }
                break;
            }
            // Each section (heading, divider line, text) is shown only when its text is non-empty
            // and hidden with GONE otherwise, so empty sections take no space.
            case TRACK_INFO_DIALOG_ID: {
                // Only filled while showingTrackInfo is set; the fields come from applyTrackInfo
                // or the restored bundle.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView title;
                    title = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (title != null) {
                        // A missing or empty title shows the track_has_no_title string instead.
                        title.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.VISIBLE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.VISIBLE);
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null)
                            artistHeading.setVisibility(View.GONE);
                        if (artistLine != null)
                            artistLine.setVisibility(View.GONE);
                        if (artistText != null)
                            artistText.setVisibility(View.GONE);
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.VISIBLE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.VISIBLE);
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null)
                            albumHeading.setVisibility(View.GONE);
                        if (albumLine != null)
                            albumLine.setVisibility(View.GONE);
                        if (albumText != null)
                            albumText.setVisibility(View.GONE);
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.VISIBLE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.VISIBLE);
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null)
                            yearHeading.setVisibility(View.GONE);
                        if (yearLine != null)
                            yearLine.setVisibility(View.GONE);
                        if (yearText != null)
                            yearText.setVisibility(View.GONE);
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    // The statistics section shows the trackInfoShoutcast text, which is empty
                    // except for live-stream results.
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.VISIBLE);
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null)
                            shoutcastHeading.setVisibility(View.GONE);
                        if (shoutcastLine != null)
                            shoutcastLine.setVisibility(View.GONE);
                        if (shoutcastText != null)
                            shoutcastText.setVisibility(View.GONE);
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.VISIBLE);
                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.VISIBLE);
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // Restore scroll position
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            // The saved scroll offset is applied only when a description is shown,
                            // since that is what makes the dialog scroll.
                            if (scrollView != null) {
                                // Posting delays the scroll until the view has been laid out; a
                                // ScrollView that has no measured content yet would clamp the
                                // offset to zero.
                                scrollView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeading != null)
                            descriptionHeading.setVisibility(View.GONE);
                        if (descriptionLine != null)
                            descriptionLine.setVisibility(View.GONE);
                        if (descriptionText != null)
                            descriptionText.setVisibility(View.GONE);
                    }
                }
                break;
            }
            default:
                break;
        }
    }
    /**
     * Configures the options menu from flags: the share item is promoted to the action bar or
     * removed, and the refresh item is kept only when a refresh action is needed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // With the share action enabled the share item is always shown in the bar with its icon.
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is remembered so startRefreshProgress and stopRefreshProgress can
        // expand or collapse its action view.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Progress requested before the menu existed is started now that the item is
            // available.
            if (progressWhenReady) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }
    /**
     * Handles options items: stop, shuffle and repeat modes, share, go-to-current and refresh.
     * Items left unhandled fall through to the base activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean handled;
        handled = false;
        switch (menuItem.getItemId()) {
            // Stop is sent as an intent with the service's stop action, so it works through the
            // service's normal command path.
            case R.id.stop: {
                if(audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                handled = true;
                break;
            }
            // Shuffle choices apply the mode without a toast; the radio check is set again in
            // onPrepareOptionsMenu.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            // Repeat choices apply only when a playlist exists; otherwise the item falls through
            // to the base activity.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            // Share text is chosen in order: the service's now-playing text, the local current
            // item, and finally the app name.
            case R.id.share: {
                String shareText = "";
                // Build the message text
                if (audioService != null && audioService.hasActiveTrack()) {
                    // Now Playing text
                    String nowPlaying = audioService.getNowPlayingText();
                    // The service text is skipped when it is empty or equals the no_track string,
                    // so "no track" is never shared.
                    if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
                        shareText = getString(R.string.listening_to, nowPlaying);
                    // Streams also get their URL
                    AudioItem item = audioService.getCurrentItem();
                    // Streams also get their URI, even when no now-playing text was usable.
                    if(item != null && item.isStream()) {
                        if(shareText.length() > 0)
                            shareText += " ";
                        shareText += item.uri;
                    }
                } else if(playlist != null && playlist.getCurrentIndex() != -1) {
                    // Without an active service track, the local current item is described as in
                    // the long-press share.
                    shareText = buildListeningText(playlist.getCurrentItem());
                }
                // Last fallback: share the app name looked up with themeIndex.
                if(shareText.length() == 0)
                    shareText = getString(R.string.listening_to, AppNameResolver.getName(this, themeIndex));

                // Plain-text ACTION_SEND lets the user pick any app that accepts shared text.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(sendIntent);
                handled = true;
                break;
            }
            // Shows a fixed toast saying there is no current track.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            // Refresh saves the scroll position first, so updatePlaylistView can restore it once
            // the expanded list arrives, and then asks the manager to re-expand.
            case R.id.refresh: {
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            default:
                break;

        }
        return handled || super.onOptionsItemSelected(menuItem);
    }
    /**
     * Checks the radio items that match the current modes: any shuffle mode other than SEQUENTIAL
     * checks "on", and any repeat mode other than ALL or ONE checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Set radio buttons for shuffle and repeat mode
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                int checkedItemId;
                // getShuffleMode reads preferences first, so the check follows the last stored
                // choice.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    checkedItemId = R.id.shuffle_mode_off;
                } else {
                    checkedItemId = R.id.shuffle_mode_on;
                }
                item = submenu.findItem(checkedItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                int checkedItemId;
                // Repeat mode resolves from preferences, then playlist, then service, as in
                // getRepeatMode.
                switch (getRepeatMode()) {
                    case ALL_TRACKS:
                        checkedItemId = R.id.repeat_mode_all;
                        break;

                    case ONE_TRACK:
                        checkedItemId = R.id.repeat_mode_single;
                        break;

                    default:
                        checkedItemId = R.id.repeat_mode_off;
                        break;
                }
                item = submenu.findItem(checkedItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * The menu item id carries the playlist index set in populateContextMenu, and the group id
     * chooses the action. Handled groups return true even when their checks skip the action;
     * unknown groups go to the base activity.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // An id of -1 carries no track, so the item is passed to the base activity unhandled.
        int index = item.getItemId();
        if(index != -1) {
            int type = item.getGroupId();
            switch (type) {
                // Track info: the item is stored first because onPrepareDialog reads pendingItem
                // to start the fetch.
                case GROUP_TRACK_INFO:
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            pendingItem = audioItem;
                            showDialog(GET_TRACK_INFO_DIALOG_ID);
                        }
                    }
                    break;

                // Setting a sound takes up to two steps: WRITE_SETTINGS through the system screen
                // if needed, then storage permission; codes 1, 2 and 3 stand for ringtone,
                // notification and alarm throughout.
                case GROUP_RINGTONE:
                    if (ringtoneEnabled) {
                        // With settings writable the flow skips straight to the storage-permission
                        // step.
                        if (canWriteSettings()) {
                            setSoundWithPermission(1, index);
                        } else {
                            requestWriteSettingsPermission(1, index);
                        }
                    }
                    break;

                case GROUP_NOTIFICATION_SOUND:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(2, index);
                        } else {
                            requestWriteSettingsPermission(2, index);
                        }
                    }
                    break;

                case GROUP_ALARM_SOUND:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(3, index);
                        } else {
                            requestWriteSettingsPermission(3, index);
                        }
                    }
                    break;

                // Builds the same listening text as the options share, but for the long-pressed
                // track, and toasts when the playlist or item is missing.
                case GROUP_SHARE:
                    if (shareEnabled) {
                        Intent shareIntent = null;

                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String messageString = buildListeningText(audioItem);
                                if (messageString.length() == 0)
                                    messageString = getString(R.string.listening_to, AppNameResolver.getName(this, themeIndex));
                                // Build the sharing intent.
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, messageString);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                // Play and restart both start the track from the beginning through playTrack.
                case GROUP_PLAY:
                case GROUP_RESTART:
                    playTrack(index);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;

                // Toggling only acts on the service's current track of this playlist; the
                // service's pause action toggles between play and pause.
                case GROUP_PLAY_PAUSE:
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        // Clearing the saved position stops the service from jumping back to an
                        // old offset when it resumes.
                        audioService.resumePosition = 0;
                        audioService.setRestorePosition(false);
                        // Toggle play/pause
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                // Stop applies only to the current track of the playlist the service is playing.
                case GROUP_STOP:
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.resumePosition = 0;
                        audioService.setRestorePosition(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                // Stop-reset: the current track is rewound to 0 and its cache count reset; for
                // other tracks only the cache count is reset, which needs the cache service.
                case GROUP_STOP_RESET: {
                    if (audioService != null && playlist != null) {
                        boolean playlistNeedsRefresh = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.resumePosition = 0;
                            audioService.setRestorePosition(false);
                            audioService.seekTo(0);
                            if(audioCacheService != null) {
                                audioCacheService.setItemCount(playlist.getItemKey(index), 0);
                            }
                            playlistNeedsRefresh = true;
                        } else if(audioCacheService != null) {
                            // The list is redrawn only if something was actually reset, which for
                            // non-current tracks requires a bound cache service.
                            audioCacheService.setItemCount(playlist.getItemKey(index), 0);
                            playlistNeedsRefresh = true;
                        }
                        // The adapter is redrawn because cache counts and positions are shown in
                        // the rows.
                        if(playlistNeedsRefresh) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                // Queues a download for downloadable, non-live items: directly through the bound
                // cache service, or by starting the service with a DOWNLOAD intent whose AUTOPLAY
                // extra is false.
                case GROUP_CACHE_ITEM:
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if(audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            // Starting the service with an intent works even when nothing is
                            // bound; the bound path calls queueDownload directly.
                            if(audioCacheService == null) {
                                Intent intent = new Intent("com.ixlerel.dev15933.app111694.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY", false);
                                startService(intent);
                            } else {
                                audioCacheService.queueDownload(audioItem.uri);
                            }
                        }
                    }
                    break;
                // Download then play: builds a PendingIntent that later asks AudioService to play
                // this index, and gives it to the cache service to fire when the download
                // finishes.
                case GROUP_PLAY_ITEM:
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                            // Download into the cache and play when done
                            final int requestCode = UniqueIds.next();
                            // The play intent carries the track index, player type 0, playlist id,
                            // manager prefix and optional title, so the service can find the track
                            // even if the activity is gone.
                            Playlist currentPlaylist = playlist;
                            String title = audioItem.title;
                            Intent autoIntent = new Intent("com.ixlerel.dev15933.app111694.audio.action.PLAY",
                                    null, this, AudioService.class);
                            autoIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TRACK_INDEX", index);
                            autoIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null)
                                autoIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYLIST_ID", currentPlaylist.id);
                            autoIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1593842258_5dd3094a23_PlaylistManager.getPackagePrefix());
                            if (title != null && !title.isEmpty()) {
                                autoIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TITLE", title);
                            }
                            // A nested PendingIntent lets the service reload the saved playlist
                            // file through the manager before playing.
                            final Intent loadIntent = Audioplayer_1593842258_5dd3094a23_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                            autoIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, UniqueIds.next(), loadIntent, 0));
                            // Each PendingIntent uses a fresh request code from UniqueIds;
                            // PendingIntent matching ignores extras, so reusing a code with flags
                            // 0 would return an earlier intent carrying its old extras.
                            final PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode,
                                    autoIntent, 0);
                            // A null PendingIntent means the play request could not be created, so
                            // nothing is downloaded and an error toast is shown.
                            if (autoplayIntent != null) {
                                // The bound cache service gets the PendingIntent directly;
                                // otherwise it travels as an extra on a DOWNLOAD intent with
                                // AUTOPLAY set to true.
                                if (audioCacheService != null) {
                                    audioCacheService.downloadFile(audioItem.uri, false, true, autoplayIntent);
                                } else {
                                    Intent intent = new Intent("com.ixlerel.dev15933.app111694.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY", true);
                                    intent.putExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY_INTENT", autoplayIntent);
                                    startService(intent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; it is keyed by the item's URI.
                case GROUP_CANCEL_DOWNLOAD:
                    if(playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                // Deletes the cached copy of the item by URI, through the bound service or, when
                // unbound, with a DELETE intent.
                case GROUP_DELETE_ITEM:
                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if(audioItem != null) {
                            if(audioCacheService == null) {
                                Intent intent = new Intent("com.ixlerel.dev15933.app111694.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            } else {
                                audioCacheService.deleteFile(audioItem.uri);
                            }
                        }
                    }
                    break;
                // Groups with no case here are left to the base activity.
                default:
                    return super.onContextItemSelected(item);
            }
            // Any group handled above reports the event consumed, whether or not its checks let it
            // act.
            return true;
        }
        return super.onContextItemSelected(item);
    }
    /**
     * Finishes a storage-permission request from setSoundWithPermission; codes 1, 2 and 3 set
     * ringtone, notification or alarm for pendingItemId when granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults)
    {
        // An interrupted request arrives with empty grant arrays, so the length check prevents an
        // index error and leaves the sound unset.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setSoundForItem(pendingItemId, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setSoundForItem(pendingItemId, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setSoundForItem(pendingItemId, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        // Regardless of what happened, we are done with this
        pendingPermissionRequest = -1;
        pendingItemId = -1;
    }
    /**
     * Returns from the system write-settings screen. The result code is not used; canWriteSettings
     * is checked again, and if granted the stored request continues to the storage-permission
     * step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case WRITE_SETTINGS_REQUEST_CODE: {
                // Both pending values must still be set; a request cleared by a dialog cancel does
                // not resume.
                if (canWriteSettings()) {
                    // Continue with the pending request
                    if (pendingPermissionRequest != -1 && pendingItemId != -1) {
                        setSoundWithPermission(pendingPermissionRequest, pendingItemId);
                    }
                } else {
                    pendingPermissionRequest = -1;
                    pendingItemId = -1;
                }
                break;
            }

            default:
                break;
        }
        // The base activity also receives every result, including this request code.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * A tap on a row plays that track; negative ids come from rows with no track and are ignored.
     */
    @Override
    public final void onItemClick(int itemId)
    {
        if (itemId < 0)
            return;
        playTrack(itemId);
        getEventName();
        getActivityTitleForAnalytics();
    }
    /**
     * Builds the long-press menu for a valid index; each entry uses the index as its item id and
     * the action as its group id, which onContextItemSelected decodes.
     */
    @Override
    public final void populateContextMenu(ContextMenu contextMenu, int itemId)
    {
        // Invalid indices produce an empty menu, with no header or entries.
        if(playlist != null && playlist.isValidIndex(itemId)) {
            AudioItem audioItem = playlist.getItem(itemId);
            if(audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.title);
                // Track info is offered only when the item exists; a missing item gets the generic
                // header and only the sound and share entries.
                contextMenu.add(GROUP_TRACK_INFO, itemId, GROUP_DEFAULT_ORDER, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, unlike notification and alarm.
            if (ringtoneEnabled && hasTelephony()) {
                contextMenu.add(GROUP_RINGTONE, itemId, GROUP_DEFAULT_ORDER, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled)
                contextMenu.add(GROUP_NOTIFICATION_SOUND, itemId, GROUP_DEFAULT_ORDER, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                contextMenu.add(GROUP_ALARM_SOUND, itemId, GROUP_DEFAULT_ORDER, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                contextMenu.add(GROUP_SHARE, itemId, GROUP_DEFAULT_ORDER, R.string.audio_context_menu_share);
        }
    }
    /**
     * Handles the control buttons; prev and next act on the service only when it is on this
     * playlist, and otherwise just move the local selection.
     */
    @Override
    public void onClick(View view)
    {
        if(view != null) {
            Intent intent;
            switch(view.getId()) {
                // Play hands the local playlist to the service and starts its current index, or 0
                // without a playlist, using player type 0.
                case R.id.play:
                    if(audioService != null) {
                        // Clear old saved position.
                        audioService.setPlaylist(playlist);
                        // Clearing the resume position makes play start the current track from the
                        // beginning.
                        audioService.resumePosition = 0;
                        intent = new Intent(audioService.getPlayAction(),
                                null, this, audioService.getClass());
                        intent.putExtra("com.ixlerel.dev15933.app111694.extra.TRACK_INDEX",
                                playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
                        startService(intent);
                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                case R.id.pause:
                    if(audioService != null) {
                        intent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.stop:
                    if(audioService != null) {
                        intent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                // When the service is on another playlist, prev only moves this list's current
                // index and redraws; nothing plays until the user presses play.
                case R.id.prev:
                    if(isPlayingCurrentPlaylist()) {
                        Intent serviceIntent = new Intent(audioService.getPreviousAction(),
                                null, this, audioService.getClass());
                        startService(serviceIntent);
                    } else {
                        // Local stepping redraws the whole list so the highlighted row follows the
                        // new index.
                        if (playlist != null) {
                            playlist.previous();
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.next:
                    if(isPlayingCurrentPlaylist()) {
                        Intent serviceIntent = new Intent(audioService.getNextAction(),
                                null, this, audioService.getClass());
                        startService(serviceIntent);
                    } else {
                        if (playlist != null) {
                            playlist.next(Playlist.PlaylistAdvanceReason.MANUAL);
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                // The shuffle button toggles between SEQUENTIAL and SHUFFLE and confirms with a
                // toast.
                case R.id.indicator_shuffle:
                    if(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    else
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    break;
                // The repeat button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a
                // toast for each step.
                case R.id.indicator_repeat:
                    Playlist.RepeatMode repeatMode = getRepeatMode();
                    switch (repeatMode) {
                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;

                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;

                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;

                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Sets up the controls and list, restores track-info and menu flags, reads any auto-play
     * request, and chooses how the playlist is obtained: built directly, loaded or expanded by the
     * manager, or awaited from a manager that is already busy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The local broadcast manager is kept for registering and unregistering the receivers in
        // onStart and onStop.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1593842258_5dd3094a23_activity_title);

        // The controls are inflated from a ViewStub so the layout can carry a placeholder.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if(stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the id defined in the inflated layout instead of overriding it.
            stub.setInflatedId(View.NO_ID);
            // If inflation yields nothing, the placeholder is hidden.
            if (stub.inflate() == null) {
                // Nothing was inflated; just hide the placeholder.
                stub.setVisibility(View.GONE);
            }
        }
        if(playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if(playButton != null)
            playButton.setOnClickListener(this);
        if(pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if(pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton tempButton;
        tempButton = (ImageButton) findViewById(R.id.prev);
        if(tempButton != null)
            tempButton.setOnClickListener(this);
        tempButton = (ImageButton) findViewById(R.id.next);
        if(tempButton != null)
            tempButton.setOnClickListener(this);
        tempButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if(tempButton != null)
            tempButton.setOnClickListener(this);
        tempButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if(tempButton != null)
            tempButton.setOnClickListener(this);

        // The list view is required; the layout must provide the recycler id.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Resolved only once, so a value set earlier is kept.
        if (themeIndex == -1) {
            themeIndex = AppNameResolver.getDefaultNameId(this);
        }

        // restore track info
        boolean showTrackInfo;
        // Restores track-info state; a pending fetch also counts as showing, which affects how old
        // a saved playlist may be below.
        if (savedInstanceState != null)
        {
            showTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            showingTrackInfo = showTrackInfo;
            // Restoring the last failed stream URI keeps the same stream from being queried again
            // after rotation.
            lastBadHtml = savedInstanceState.getString(LAST_BAD7_HTML);
            // If we were waiting for track info, request it again.
            pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            // A fetch still in progress when the activity was destroyed will be restarted when the
            // managed progress dialog is prepared again.
            if (pendingItem != null)
                showTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

            // The saved title is shown right away, before the service reconnects.
            statusText = savedInstanceState.getString(STATUS_TEXT_LABEL);
            if (statusText != null)
                setTrackTitle(statusText);
            // Menu-related flags are restored so onCreateOptionsMenu rebuilds the same refresh
            // item and spinner state.
            progressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        } else {
            showTrackInfo = false;
        }

        Intent startIntent = getIntent();
        // AutoPlayTrack is read only on a fresh start, so recreation does not replay the track; -1
        // means none.
        if(startIntent != null && savedInstanceState == null) {
            autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
            startIntent.getBooleanExtra("fromNotification", false);
        }
        // Auto-play of the first track is off on every create.
        autoPlayPending = false;

        // If the manager is not already loading or expanding, this activity starts the work
        // itself.
        if (!Audioplayer_1593842258_5dd3094a23_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1593842258_5dd3094a23_track_types,
                    R.array.Audioplayer_1593842258_5dd3094a23_track_files);
            // Expandable playlists are loaded from the saved file, allowing a copy up to one day
            // old, but 0 is passed when track info is being restored.
            if (playlistExpandable) {
                needRefreshAction = true;
                // Accept an older saved playlist only when not restoring track info
                loadPlaylist(!showingTrackInfo && !showTrackInfo ? ONE_DAY_IN_MILLISECS : 0L);
            } else {
                // Build the playlist directly from the resources
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // A non-expandable playlist is built synchronously from the four resource arrays
                // and shown right away.
                expander.path = PLAYLIST_PATH;
                expander = expander.addTracks(
                        this,
                        R.array.Audioplayer_1593842258_5dd3094a23_track_files,
                        R.array.Audioplayer_1593842258_5dd3094a23_track_titles,
                        R.array.Audioplayer_1593842258_5dd3094a23_track_descriptions,
                        R.array.Audioplayer_1593842258_5dd3094a23_track_types);
                // Shuffle and repeat come from preferences so the new list keeps the user's last
                // choice.
                expander.sourceType = Playlist.PlaylistSourceType.AUTOMATIC;
                // Retain last shuffle and repeat mode
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.ownerClassName = getClass().getName();
                // The built list is shown immediately; the service is attached later in
                // onServiceConnected.
                playlist = expander.build();
                updatePlaylistView();
            }
        } else {
            // When the manager is busy, the flags are recomputed only on a fresh start; a restored
            // activity keeps its saved flags and waits for the manager's broadcast.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Audioplayer_1593842258_5dd3094a23_track_types,
                        R.array.Audioplayer_1593842258_5dd3094a23_track_files);
            }
            // An expansion already in progress shows the refresh spinner.
            if (Audioplayer_1593842258_5dd3094a23_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Ads load into the content layout; onDelayedAdLoad repeats this.
        AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // The display rotation is recorded at creation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // Initial colors come from the theme; onToolbarSwatchReady may reapply them with a custom
        // color later.
        applyThemeColors(-1);
    }
    /**
     * Cancels any info fetch and stops blinking; unbinding itself happens in onStop.
     */
    @Override
    public void onDestroy()
    {
        if(trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        // The service reference is dropped so later callbacks see no service.
        audioService = null;
        if(timeBlinker != null)
            timeBlinker.stop();
        super.onDestroy();
    }
    /**
     * Saves the list scroll position and player state every time the activity leaves the
     * foreground.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        // Saving here lets restoreListPosition bring the user back to the same row.
        saveListPosition();
        retainingInstance = false;
    }
    /**
     * For expandable playlists, reacts on return to what the manager did in the meantime: EXPANDED
     * re-expands, SAVED reloads the saved file.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Directly built playlists need no reload on restart.
        if (playlistExpandable)
        {
            AdHelper.refresh();
            // Read playlist expansion status and decide what to do
            PlaylistStatus playlistStatus = Audioplayer_1593842258_5dd3094a23_PlaylistManager.readStatus(this);
            // After re-expanding the method returns, so the load below does not run as well.
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            // A saved status reloads the file, allowing a copy up to one day old.
            if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(ONE_DAY_IN_MILLISECS);
            }
        }
    }
    /**
     * Restoring is done in onCreate; this only delegates.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    public void onResume()
    {
        super.onResume();
    }
    /**
     * Saves track-info state, menu flags and the title so onCreate can rebuild them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The pending item is saved only while a fetch runs; onCreate then treats track info as
        // showing.
        if (pendingItem != null)
            outState.putParcelable(GETTING_TRACK_INFO, pendingItem);

        // The last failed stream URI is saved so it is not queried again after recreation.
        outState.putString(LAST_BAD7_HTML, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // Preserve the scroll position of the track info dialog
        if (showingTrackInfo && trackInfoView != null) {
            // The current scroll offset of the visible info dialog is captured and saved.
            final View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        // The info text is saved whether or not the dialog is visible.
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT_LABEL, statusText);
    }
    /**
     * Marks that a non-configuration instance is being retained, then returns what the base
     * activity retains.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    /**
     * Binds to AudioService and registers the three local receivers; each receiver is created only
     * if not already registered, so repeated starts do not register twice.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        // Player type is reloaded each time the screen starts.
        streamType = PodcastPreferences.getPlayerType(this);
        // Bind to the audio service unless already bound or binding
        if (!serviceBound && !bindRequested) {
            // The flag is set before binding so a second start before the connection completes
            // does not bind again.
            bindRequested = true;
            // The bind intent carries the START action and player type 0; BIND_AUTO_CREATE creates
            // the service if needed.
            Intent intent = new Intent("com.ixlerel.dev15933.app111694.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // Receives playback state, now-playing text, position, track and error broadcasts from the
        // audio service.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev15933.app111694.broadcast.STATE_CHANGED");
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
        // Receives results from SetRingtoneService.
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev15933.app111694.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        // Receives load, not-loaded, saved, expanded and error broadcasts from the playlist
        // manager.
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev15933.app111694.Audioplayer_1593842258_5dd3094a23.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev15933.app111694.Audioplayer_1593842258_5dd3094a23.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev15933.app111694.Audioplayer_1593842258_5dd3094a23.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev15933.app111694.Audioplayer_1593842258_5dd3094a23.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev15933.app111694.Audioplayer_1593842258_5dd3094a23.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // The controls are refreshed right away; they refresh again once the service connects.
        updatePlaybackUi();
    }
    /**
     * Saves an expandable playlist unless the manager is busy, cancels the cache task, unbinds,
     * unregisters the receivers and drops cached views.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        // Skips saving while the manager is saving or expanding, to avoid overlapping writes of
        // the same file.
        if (playlistExpandable && !Audioplayer_1593842258_5dd3094a23_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // The cache task is cancelled so it does not keep running against a stopped activity.
        if(cacheUpdateTask != null) {
            cacheUpdateTask.cancel(true);
            cacheUpdateTask = null;
        }

        // Unbind from the service if we have already bound.
        if (serviceBound || bindRequested) {
            // Unbinds whenever a bind was requested or completed, because a requested bind must be
            // undone even if it has not connected yet.
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // Receivers are unregistered and nulled so onStart registers fresh instances.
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
        // Cached views are dropped so later updates look them up again.
        trackTitleView = null;
        seekBar = null;
        // Refresh progress stops and progressWhenReady is cleared.
        stopRefreshProgress();
    }
    /**
     * Called with toolbar colors; a swatch of -1 means none, and the controls keep their
     * background.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int customColor)
    {
        // The music controls take the toolbar color as background so they match the bar.
        if(swatchColor != -1) {
            toolbarColor = swatchColor;
            // Set the music controls background to the toolbar color
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) musicControls.setBackgroundColor(toolbarColor);
        }
        // Control colors are reapplied with the custom color, or derived from the theme when it is
        // -1.
        applyThemeColors(customColor);
    }
    /**
     * Parent navigation is reachable when the shared resolver accepts this activity with the
     * "material" key.
     */
    @Override
    protected boolean isParentReachable() {
        return parentResolver.isReachable(this, "material");
    }
    /**
     * Analytics title is the activity title string.
     */
    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audioplayer_1593842258_5dd3094a23_activity_title);
    }
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }
    /**
     * Base-activity hooks: no custom window color, not a detail screen, toolbar shown.
     */
    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }
    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }
    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }
    /**
     * An empty override, so leaving the app through home does nothing extra here.
     */
    @Override
    protected void onUserLeaveHint() {}
    /**
     * Supplies this screen's layout to the base activity.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }
    /**
     * Parent class names come from a string array resource.
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    /**
     * Delayed ad loading reloads the ad into the same layout.
     */
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }
    /**
     * Shows refresh progress by expanding the refresh item's action view; without the item it
     * records the request so onCreateOptionsMenu can start it.
     */
    private void startRefreshProgress()
    {
        boolean progress;
        // With the item present the flag is cleared, since the progress is already running.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progress = false;
        } else {
            // Start once the menu item exists
            progress = true;
        }
        // Saved in the bundle, so a request survives recreation until the menu is built.
        progressWhenReady = progress;
    }
    /**
     * Collapses the refresh action view if present and cancels any deferred start.
     */
    private void stopRefreshProgress()
    {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }
    /**
     * Shows the current playlist in the list, restores the scroll position and runs any pending
     * auto-play once the service is bound.
     */
    private void updatePlaylistView()
    {
        if(recyclerView == null)
            return;
        // The adapter is created once with this activity as its click and context listener; later
        // calls only swap the playlist.
        if(recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1593842258_5dd3094a23));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if(adapter != null) adapter.setPlaylist(playlist);
        }
        // Restored every time the list is filled, including after a refresh.
        restoreListPosition();
        // Auto-play needs both a playlist and a bound service; otherwise onServiceConnected runs
        // it later.
        if(playlist != null && audioService != null) {
            // A requested track plays only if the service is idle or paused on another playlist,
            // so active playback is not interrupted.
            if(autoPlayTrack >= 0) {
                // Play specified track if the service is idle or busy with another playlist
                boolean sameAsCurrent = playlist.isSameAs(audioService.getPlaylist());
                // && binds tighter than ||: stopped, or paused on a different playlist. Example:
                // paused on this same list leaves the pause untouched.
                if (audioService.isStopped() || audioService.isPaused() && !sameAsCurrent) {
                    playTrack(autoPlayTrack);
                }
                // The request is cleared whether or not it played, so it is tried once.
                autoPlayTrack = -1;
            } else {
                // With no pending auto-play the method returns here and the flag is left as it is.
                if (!autoPlayPending)
                    return;
                boolean sameAsCurrent = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !sameAsCurrent) {
                    playTrack(0);
                }
            }
            // Cleared after any attempt.
            autoPlayPending = false;
        }
    }
    /**
     * Asks the PlaylistManager to rebuild the playlist from the resource arrays and save it; the
     * result comes back as a PLAYLIST_EXPANDED broadcast.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.ixlerel.dev15933.app111694.Audioplayer_1593842258_5dd3094a23.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1593842258_5dd3094a23_PlaylistManager.class);
        // An empty playlist with path, modes and owner is published as the manager's current
        // playlist first, so the expansion fills in that description.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.path = PLAYLIST_PATH;
        expander.sourceType = Playlist.PlaylistSourceType.AUTOMATIC;
        // Retain last shuffle and repeat mode
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        // setCurrentPlaylist is static, so the manager sees the seeded list without it being
        // passed in the intent.
        Audioplayer_1593842258_5dd3094a23_PlaylistManager.setCurrentPlaylist(expander.build());
        // Expand folder and save playlist
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1593842258_5dd3094a23_track_files);
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1593842258_5dd3094a23_track_titles);
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1593842258_5dd3094a23_track_descriptions);
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1593842258_5dd3094a23_track_types);
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        // The four array resource ids, file name and save flag tell the manager what to expand and
        // where to save it.
        startService(intent);
        // The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
        startRefreshProgress();
    }
    /**
     * Repeat mode from preferences first (OFF when unset), then the playlist, then the service,
     * else OFF; the later fallbacks apply only when no preferences object is returned.
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        // valueOf throws IllegalArgumentException if the stored string is not a RepeatMode name.
        Playlist.RepeatMode repeatMode = loadRepeatPref();
        if(repeatMode == null) {
            // Check if playlist knows
            if(playlist != null)
                repeatMode = playlist.repeatMode;
            else
                // Check if service knows
                repeatMode = audioService != null ? audioService.getRepeatMode() : Playlist.RepeatMode.OFF;
        }
        return repeatMode;
    }
    /**
     * Same lookup order as getRepeatMode: preferences (SEQUENTIAL when unset), playlist, service,
     * then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode shuffleMode = loadShufflePref();
        if(shuffleMode == null) {
            // Check if playlist knows
            if(playlist != null)
                shuffleMode = playlist.shuffleMode;
            else
                // Check if service knows
                shuffleMode = audioService != null ? audioService.getShuffleMode() : Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }
    /**
     * Named private preferences file, separate from the per-activity file used for list position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    }
    /**
     * Publishes the local playlist as the manager's current playlist, then asks it to save to
     * PLAYLIST_FILENAME.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.ixlerel.dev15933.app111694.Audioplayer_1593842258_5dd3094a23.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1593842258_5dd3094a23_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The list is handed over through the static setter before the SAVE intent is sent.
        Audioplayer_1593842258_5dd3094a23_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    /**
     * Returns the stored repeat mode, or OFF when none is stored; null only when no preferences
     * object is available.
     */
    private Playlist.RepeatMode loadRepeatPref()
    {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getPrefs();
        if(prefs != null)
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString(REPEAT_PREF_NAME, Playlist.RepeatMode.OFF.name()));
        return repeatMode;
    }
    /**
     * Returns the stored shuffle mode, or SEQUENTIAL when none is stored.
     */
    private Playlist.ShuffleMode loadShufflePref()
    {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getPrefs();
        if(prefs != null)
            shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString(SHUFFLE_PREF_NAME, Playlist.ShuffleMode.SEQUENTIAL.name()));
        return shuffleMode;
    }
    /**
     * Scrolls to the saved first visible row; with nothing saved it scrolls to row 0.
     */
    private void restoreListPosition()
    {
        // getPreferences is this activity's own file, separate from PREFS_FILENAME.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if(prefs != null) {
            int index = prefs.getInt(LIST_INDEX_LABEL, 0);
            if(layoutManager != null)
                layoutManager.scrollToPosition(index);
        }
    }
    /**
     * Stores the first fully visible row along with the playlist's player state and current index.
     */
    private void saveListPosition()
    {
        if(layoutManager != null) {
            // -1 means no row is fully visible, for example an empty list, and is stored as 0.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if(index == -1)
                index = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if(prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if(editor != null) {
                    editor.putInt(LIST_INDEX_LABEL, index);
                    // Player state and index are stored only when a playlist exists; the scroll
                    // index is always stored.
                    if(playlist != null) {
                        editor.putString(PLAYER_STATE_LABEL, playlist.playerState.name());
                        editor.putInt(CURRENT_TRACK_LABEL, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }
    /**
     * True only with a bound cache service, a non-empty URL, and an existing file at the service's
     * path for that URL.
     */
    private boolean hasCachedFile(String url)
    {
        return audioCacheService != null && url != null && url.length() > 0
                && new File(audioCacheService.getFilePath(url)).exists();
    }
    /**
     * Zeroes the seek bar and time label, looking the seek bar up if needed.
     */
    private void resetSeekBar()
    {
        if(seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if(seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }
    /**
     * Sets the elapsed time, looking up and caching the label on first use.
     */
    private void setCurrentTime(String timeString)
    {
        if(currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if(currentTimeView != null)
            currentTimeView.setText(timeString);
    }
    /**
     * Sets the total duration label, cached like the current time.
     */
    private void setTotalTime(String timeString)
    {
        if(totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);
        if(totalTimeView != null)
            totalTimeView.setText(timeString);
    }
    /**
     * Plays a track by index: marks it current locally, hands the playlist to the service and
     * sends the play action.
     */
    private void playTrack(int index)
    {
        // The local index is set even if nothing plays, so the list still highlights the chosen
        // row.
        if (playlist != null)
            playlist.setCurrentIndex(index);
        // The item is taken from the adapter, so without an adapter or service nothing is sent.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;
        // The service gets this playlist and a cleared resume position, so the track starts from
        // the beginning.
        if (item != null && audioService != null) {
            // Clear old saved position.
            audioService.setPlaylist(playlist);
            audioService.resumePosition = 0;
            audioService.setRestorePosition(false);
            Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev15933.app111694.extra.TRACK_INDEX", index);
            startService(intent);
            // Nulling the title view makes updatePlaybackUi take the title from the service's
            // now-playing text.
            trackTitleView = null;
            // Bind to the service if not yet bound
            if(!serviceBound) {
                bindRequested = true;
                // Binding uses the same play intent; the UI refresh then comes from
                // onServiceConnected instead of below.
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            // Reflects the new track immediately when already bound.
            updatePlaybackUi();
        }
    }
    /**
     * Receives a fetch result from a task callback and switches to the info dialog on the UI
     * thread; a live stream that returned nothing is remembered in lastBadHtml.
     */
    private void presentTrackInfo(final AudioItem item, final ItemResult result)
    {
        // Cleared first, so a cancel or onDestroy after the result does not touch a finished task.
        trackInfoTask = null;
        pendingItem = null;
        // Post the result on the GUI thread
        if (handler != null) {
            // Dialog work is posted to the handler, so the callback's thread does not matter.
            handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    removeDialog(GET_TRACK_INFO_DIALOG_ID);
                    applyTrackInfo(item, result);
                    // A new result always opens at the top of the dialog.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG_ID);
                    // Only live streams with a null or empty result are recorded; hasNewHtml then
                    // skips querying that URI again.
                    if (item.type.isLiveStream() && (result == null || result == ItemResult.empty()))
                        lastBadHtml = item.uri;
                }
            });
        }
    }
    /**
     * True for a non-null URL that differs from the last failed stream URL.
     */
    private boolean hasNewHtml(String fullUrl)
    {
        return fullUrl != null && !fullUrl.equals(lastBadHtml);
    }
    /**
     * Stops blinking and leaves the time visible; it needs the cached time view, so without it
     * nothing changes.
     */
    private void stopBlinking()
    {
        if(timeBlinker != null && currentTimeView != null) {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Starts the blinking that marks a paused track.
     */
    private void startBlinking()
    {
        if(timeBlinker != null)
            timeBlinker.start();
    }
    /**
     * Syncs controls with the service: enables the seek bar, title, times and progress loop when
     * the service plays this playlist, and otherwise disables and resets them.
     */
    private void updatePlaybackUi()
    {
        // Update player controls
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // Nothing is updated when the layout has no seek bar.
        if(seekBar != null) {
            // The active path applies only when the service is on this playlist.
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                // Without an active track the bar stays enabled but at 0.
                if (audioService.hasActiveTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service text replaces the title only when no view is cached, no text is
                    // set, or the text is the no_track string, so error messages are not
                    // overwritten.
                    if (trackTitleView == null || statusText == null ||
                            statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // -1 means no position, shown as 0 and "0:00".
                    int currentPosition = audioService.getCurrentPosition();
                    String timeString;
                    if(currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        timeString = TimeFormat.format(currentPosition);
                    } else {
                        seekBar.setProgress(0);
                        timeString = "0:00";
                    }
                    setCurrentTime(timeString);

                    // Duration -1 also shows "0:00".
                    int duration = audioService.getDuration();
                    setTotalTime(duration != -1 ? TimeFormat.format(duration) : "0:00");
                    // Start progress updating
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000L);
                }
                else {
                    // An enabled seek bar with no active track sits at 0.
                    seekBar.setProgress(0);
                }

                // Seek when the user moves the control
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        // Only user drags seek; progress set by code also fires this listener and
                        // is ignored.
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormat.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {}
                });
                // Buttons follow the service's playing state; updatePlayPauseButtons checks the
                // playlist match again.
                updatePlayPauseButtons(audioService.isPlaying());
                return;
            }
            // Playback of this playlist is stopped and the controls are disabled
            seekBar.setEnabled(false);
            // Inactive path: everything returns to its idle state and the list is redrawn.
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopBlinking();
            // The list redraw clears row states left from the previous track.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
    /**
     * Recolors both indicators from the resolved modes.
     */
    private void refreshModeIndicators()
    {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Reconciles cache records with files on disk and with the player: clears flags for missing
     * files, marks downloaded files, requeues downloads, and sets the playing, streaming, paused
     * or stopped status. It returns whether the list must be redrawn.
     */
    final class CacheUpdateTask extends AsyncTask
    {
        /**
         * Must be assigned before execute, because doInBackground reads all its state through it.
         */
        Audioplayer_1593842258_5dd3094a23 activity;

        /**
         * Runs off the main thread as an AsyncTask; the loops stop early when cancelled.
         */
        @Override
        protected final Object doInBackground(Object[] parameters)
        {
            Playlist currentPlaylist = activity.playlist;
            boolean needUpdate = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                // With the service bound, player status is synced as well as file checks.
                if (activity.audioService != null) {
                    final boolean isPlayingCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service is on another playlist, AudioItem.empty() serves as the
                    // current item, so no row is treated as current.
                    final AudioItem serviceAudioItem = isPlayingCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int itemCount = activity.playlist.size();
                    // Every item is checked; items with null entries are skipped.
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null)
                            continue;
                        String itemId = audioItem.uri;
                        // Matches the row against the service's current item.
                        boolean isCurrentItem = audioItem.isSameItem(serviceAudioItem);
                        // Only items the cache service tracks have records to check.
                        if (activity.audioCacheService.isTracked(itemId)) {
                            CacheItem item = activity.audioCacheService.getItem(itemId);
                            // Check for files marked as cached that have been deleted
                            if (item.cached) {
                                // A cached flag is cleared when caching is off or the file is
                                // gone.
                                if (!(cacheEnabled && activity.hasCachedFile(item.fileUrl))) {
                                    activity.audioCacheService.setItemFlag(itemId, false);
                                    needUpdate = true;
                                }
                            } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                // A download without the cached flag is flagged if its file
                                // exists, and otherwise reset to NONE.
                                if (cacheEnabled && activity.hasCachedFile(item.fileUrl)) {
                                    activity.audioCacheService.setItemFlag(itemId, true);
                                } else {
                                    activity.audioCacheService.setItemStatus(itemId, CacheItem.CacheState.NONE);
                                }
                                needUpdate = true;
                            }

                            // Reads the state from the record fetched before the updates above.
                            CacheItem.CacheState status = item.state;
                            // With auto-download on, queued downloadable non-live items are queued
                            // again.
                            if (autoDownload && status == CacheItem.CacheState.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                    activity.audioCacheService.queueDownload(audioItem.uri);
                                }
                            } else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING)
                                    && (!isPlayingCurrentPlaylist || !isCurrentItem)) {
                                // Playing or streaming records that no longer match the service's
                                // current item are marked STOPPED.
                                activity.audioCacheService.setItemStatus(itemId, CacheItem.CacheState.STOPPED);
                                needUpdate = true;
                            }
                        }
                        // Sync the cache status with the player
                        if (isPlayingCurrentPlaylist && isCurrentItem) {
                            // The current item mirrors the player: STREAMING or PLAYING while
                            // playing, PAUSED while paused.
                            if (activity.audioService.isPlaying()) {
                                activity.audioCacheService.setItemStatus(itemId, activity.audioService.isStreaming()
                                        ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
                                needUpdate = true;
                            } else if (activity.audioService.isPaused()) {
                                // A stopped player leaves the current item's status as it is.
                                activity.audioCacheService.setItemStatus(itemId, CacheItem.CacheState.PAUSED);
                                needUpdate = true;
                            }
                        }
                    }
                } else {
                    // Without the service only the file checks run.
                    final int itemCount = activity.playlist.size();
                    for (int i = 0; i < itemCount && !isCancelled(); i++)
                    {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null)
                            continue;
                        String itemId = audioItem.uri;
                        if (activity.audioCacheService.isTracked(itemId)) {
                            CacheItem item = activity.audioCacheService.getItem(itemId);
                            // Flagged files that still exist are left alone; others lose the flag.
                            if (item.cached) {
                                if (cacheEnabled && activity.hasCachedFile(item.fileUrl))
                                    continue;
                                activity.audioCacheService.setItemFlag(itemId, false);
                            } else {
                                // Only downloaded records without the flag need a check.
                                if (item.state != CacheItem.CacheState.DOWNLOADED)
                                    continue;
                                if (cacheEnabled && activity.hasCachedFile(item.fileUrl)) {
                                    activity.audioCacheService.setItemFlag(itemId, true);
                                } else {
                                    activity.audioCacheService.setItemStatus(itemId, CacheItem.CacheState.NONE);
                                }
                            }
                            // Any tracked item reaching here changed, so a redraw is needed.
                            needUpdate = true;
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            // Whether the list should be redrawn
            return needUpdate;
        }

        @Override
        protected final void onCancelled()
        {
        }
        /**
         * Runs on the main thread and redraws the list only when doInBackground reported a change
         * and the task was not cancelled.
         */
        @Override
        protected final void onPostExecute(Object needUpdate)
        {
            // The Object result is the Boolean returned by doInBackground.
            if (!isCancelled() && (Boolean)needUpdate && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handles manager broadcasts: loaded or expanded lists replace the local one, not-loaded
     * triggers an expansion, and an ERROR_EXPANDING status stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Actions are compared as full strings.
            String action = intent.getAction();
            // Loaded: the new list comes from the manager's static current playlist.
            if ("com.ixlerel.dev15933.app111694.Audioplayer_1593842258_5dd3094a23.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Reattach only when the service has no playlist or is using this one
                boolean isSame;
                // isSame is computed before the local list is replaced: true when the service has
                // no list or uses the old one, false when the service is not bound.
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist != null) {
                        isSame = servicePlaylist.isSameAs(playlist);
                    } else {
                        isSame = true;
                    }
                } else {
                    isSame = false;
                }
                // Modes are read before replacing the list, so the new list takes the user's
                // current choice.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // A null playlist leaves the old list and UI as they are.
                Playlist newPlaylist = Audioplayer_1593842258_5dd3094a23_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    // Transfer current repeat and shuffle mode.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // attachPlaylist lets the service keep its position on an equivalent list
                    // before the list is shown.
                    attachPlaylist(playlist);
                    updatePlaylistView();
                    refreshModeIndicators();
                    // The loaded list is written back to the file through the manager.
                    savePlaylist();
                    // isSame can be true only when audioService was non-null, so the service calls
                    // here have a bound service.
                    if (isSame) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                    // Controls are refreshed and blinking resumes if the service is paused on this
                    // list.
                    updatePlaybackUi();
                    if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.ixlerel.dev15933.app111694.Audioplayer_1593842258_5dd3094a23.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Playlist is not loaded: expand it.
                expandPlaylist();
            } else if ("com.ixlerel.dev15933.app111694.Audioplayer_1593842258_5dd3094a23.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Expanded: same handling as loaded, but without saving or UI refresh, since the
                // manager already saved after expanding; the spinner stops.
                boolean isSame;
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist != null) {
                        isSame = servicePlaylist.isSameAs(playlist);
                    } else {
                        isSame = true;
                    }
                } else {
                    isSame = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The manager's static current playlist holds the expanded result.
                Playlist newPlaylist = Audioplayer_1593842258_5dd3094a23_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    // Transfer current repeat and shuffle mode.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    attachPlaylist(playlist);
                    updatePlaylistView();
                    refreshModeIndicators();
                    // The service is switched to the new list when it had none or used the old
                    // one.
                    if (isSame) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                }
                // The spinner stops after an expansion whether or not a playlist was delivered.
                stopRefreshProgress();
            } else if (!"com.ixlerel.dev15933.app111694.Audioplayer_1593842258_5dd3094a23.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev15933.app111694.Audioplayer_1593842258_5dd3094a23.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Errors carry a PlaylistStatus name; only ERROR_EXPANDING is acted on.
                String status = intent.getStringExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws IllegalArgumentException for a status that is not a
                    // PlaylistStatus name.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus){
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }

    }
    /**
     * Applies audio service broadcasts to the controls, but only while the service plays this
     * activity's playlist; all others are ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The check below drops every broadcast when the service is on another playlist.
            String action = intent.getAction();
            // This also ignores broadcasts while unbound, because the check needs audioService.
            if (!isPlayingCurrentPlaylist())
                return;
            if ("com.ixlerel.dev15933.app111694.broadcast.STATE_CHANGED".equals(action)) {
                // The state name is converted with PlaybackState.valueOf.
                String state = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the new title and the pause button and resets the position.
                    case Preparing:
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if(seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        break;

                    // Stopped resets position and buttons and clears a real title; the no_track
                    // text is kept.
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // Clearing only real titles keeps the no_track text.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    // Playing runs the full refresh, which also restarts the progress loop.
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;

                    // Paused shows play and starts blinking the time.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;

                    default:
                        break;
                }
                // Always refresh list.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.ixlerel.dev15933.app111694.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates apply only while a seek bar is cached; the position defaults to
                // 0.
                if (seekBar != null) {
                    // The position is both the bar progress and the formatted elapsed time.
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev15933.app111694.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormat.format(seekPosition));
                }
            } else if ("com.ixlerel.dev15933.app111694.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Now-playing text: empty becomes no_track, and a real title arriving after stop
                // becomes empty.
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.NOW_PLAYING_TEXT");
                // A stopped service with a real title showing clears the title rather than showing
                // stale text.
                if(nowPlayingText != null && nowPlayingText.length() != 0) {
                    // Clear the text once playback has stopped
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
                            statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    // Empty or missing text shows the no_track string.
                    nowPlayingText = getString(R.string.no_track);
                }
                // setTrackTitle also records statusText for the checks above.
                setTrackTitle(nowPlayingText);
            } else if (!"com.ixlerel.dev15933.app111694.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev15933.app111694.broadcast.ERROR".equals(action)) {
                // Errors replace the title with the service's message when one is given.
                String message = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.ERROR_MESSAGE");
                if(message != null)
                    setTrackTitle(message);
            }
        }
    }
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!"com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev15933.app111694.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
}
