/*
 * Runs an audio player screen that lists a playlist in a RecyclerView and controls a bound
 * AudioService by sending it explicit intents for play, pause, stop, previous and next. The
 * playlist comes straight from resource arrays or, when it is expandable, from the PlaylistManager
 * service, which loads, expands and saves it and replies by local broadcast. onStart binds and
 * registers receivers, onStop undoes both, and the connection callback reconciles playlists before
 * any pending auto-play runs. Shuffle and repeat modes persist in SharedPreferences. Context-menu
 * actions show track info, set ringtones after permission steps, or manage cache entries.
 */
package com.ixlerel.dev15933.app111694;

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
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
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
 * The activity is its own click listener for the transport buttons and also the adapter's
 * item-click and context-menu listener. Taps and long-presses on playlist rows therefore come back
 * here as track indexes, and the row index is the key every per-track action uses.
 */
public class Audioplayer_1584603850_0afc9dd83f extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextListener {
    private static boolean firstLaunch = true;
    /**
     * Static, so every instance of the screen shares one checker. isParentReachable asks it
     * whether this activity matches the "material" theme.
     */
    private static AndromoActivity.ParentChecker themeChecker = new AndromoActivity.ParentChecker();

    /**
     * Holds the toolbar swatch colour delivered to onToolbarSwatchReady. It is applied as the
     * background of the music controls container.
     */
    private int swatchColor;
    /**
     * Holds the last text passed to setTrackTitle. It is saved in the instance bundle, and other
     * code compares it with the no_track string to decide whether a new title may overwrite it.
     */
    private String statusText;
    /**
     * Filled from the binder in onServiceConnected and set back to null in onDestroy. Almost every
     * use is guarded by a null check or by isCurrentPlaylistActive, which includes that check.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean cacheBound;
    /**
     * Filled by cacheConnection. When it is null, the context-menu cache actions fall back to
     * starting AudioCacheService with an intent instead of calling it directly.
     */
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Background cache-consistency pass. onStop cancels it and clears the field.
     */
    private CacheSyncTask cacheTask;
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track-info dialog. It is captured on save and reapplied when
     * the dialog is prepared again.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings hold the text shown in the track-info dialog. fillTrackInfo sets them,
     * onPrepareDialog reads them, and they survive recreation through the instance bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info lookup is in progress. A non-null value means the progress dialog (id 3)
     * belongs on screen. It is saved as a Parcelable so a recreated activity can restart the
     * lookup.
     */
    AudioItem pendingTrackItem;
    InfoTask infoTask;
    /**
     * Holds the uri of the last live stream whose lookup produced no info. differsFromLastBad
     * checks it so the same stream is not queried again. It is volatile because it is read where
     * lookup tasks are launched and written in a posted runnable.
     */
    volatile String lastBadHtml;
    /**
     * True when the playlist must be loaded or expanded through the PlaylistManager service
     * instead of being built directly from resource arrays.
     */
    private boolean playlistExpandable;
    /**
     * Requests that track 0 start once both the playlist and the service are available. onCreate
     * clears it, and both consuming sites reset it after use.
     */
    private boolean autoPlayPending;
    /**
     * Set when the activity hands back a non-configuration instance and cleared in onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh options-menu item, kept so the refresh animation can expand and collapse its
     * action view. It is null when the menu has not been created yet or the item was removed.
     */
    private MenuItem refreshItem;
    /**
     * Remembers that the refresh animation was asked for while refreshItem was still null.
     * onCreateOptionsMenu starts the animation once it has found the item.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set only for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog (id 2) is meant to be visible. The dialog's OK and cancel
     * handlers clear it, and the value is saved across recreation.
     */
    boolean showingTrackInfo;
    private Playlist currentPlaylist;
    private MetadataCache cacheHolder;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Stays -1 until onCreate fills it from AppNameResolver. It selects which app name the share
     * fallback text uses.
     */
    int themeIndex = -1;
    /**
     * Holds the context-menu group (1 ringtone, 2 notification, 3 alarm) of a ringtone action
     * waiting on a permission. The value -1 means nothing is pending, and it doubles as the
     * storage-permission request code.
     */
    private int pendingRequestCode = -1;
    /**
     * Despite its name, this holds the playlist index of the track waiting for a ringtone action,
     * copied from the menu item id. The value -1 means nothing is pending.
     */
    private int pendingRingtoneType = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single Toast reused by showToast, so repeated mode changes replace the text instead of
     * queuing several toasts.
     */
    private Toast toast = null;
    private int accentColor = -536870913; // 0xdfffffff
    private int secondaryColor = -536870913; // 0xdfffffff
    /**
     * serviceBound is set once the connection arrives. bindRequested is set as soon as bindService
     * is called, so onStart never binds twice while a connection is still pending. onStop unbinds
     * if either one is set.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Feature switches for the context-menu entries. They start true, and both the menu builder
     * and the selection handler check them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean showShareAction = true;
    /**
     * Decides what the next blink tick does: true shows the current-time label, false hides it.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so runnables posted to it run on the UI thread. Lookup results
     * and dialog changes use it to get back to the UI.
     */
    private final Handler handler = new Handler();
    private int rotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, with -1 meaning none. It is
     * consumed at the first point where both the service and the playlist exist, then reset.
     */
    private int autoPlayTrack = -1;
    /**
     * Connection used for every AudioService bind in this class. The callback refreshes the UI,
     * lines up the service's playlist with this screen's, and then performs any pending auto-play.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The service object is read through the binder's serviceRef. The checks below cover
            // the case where that yields null.
            audioService = (AudioService) ((ServiceBinder) iBinder).serviceRef.get();
            serviceBound = true;
            // Runs before the playlists are reconciled, so the controls already show the service's
            // state. A second refresh happens inside playTrack if auto-play fires.
            refreshPlaybackUi();
            if (audioService != null && isCurrentPlaylistActive()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                startBlink();
            }
            if (currentPlaylist != null && audioService != null) {
                Playlist playlist = audioService.getPlaylist();
                // The service already holds a non-empty playlist. If it comes from the same
                // source, the service's instance is adopted, so the list shows the service's
                // current track. A non-empty playlist from another source is left alone, and this
                // screen keeps its own list.
                if (playlist != null && playlist.size() != 0) {
                    if (currentPlaylist.isSameSource(playlist)) {
                        currentPlaylist = playlist;
                        // Each time this class hands a playlist to the service or adopts one from
                        // it, playlistOffset is reset to 0 and continue-playback is turned off, in
                        // the same order.
                        audioService.playlistOffset = 0;
                        audioService.setContinuePlayback(false);
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(playlist);
                        }
                    }
                } else {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.playlistOffset = 0;
                    audioService.setContinuePlayback(false);
                }
                // An explicit track from the intent takes priority over the generic auto-play of
                // track 0. Both flags are cleared so a later reconnect does not replay.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Runs even when there is no playlist, so the shuffle and repeat icons match the
            // stored modes as soon as the service is known.
            updateModeIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared here. The audioService reference stays until onDestroy.
            serviceBound = false;
        }
    };
    /**
     * The cache-service connection sets the working cache file name and merges this screen's own
     * cache file into it.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            cacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceRef.get();
            cacheBound = true;
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.mergeCacheFile("Audioplayer_1584603850_0afc9dd83f_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            cacheBound = false;
            // The cached metadata holder is dropped along with the connection.
            cacheHolder = null;
        }
    };
    // Toggles the current time label on and off while playback is paused.
    private Blinker blinkHelper = new Blinker(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                TextView textView;
                int visibility;
                // Each tick applies the current flag and then flips it. Starting from false, the
                // ticks go hide, show, hide, and so on, producing the blink.
                if (blinkVisible) {
                    textView = currentTimeView;
                    visibility = View.VISIBLE;
                } else {
                    textView = currentTimeView;
                    visibility = View.INVISIBLE;
                }
                textView.setVisibility(visibility);
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Polls the service once a second while it is playing. The runnable re-posts itself on the
     * seek bar only when isPlaying is true, so it stops on its own after a pause or stop, and
     * refreshPlaybackUi starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    // A position of -1 means the service has no position, so the label shows
                    // "0:00" instead of a formatted time.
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
        }
    };

    @Override
    public String[] getParentClassNamesArray() {
        // Returns the class names this activity treats as parents, read from a string-array
        // resource.
        return getResources().getStringArray(com.ixlerel.dev15933.app111694.R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // The parent is reachable only when the shared checker finds that this activity uses the
        // "material" theme.
        return themeChecker.matchesTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void setContentView() {
        // Hook called by the base activity to install the audio_main layout.
        setContentView(com.ixlerel.dev15933.app111694.R.layout.audio_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(com.ixlerel.dev15933.app111694.R.string.Audioplayer_1584603850_0afc9dd83f_activity_title);
    }

    private static String getAnalyticsEventName() {
        // Builds the analytics event name from the activity type: "audio" plus "_event" gives
        // "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Obtained first because onStart registers the broadcast receivers through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(com.ixlerel.dev15933.app111694.R.string.Audioplayer_1584603850_0afc9dd83f_activity_title);
        // The controls layout is inflated into the stub before the buttons are looked up, so the
        // findViewById calls below can reach views supplied by the inflated layout.
        ViewStub viewStub = (ViewStub) findViewById(com.ixlerel.dev15933.app111694.R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(com.ixlerel.dev15933.app111694.R.layout.music_controls);
            viewStub.setInflatedId(-1);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        // Play and pause are cached in fields because setPlayPauseVisible toggles them on every
        // state change. The other buttons only need their listener.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(com.ixlerel.dev15933.app111694.R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(com.ixlerel.dev15933.app111694.R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton imageButton3 = (ImageButton) findViewById(com.ixlerel.dev15933.app111694.R.id.prev);
        if (imageButton3 != null) {
            imageButton3.setOnClickListener(this);
        }
        ImageButton imageButton4 = (ImageButton) findViewById(com.ixlerel.dev15933.app111694.R.id.next);
        if (imageButton4 != null) {
            imageButton4.setOnClickListener(this);
        }
        ImageButton imageButton5 = (ImageButton) findViewById(com.ixlerel.dev15933.app111694.R.id.indicator_shuffle);
        if (imageButton5 != null) {
            imageButton5.setOnClickListener(this);
        }
        ImageButton imageButton6 = (ImageButton) findViewById(com.ixlerel.dev15933.app111694.R.id.indicator_repeat);
        if (imageButton6 != null) {
            imageButton6.setOnClickListener(this);
        }
        this.recyclerView = (RecyclerView) findViewById(com.ixlerel.dev15933.app111694.R.id.recycler);
        // The list uses fixed sizing and a vertical linear layout manager. saveListScroll and
        // restoreListScroll work through that layout manager.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.themeIndex == -1) {
            this.themeIndex = AppNameResolver.getDefaultIndex(this);
        }
        boolean restoringTrackInfo;
        // restoringTrackInfo becomes true when the track-info dialog was open or a lookup was
        // still running at save time. That choice later sets the playlist load's maximum age to 0.
        if (bundle != null) {
            restoringTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = restoringTrackInfo;
            // These bundle keys, including the odd "LastBad7Html", must match the ones written in
            // onSaveInstanceState, or the values are silently lost.
            this.lastBadHtml = bundle.getString("LastBad7Html");
            this.pendingTrackItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (this.pendingTrackItem != null) {
                restoringTrackInfo = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            // Puts the saved status text back into the title view at once, instead of waiting for
            // the service.
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        Intent intent = getIntent();
        // The AutoPlayTrack extra is honoured only on a fresh start. A recreation, such as after
        // rotation, has a bundle and does not restart playback.
        if (intent != null && bundle == null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.autoPlayPending = false;
        // When the PlaylistManager is idle, this screen decides how to get its playlist. When the
        // manager is busy, the result will arrive later through PlaylistManagerReceiver.
        if (!Audioplayer_1584603850_0afc9dd83f_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, com.ixlerel.dev15933.app111694.R.array.Audioplayer_1584603850_0afc9dd83f_track_types, com.ixlerel.dev15933.app111694.R.array.Audioplayer_1584603850_0afc9dd83f_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // Expandable playlists are loaded from the saved JSON through the manager. The
                // maximum age is 24 h (24 × 60 × 60 × 1000 = 86,400,000 ms) normally, and 0 when a
                // track-info dialog is being restored.
                loadPlaylist(!this.showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // A fixed playlist is built in place from the four resource arrays and shown
                // immediately. The key matches the one used by expandPlaylist, so both paths
                // describe the same playlist.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.key = "Audioplayer_1584603850_0afc9dd83f/playlist_14";
                Playlist.PlaylistExpander loadedExpander = playlistExpander.fromResources(this,
                        com.ixlerel.dev15933.app111694.R.array.Audioplayer_1584603850_0afc9dd83f_track_files,
                        com.ixlerel.dev15933.app111694.R.array.Audioplayer_1584603850_0afc9dd83f_track_titles,
                        com.ixlerel.dev15933.app111694.R.array.Audioplayer_1584603850_0afc9dd83f_track_descriptions,
                        com.ixlerel.dev15933.app111694.R.array.Audioplayer_1584603850_0afc9dd83f_track_types);
                loadedExpander.sourceType = Playlist.PlaylistSourceType.AUTOMATIC;
                loadedExpander.shuffleMode = getShuffleMode();
                loadedExpander.repeatMode = getRepeatMode();
                loadedExpander.ownerName = getClass().getName();
                this.currentPlaylist = loadedExpander.build();
                refreshPlaylistView();
            }
        } else {
            // The chained assignment sets both flags on a fresh start. After recreation the flags
            // come from the bundle instead.
            if (bundle == null) {
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, com.ixlerel.dev15933.app111694.R.array.Audioplayer_1584603850_0afc9dd83f_track_types, com.ixlerel.dev15933.app111694.R.array.Audioplayer_1584603850_0afc9dd83f_track_files);
            }
            // If an expansion is running, the refresh animation starts now. Because the options
            // menu does not exist yet, this usually just sets startProgressWhenReady.
            if (Audioplayer_1584603850_0afc9dd83f_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        setVolumeControlStream(3);
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(com.ixlerel.dev15933.app111694.R.id.contentAdLayout));
        // Records the display rotation present when the screen was created.
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.rotation = defaultDisplay.getRotation();
        }
        // -1 asks applyThemeColors to resolve the colours from the toolbar theme attribute.
        applyThemeColors(-1);
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        // 50 is the request code used when opening the write-settings screen. The result code is
        // ignored, and the permission is checked again directly. If it was granted, the flow
        // continues to the storage-permission step with the saved group and track index.
        if (i == 50) {
            if (canWriteSettings()) {
                if (this.pendingRequestCode != -1 && this.pendingRingtoneType != -1) {
                    applyAfterPermission(this.pendingRequestCode, this.pendingRingtoneType);
                }
            } else {
                this.pendingRequestCode = -1;
                this.pendingRingtoneType = -1;
            }
        }
        super.onActivityResult(i, i2, intent);
    }

    /**
     * Records the pending action, then asks the user before opening the system write-settings
     * page. Either button path and cancelling reset the pending state, except the positive button,
     * which leaves it for onActivityResult.
     */
    private void requestWriteSettingsPermission(int i, int i2) {
        this.pendingRequestCode = i;
        this.pendingRingtoneType = i2;
        showConfirmDialog(getString(com.ixlerel.dev15933.app111694.R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i3) {
                // One listener serves both buttons. -2 is DialogInterface.BUTTON_NEGATIVE and -1
                // is BUTTON_POSITIVE, and any other value also clears the pending action.
                if (i3 != -2) {
                    if (i3 != -1) {
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                        return;
                    }
                    Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                    // The package: URI points the system settings screen at this app's package,
                    // and request code 50 routes the result back to onActivityResult.
                    intent.setData(Uri.parse("package:com.ixlerel.dev15933.app111694"));
                    startActivityForResult(intent, 50);
                    return;
                }
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        });
    }

    private boolean canWriteSettings() {
        // Write-settings permission is a runtime grant only from API 23 on. Older versions report
        // true.
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    private boolean isCellularPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager the device is treated as a phone. Otherwise any phone type
        // other than 0 (TelephonyManager.PHONE_TYPE_NONE) counts.
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    private static boolean isExternalStorageMounted() {
        // Compares with the literal value of Environment.MEDIA_MOUNTED. Read-only or absent
        // storage fails the check.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    @Override
    protected void onToolbarSwatchReady(int i, int i2) {
        // -1 means no swatch colour was extracted, so the controls keep their background. The
        // second argument is passed through, where -1 again means "resolve from the theme".
        if (i != -1) {
            this.swatchColor = i;
            LinearLayout linearLayout = (LinearLayout) findViewById(com.ixlerel.dev15933.app111694.R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.swatchColor);
            }
        }
        applyThemeColors(i2);
    }

    /**
     * Sets accentColor, either from the argument or from the toolbar theme's control colour. If
     * the theme attribute does not resolve, the previous accent remains. secondaryColor starts
     * equal to the accent and is then derived from the theme. Transport icons and time labels get
     * the accent; shuffle and repeat get the secondary colour.
     */
    private void applyThemeColors(int i) {
        if (i == -1) {
            int themeRes = ThemeUtils.resolveAttrResourceId(this, com.ixlerel.dev15933.app111694.R.attr.toolbar_theme);
            if (themeRes != 0) {
                i = ThemeUtils.getControlColor(ThemeUtils.createThemeContext(this, themeRes));
                this.accentColor = i;
            }
        } else {
            this.accentColor = i;
        }
        this.secondaryColor = this.accentColor;
        int toolbarTheme = ThemeUtils.resolveAttrResourceId(this, com.ixlerel.dev15933.app111694.R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            this.secondaryColor = ThemeUtils.getSecondaryControlColor(ThemeUtils.createThemeContext(this, toolbarTheme), this.accentColor);
        }
        ImageView imageView = (ImageView) findViewById(com.ixlerel.dev15933.app111694.R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView imageView2 = (ImageView) findViewById(com.ixlerel.dev15933.app111694.R.id.pause);
        if (imageView2 != null) {
            imageView2.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(com.ixlerel.dev15933.app111694.R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.accentColor);
        }
        TextView textView2 = (TextView) findViewById(com.ixlerel.dev15933.app111694.R.id.time_current);
        if (textView2 != null) {
            textView2.setTextColor(this.accentColor);
        }
        ImageView imageView3 = (ImageView) findViewById(com.ixlerel.dev15933.app111694.R.id.prev);
        if (imageView3 != null) {
            imageView3.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView imageView4 = (ImageView) findViewById(com.ixlerel.dev15933.app111694.R.id.next);
        if (imageView4 != null) {
            imageView4.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView imageView5 = (ImageView) findViewById(com.ixlerel.dev15933.app111694.R.id.indicator_shuffle);
        if (imageView5 != null) {
            imageView5.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView imageView6 = (ImageView) findViewById(com.ixlerel.dev15933.app111694.R.id.indicator_repeat);
        if (imageView6 != null) {
            imageView6.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView3 = (TextView) findViewById(com.ixlerel.dev15933.app111694.R.id.time_total);
        if (textView3 != null) {
            textView3.setTextColor(this.accentColor);
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        // The request code is the context-menu group passed to requestPermissions. Each group maps
        // to a ringtone type the same way applyAfterPermission does: 1→1, 2→2, 3→4. An empty
        // result array counts as denied.
        switch (i) {
            case 1:
                if (iArr.length > 0 && iArr[0] == 0) {
                    setRingtoneFromItem(this.pendingRingtoneType, 1);
                    break;
                }
                break;
            case 2:
                if (iArr.length > 0 && iArr[0] == 0) {
                    setRingtoneFromItem(this.pendingRingtoneType, 2);
                    break;
                }
                break;
            case 3:
                if (iArr.length > 0 && iArr[0] == 0) {
                    setRingtoneFromItem(this.pendingRingtoneType, 4);
                    break;
                }
                break;
            default:
                super.onRequestPermissionsResult(i, strArr, iArr);
                break;
        }
        // The pending action is cleared after any permission result, granted or not. A second
        // request needs a new context-menu selection.
        this.pendingRequestCode = -1;
        this.pendingRingtoneType = -1;
    }

    /**
     * Takes a track index and a ringtone type. The checks run in order: storage mounted, playlist
     * present, valid index, not a live stream, and a phone for type 1. The first failure shows its
     * toast and returns. On success SetRingtoneService receives the item, the playlist folder and
     * the type.
     */
    private void setRingtoneFromItem(int i, int i2) {
        AudioItem audioItem;
        if (isExternalStorageMounted()) {
            Playlist playlist = currentPlaylist;
            if (playlist != null) {
                if (playlist.isValidIndex(i)) {
                    audioItem = playlist.getItem(i);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    if (!audioItem.trackType.isLiveStream()) {
                        // Only the ringtone type (1) needs telephony. Notification and alarm
                        // sounds can still be set on devices without it.
                        if (!isCellularPhone()) {
                            if (i2 == 1) {
                                Toast.makeText(this, com.ixlerel.dev15933.app111694.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev15933.app111694.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.ixlerel.dev15933.app111694.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_TYPE", i2);
                        startService(intent);
                        return;
                    }
                    Toast.makeText(this, getString(com.ixlerel.dev15933.app111694.R.string.unable_to_set_live_stream, getRingtoneTypeName(i2)), Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(this, com.ixlerel.dev15933.app111694.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, com.ixlerel.dev15933.app111694.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(com.ixlerel.dev15933.app111694.R.string.unable_to_set_no_external_storage, getRingtoneTypeName(i2)), Toast.LENGTH_LONG).show();
    }

    /**
     * Maps ringtone type to a display name: 1 ringtone, 2 notification sound, 4 alarm sound. Any
     * other value throws IllegalArgumentException. The callers only pass values produced by the
     * group mappings.
     */
    private String getRingtoneTypeName(int i) {
        int i2;
        if (i != 4) {
            switch (i) {
                case 1:
                    i2 = com.ixlerel.dev15933.app111694.R.string.ringtone;
                    break;
                case 2:
                    i2 = com.ixlerel.dev15933.app111694.R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: " + i);
            }
        } else {
            i2 = com.ixlerel.dev15933.app111694.R.string.alarm_sound;
        }
        return getString(i2);
    }

    /**
     * Takes a context-menu group and a track index. If storage permission is missing, it shows a
     * rationale dialog or requests the permission with the group as request code, and
     * onRequestPermissionsResult finishes the job. Otherwise the group maps to a type right away:
     * alarm, group 3 for index 5, becomes setRingtoneFromItem(5, 4).
     */
    private void applyAfterPermission(int i, int i2) {
        int i3;
        this.pendingRequestCode = i;
        this.pendingRingtoneType = i2;
        if (android.support.v4.content.a_2.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(com.ixlerel.dev15933.app111694.R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i4) {
                        switch (i4) {
                            case -2:
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                                return;
                            case -1:
                                // pendingRequestCode still equals the group given to
                                // applyAfterPermission, so the permission result can be mapped
                                // back to a ringtone type.
                                ActivityCompat.requestPermissions(Audioplayer_1584603850_0afc9dd83f.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingRequestCode);
                                return;
                            default:
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, i);
            }
        } else {
            switch (i) {
                case 1:
                    i3 = 1;
                    break;
                case 2:
                    i3 = 2;
                    break;
                case 3:
                    i3 = 4;
                    break;
                default:
                    this.pendingRequestCode = -1;
                    this.pendingRingtoneType = -1;
                    return;
            }
            setRingtoneFromItem(i2, i3);
            this.pendingRequestCode = -1;
            this.pendingRingtoneType = -1;
        }
    }

    private void showConfirmDialog(String str, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        // OK and Cancel share one click listener, which tells them apart by the button value. Back
        // or outside-touch dismissal goes to the cancel listener instead.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(str).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands this screen's playlist to the service and then asks it to play the
            // playlist's current index, or 0 when there is no playlist. With no service bound, the
            // click does nothing.
            if (id == com.ixlerel.dev15933.app111694.R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.playlistOffset = 0;
                    // The intent names the service's own class and action, so the service call
                    // starts the exact bound service.
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev15933.app111694.extra.TRACK_INDEX", currentPlaylist != null ? currentPlaylist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    return;
                }
            } else if (id == com.ixlerel.dev15933.app111694.R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    return;
                }
            } else if (id == com.ixlerel.dev15933.app111694.R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    return;
                }
            } else {
                if (id == com.ixlerel.dev15933.app111694.R.id.prev) {
                    // When the service is playing this playlist, previous and next are forwarded
                    // to it. Otherwise only the local cursor moves and the list is redrawn, and
                    // nothing starts playing.
                    if (isCurrentPlaylistActive()) {
                        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                        return;
                    }
                    if (currentPlaylist != null) {
                        currentPlaylist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    Toast.makeText(this, com.ixlerel.dev15933.app111694.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }
                if (id == com.ixlerel.dev15933.app111694.R.id.next) {
                    if (isCurrentPlaylistActive()) {
                        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                        return;
                    }
                    if (currentPlaylist != null) {
                        currentPlaylist.next(Playlist.PlaylistAdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    Toast.makeText(this, com.ixlerel.dev15933.app111694.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }
                if (id == com.ixlerel.dev15933.app111694.R.id.indicator_shuffle) {
                    // Any mode other than SEQUENTIAL counts as shuffling, so the tap toggles it
                    // back to SEQUENTIAL.
                    if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(com.ixlerel.dev15933.app111694.R.string.audio_shuffle_is_on));
                        return;
                    }
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(com.ixlerel.dev15933.app111694.R.string.audio_shuffle_is_off));
                    return;
                }
                if (id == com.ixlerel.dev15933.app111694.R.id.indicator_repeat) {
                    // Each tap moves repeat on by one step: OFF → ONE_TRACK → ALL_TRACKS → OFF,
                    // with a toast naming the new mode.
                    Playlist.RepeatMode repeatMode = getRepeatMode();
                    switch (repeatMode) {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(com.ixlerel.dev15933.app111694.R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(com.ixlerel.dev15933.app111694.R.string.repeating_all_songs));
                            return;
                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(com.ixlerel.dev15933.app111694.R.string.repeat_is_off));
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public final void onItemClick(int i) {
        // Negative adapter positions, such as a row that is no longer bound, are ignored.
        if (i < 0) {
            return;
        }
        playTrack(i);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu contextMenu, int i) {
        // The menu group encodes the action and the item id carries the track index, which
        // onContextItemSelected decodes. The info entry (group 6) is added only when the item
        // exists.
        if (currentPlaylist != null && currentPlaylist.isValidIndex(i)) {
            AudioItem audioItem = currentPlaylist.getItem(i);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.title);
                contextMenu.add(6, i, 0, com.ixlerel.dev15933.app111694.R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(com.ixlerel.dev15933.app111694.R.string.audio_context_menu_title);
            }
            // The ringtone entry needs both its feature flag and a telephony-capable device. The
            // other entries depend on their flag alone.
            if (ringtoneEnabled && isCellularPhone()) {
                contextMenu.add(1, i, 0, com.ixlerel.dev15933.app111694.R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                contextMenu.add(2, i, 0, com.ixlerel.dev15933.app111694.R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                contextMenu.add(3, i, 0, com.ixlerel.dev15933.app111694.R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                contextMenu.add(4, i, 0, com.ixlerel.dev15933.app111694.R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Items with no id are left to the base class. Otherwise the group id selects the action
        // and the item id is the track index.
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        int groupId = menuItem.getGroupId();
        if (groupId == 6) {
            if (this.currentPlaylist != null) {
                AudioItem audioItem = this.currentPlaylist.getItem(itemId);
                if (audioItem != null) {
                    // Storing the item and showing dialog 3 starts the lookup, because
                    // onPrepareDialog for id 3 launches the info task for pendingTrackItem.
                    this.pendingTrackItem = audioItem;
                    showDialog(3);
                }
            }
            return true;
        }
        switch (groupId) {
            case 1:
                if (this.ringtoneEnabled) {
                    // Write-settings permission is checked first. If it is already granted,
                    // applyAfterPermission continues with the storage permission. If not, the
                    // settings screen is opened and onActivityResult resumes the flow.
                    if (canWriteSettings()) {
                        applyAfterPermission(1, itemId);
                        break;
                    }
                    requestWriteSettingsPermission(1, itemId);
                }
                break;
            case 2:
                if (this.notificationEnabled) {
                    if (canWriteSettings()) {
                        applyAfterPermission(2, itemId);
                        break;
                    }
                    requestWriteSettingsPermission(2, itemId);
                }
                break;
            case 3:
                if (this.alarmEnabled) {
                    if (canWriteSettings()) {
                        applyAfterPermission(3, itemId);
                        break;
                    }
                    requestWriteSettingsPermission(3, itemId);
                }
                break;
            case 4:
                if (this.shareEnabled) {
                    Intent intent = null;
                    if (this.currentPlaylist != null) {
                        AudioItem audioItem = this.currentPlaylist.getItem(itemId);
                        if (audioItem != null) {
                            // Shares the track as plain text through an ACTION_SEND chooser. The
                            // app-name "listening to" text is used when the built text is empty.
                            String buildNowPlayingText = buildNowPlayingText(audioItem);
                            String shareText = buildNowPlayingText.length() == 0
                                    ? getString(com.ixlerel.dev15933.app111694.R.string.listening_to, AppNameResolver.getAppName(this, this.themeIndex))
                                    : buildNowPlayingText;
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, com.ixlerel.dev15933.app111694.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, com.ixlerel.dev15933.app111694.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 11:
                // Download the track into the cache and start playing it once cached.
                if (this.currentPlaylist != null) {
                    AudioItem audioItem = this.currentPlaylist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.trackType.isLiveStream()) {
                        // Two request codes from RequestCodes.next keep the play PendingIntent and
                        // the playlist-load PendingIntent from matching each other. The cache
                        // service fires the play intent after the download, together with the
                        // playlist id, manager prefix, title and a load intent for the saved JSON.
                        int requestCode = RequestCodes.next();
                        Playlist playlist = this.currentPlaylist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.ixlerel.dev15933.app111694.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYLIST_ID", playlist.playlistId);
                        }
                        playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1584603850_0afc9dd83f_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1584603850_0afc9dd83f_PlaylistManager.createLoadIntent(this, "Audioplayer_1584603850_0afc9dd83f_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent service = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (service != null) {
                            // A bound cache service is called directly. Otherwise a DOWNLOAD
                            // intent carrying the same autoplay PendingIntent starts
                            // AudioCacheService.
                            if (this.cacheService != null) {
                                this.cacheService.downloadFile(audioItem.uri, false, true, service);
                            } else {
                                Intent intent2 = new Intent("com.ixlerel.dev15933.app111694.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent2.putExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI", audioItem.uri);
                                intent2.putExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY", true);
                                intent2.putExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY_INTENT", service);
                                startService(intent2);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                            break;
                        }
                        Toast.makeText(this, com.ixlerel.dev15933.app111694.R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 12:
                // Queues a download without autoplay, either through the bound service or through
                // a DOWNLOAD intent with AUTOPLAY set to false. Live streams and non-downloadable
                // items are skipped.
                if (this.currentPlaylist != null) {
                    AudioItem audioItem = this.currentPlaylist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.trackType.isLiveStream()) {
                        if (this.cacheService == null) {
                            Intent intent3 = new Intent("com.ixlerel.dev15933.app111694.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent3.putExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI", audioItem.uri);
                            intent3.putExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY", false);
                            startService(intent3);
                            break;
                        }
                        this.cacheService.startDownload(audioItem.uri);
                    }
                }
                break;
            case 13:
                // Uncaching is possible only with a bound cache service. Without one the selection
                // is consumed and nothing happens.
                if (this.currentPlaylist != null && this.cacheService != null) {
                    AudioItem audioItem = this.currentPlaylist.getItem(itemId);
                    if (audioItem != null) {
                        this.cacheService.uncacheItem(audioItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
                playTrack(itemId);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            case 16:
                // Pause (16) and stop (17) act only when the chosen row is the current track of
                // the playlist the service holds. A long-press on any other row does nothing.
                if (this.audioService != null && this.currentPlaylist != null
                        && this.currentPlaylist.isSameSource(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentIndex(itemId)) {
                    this.audioService.playlistOffset = 0;
                    this.audioService.setContinuePlayback(false);
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 17:
                if (this.audioService != null && this.currentPlaylist != null
                        && this.currentPlaylist.isSameSource(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentIndex(itemId)) {
                    this.audioService.playlistOffset = 0;
                    this.audioService.setContinuePlayback(false);
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 18:
                // Rewinds the track. If it is playing in the service, the service seeks to 0 and
                // the saved position is reset. For any other track only the cached playback
                // position is reset. The list is redrawn only when something changed.
                if (this.audioService != null && this.currentPlaylist != null) {
                    boolean changed = false;
                    if (this.currentPlaylist.isSameSource(this.audioService.getPlaylist()) && this.currentPlaylist.isCurrentIndex(itemId)) {
                        this.audioService.playlistOffset = 0;
                        this.audioService.setContinuePlayback(false);
                        this.audioService.seekTo(0);
                        if (this.cacheService != null) {
                            this.cacheService.setPlaybackPosition(this.currentPlaylist.getItemKey(itemId), 0);
                        }
                        changed = true;
                    } else if (this.cacheService != null) {
                        this.cacheService.setPlaybackPosition(this.currentPlaylist.getItemKey(itemId), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (this.currentPlaylist != null) {
                    AudioItem audioItem = this.currentPlaylist.getItem(itemId);
                    if (audioItem != null) {
                        // Deletes the cached file through the bound service, or sends a DELETE
                        // intent when the cache service is not connected.
                        if (this.cacheService == null) {
                            Intent intent5 = new Intent("com.ixlerel.dev15933.app111694.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent5.putExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI", audioItem.uri);
                            startService(intent5);
                            break;
                        }
                        this.cacheService.deleteItem(audioItem.uri);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        // Any recognised group counts as handled, even when its checks stopped the action.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(com.ixlerel.dev15933.app111694.R.menu.audio_list_options_menu, menu);
        // The share item is promoted to the action bar with its icon. When sharing is off, the
        // item is removed from the inflated menu.
        if (this.showShareAction) {
            MenuItem findItem = menu.findItem(com.ixlerel.dev15933.app111694.R.id.share);
            if (findItem != null) {
                findItem.setShowAsAction(2);
                if (findItem != null) {
                    findItem.setShowAsAction(2);
                    findItem.setIcon(com.ixlerel.dev15933.app111694.R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(com.ixlerel.dev15933.app111694.R.id.share);
        }
        // The refresh item is kept, and remembered for the animation, only when a refresh action
        // is needed. If the animation was requested before the menu existed, it starts now.
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(com.ixlerel.dev15933.app111694.R.id.refresh);
            if (this.startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(com.ixlerel.dev15933.app111694.R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the content ad again into the same container that onCreate used.
        AdHelper.loadContentAd(this, (LinearLayout) findViewById(com.ixlerel.dev15933.app111694.R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // Cancels any running info lookup and drops the service reference, so late callbacks see
        // no service. The blinker is stopped so it no longer touches the label.
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingTrackItem = null;
        this.audioService = null;
        if (this.blinkHelper != null) {
            this.blinkHelper.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean z;
        switch (menuItem.getItemId()) {
            case com.ixlerel.dev15933.app111694.R.id.goto_current_track:
                // This item only reports that there is no current track.
                Toast.makeText(this, com.ixlerel.dev15933.app111694.R.string.no_current_track, Toast.LENGTH_LONG).show();
                z = true;
                break;
            case com.ixlerel.dev15933.app111694.R.id.refresh:
                // The scroll position is saved before expanding, so refreshPlaylistView can
                // restore it when the expanded playlist arrives.
                saveListScroll();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                z = true;
                break;
            case com.ixlerel.dev15933.app111694.R.id.repeat_mode_all:
                // Repeat modes set from the options menu need a playlist and show no toast, since
                // the message argument is null.
                if (this.currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    z = true;
                    break;
                }
                z = false;
                break;
            case com.ixlerel.dev15933.app111694.R.id.repeat_mode_off:
                if (this.currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    z = true;
                    break;
                }
                z = false;
                break;
            case com.ixlerel.dev15933.app111694.R.id.repeat_mode_single:
                if (this.currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    z = true;
                    break;
                }
                z = false;
                break;
            case com.ixlerel.dev15933.app111694.R.id.share:
                String str = "";
                // With a loaded track, the text is "listening to" plus the service's now-playing
                // text, unless that text is empty or equals no_track. A remote item's uri is
                // appended after a space. Without a loaded track, the playlist's current item is
                // described instead.
                if (this.audioService != null && this.audioService.isTrackLoaded()) {
                    String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0
                            && !nowPlaying.equals(getString(com.ixlerel.dev15933.app111694.R.string.no_track))) {
                        str = getString(com.ixlerel.dev15933.app111694.R.string.listening_to, nowPlaying);
                    }
                    AudioItem audioItem = this.audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (str.length() > 0) {
                            str = str + " ";
                        }
                        str = str + audioItem.uri;
                    }
                } else if (this.currentPlaylist != null && this.currentPlaylist.getCurrentIndex() != -1) {
                    str = buildNowPlayingText(this.currentPlaylist.getCurrentItem());
                }
                String shareText = str.length() == 0
                        ? getString(com.ixlerel.dev15933.app111694.R.string.listening_to, AppNameResolver.getAppName(this, this.themeIndex))
                        : str;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
                z = true;
                break;
            case com.ixlerel.dev15933.app111694.R.id.shuffle_mode_off:
                // Shuffle items return false, so the base class also sees the selection.
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                z = false;
                break;
            case com.ixlerel.dev15933.app111694.R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                z = false;
                break;
            case com.ixlerel.dev15933.app111694.R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                z = true;
                break;
            default:
                z = false;
                break;
        }
        // The base class is consulted only for items not handled here, because || short-circuits.
        return z || super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Ticks the submenu entry that matches the current shuffle mode, which may come from
        // preferences, the playlist or the service.
        MenuItem shuffleItem = menu.findItem(com.ixlerel.dev15933.app111694.R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? com.ixlerel.dev15933.app111694.R.id.shuffle_mode_off
                        : com.ixlerel.dev15933.app111694.R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(com.ixlerel.dev15933.app111694.R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                // Starts from repeat_mode_off, so OFF and any unknown mode both tick the off
                // entry.
                int checkedId = com.ixlerel.dev15933.app111694.R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        checkedId = com.ixlerel.dev15933.app111694.R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = com.ixlerel.dev15933.app111694.R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPrepareDialog(int i, Dialog dialog) {
        super.onPrepareDialog(i, dialog);
        // Track-info dialog: each section (heading, divider line, text) is shown only when its
        // string is non-empty. The title falls back to track_has_no_title. The description branch
        // returns early after scheduling the scroll.
        if (i == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView textView = (TextView) this.trackInfoView.findViewById(com.ixlerel.dev15933.app111694.R.id.title_text);
                if (textView != null) {
                    textView.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : getString(com.ixlerel.dev15933.app111694.R.string.track_has_no_title));
                }
                View findViewById = this.trackInfoView.findViewById(com.ixlerel.dev15933.app111694.R.id.artist_heading);
                View findViewById2 = this.trackInfoView.findViewById(com.ixlerel.dev15933.app111694.R.id.artist_line);
                TextView textView2 = (TextView) this.trackInfoView.findViewById(com.ixlerel.dev15933.app111694.R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (findViewById != null) {
                        findViewById.setVisibility(View.VISIBLE);
                    }
                    if (findViewById2 != null) {
                        findViewById2.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText(this.trackInfoArtist);
                        textView2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (findViewById != null) {
                        findViewById.setVisibility(View.GONE);
                    }
                    if (findViewById2 != null) {
                        findViewById2.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }
                View findViewById3 = this.trackInfoView.findViewById(com.ixlerel.dev15933.app111694.R.id.album_heading);
                View findViewById4 = this.trackInfoView.findViewById(com.ixlerel.dev15933.app111694.R.id.album_line);
                TextView textView3 = (TextView) this.trackInfoView.findViewById(com.ixlerel.dev15933.app111694.R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (findViewById3 != null) {
                        findViewById3.setVisibility(View.VISIBLE);
                    }
                    if (findViewById4 != null) {
                        findViewById4.setVisibility(View.VISIBLE);
                    }
                    if (textView3 != null) {
                        textView3.setText(this.trackInfoAlbum);
                        textView3.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (findViewById3 != null) {
                        findViewById3.setVisibility(View.GONE);
                    }
                    if (findViewById4 != null) {
                        findViewById4.setVisibility(View.GONE);
                    }
                    if (textView3 != null) {
                        textView3.setVisibility(View.GONE);
                    }
                }
                View findViewById5 = this.trackInfoView.findViewById(com.ixlerel.dev15933.app111694.R.id.year_heading);
                View findViewById6 = this.trackInfoView.findViewById(com.ixlerel.dev15933.app111694.R.id.year_line);
                TextView textView4 = (TextView) this.trackInfoView.findViewById(com.ixlerel.dev15933.app111694.R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (findViewById5 != null) {
                        findViewById5.setVisibility(View.VISIBLE);
                    }
                    if (findViewById6 != null) {
                        findViewById6.setVisibility(View.VISIBLE);
                    }
                    if (textView4 != null) {
                        textView4.setText(this.trackInfoYear);
                        textView4.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (findViewById5 != null) {
                        findViewById5.setVisibility(View.GONE);
                    }
                    if (findViewById6 != null) {
                        findViewById6.setVisibility(View.GONE);
                    }
                    if (textView4 != null) {
                        textView4.setVisibility(View.GONE);
                    }
                }
                View findViewById7 = this.trackInfoView.findViewById(com.ixlerel.dev15933.app111694.R.id.shoutcast_heading);
                View findViewById8 = this.trackInfoView.findViewById(com.ixlerel.dev15933.app111694.R.id.shoutcast_line);
                TextView textView5 = (TextView) this.trackInfoView.findViewById(com.ixlerel.dev15933.app111694.R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (findViewById7 != null) {
                        findViewById7.setVisibility(View.VISIBLE);
                    }
                    if (findViewById8 != null) {
                        findViewById8.setVisibility(View.VISIBLE);
                    }
                    if (textView5 != null) {
                        textView5.setText(this.trackInfoShoutcast);
                        textView5.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (findViewById7 != null) {
                        findViewById7.setVisibility(View.GONE);
                    }
                    if (findViewById8 != null) {
                        findViewById8.setVisibility(View.GONE);
                    }
                    if (textView5 != null) {
                        textView5.setVisibility(View.GONE);
                    }
                }
                View findViewById9 = this.trackInfoView.findViewById(com.ixlerel.dev15933.app111694.R.id.description_heading);
                View findViewById10 = this.trackInfoView.findViewById(com.ixlerel.dev15933.app111694.R.id.description_line);
                TextView textView6 = (TextView) this.trackInfoView.findViewById(com.ixlerel.dev15933.app111694.R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (findViewById9 != null) {
                        findViewById9.setVisibility(View.VISIBLE);
                    }
                    if (findViewById10 != null) {
                        findViewById10.setVisibility(View.VISIBLE);
                    }
                    if (textView6 != null) {
                        textView6.setText(this.trackInfoDescription);
                        textView6.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(com.ixlerel.dev15933.app111694.R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the dialog lays out its new
                            // text. Scrolling at once would be clamped against the old content
                            // height.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                } else {
                    if (findViewById9 != null) {
                        findViewById9.setVisibility(View.GONE);
                    }
                    if (findViewById10 != null) {
                        findViewById10.setVisibility(View.GONE);
                    }
                    if (textView6 != null) {
                        textView6.setVisibility(View.GONE);
                    }
                }
            }
        } else if (i == 3) {
            // Progress dialog: starts the lookup for pendingTrackItem. A live stream whose uri
            // failed last time gets empty info at once, without another network request.
            final AudioItem audioItem = this.pendingTrackItem;
            if (audioItem != null) {
                if (audioItem.trackType.isLiveStream()) {
                    if (differsFromLastBad(audioItem.uri)) {
                        this.pendingTrackItem = audioItem;
                        InfoTask.Listener streamListener = new InfoTask.Listener() {
                            @Override
                            public void onInfoReady(ResultInfo resultInfo) {
                                showTrackInfo(audioItem, resultInfo);
                            }
                        };
                        ShoutcastInfoTask shoutcastInfoTask = new ShoutcastInfoTask(streamListener);
                        this.infoTask = shoutcastInfoTask;
                        shoutcastInfoTask.execute(new String[]{audioItem.uri});
                        return;
                    }
                    showTrackInfo(audioItem, ResultInfo.empty());
                    return;
                }
                this.pendingTrackItem = audioItem;
                InfoTask.Listener fileListener = new InfoTask.Listener() {
                    @Override
                    public void onInfoReady(ResultInfo resultInfo) {
                        showTrackInfo(audioItem, resultInfo);
                    }
                };
                // Bundled assets are read through a file descriptor on folder/uri. Everything else
                // that is not a live stream is read from its uri by StreamInfoTask.
                if (audioItem.isAsset()) {
                    LocalInfoTask localInfoTask = new LocalInfoTask(fileListener);
                    this.infoTask = localInfoTask;
                    try {
                        String uri = audioItem.uri;
                        String folder = this.currentPlaylist != null ? this.currentPlaylist.folder : null;
                        // The playlist folder is prefixed when it is non-empty. Folder "music"
                        // with uri "a.mp3" gives "music/a.mp3", and an empty folder leaves
                        // "a.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        localInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.infoTask = null;
                        this.pendingTrackItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    showTrackInfo(audioItem, ResultInfo.empty());
                                }
                            });
                        }
                        return;
                    }
                }
                StreamInfoTask streamInfoTask = new StreamInfoTask(fileListener);
                this.infoTask = streamInfoTask;
                streamInfoTask.execute(new String[]{audioItem.uri});
                return;
            }
            // With no pending item, as after recreation once the lookup had finished, the progress
            // dialog is removed on a later turn of the handler instead of during preparation.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int i) {
        Dialog dialog;
        switch (i) {
            case 2:
                // The inflated view is kept in a field because onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll position.
                this.trackInfoView = LayoutInflater.from(this).inflate(com.ixlerel.dev15933.app111694.R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(com.ixlerel.dev15933.app111694.R.string.track_info_dialog_title).setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                // Closing the dialog either way clears showingTrackInfo, so it is
                                // not reopened after recreation.
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(com.ixlerel.dev15933.app111694.R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the lookup and removes the dialog, so the
                // next showDialog(3) creates a fresh one.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingTrackItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(i);
                break;
        }
        return dialog;
    }

    /**
     * Clears the lookup state at once, so a save taken afterwards does not restart the lookup. The
     * UI work runs on the handler: remove the progress dialog, fill the fields, reset the scroll
     * and show the info dialog.
     */
    private void showTrackInfo(final AudioItem audioItem, final ResultInfo resultInfo) {
        this.infoTask = null;
        this.pendingTrackItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    fillTrackInfo(audioItem, resultInfo);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    // A live stream that produced no result has its uri stored, so the next lookup
                    // for it goes straight to empty info.
                    if (audioItem.trackType.isLiveStream() && (resultInfo == null || resultInfo == ResultInfo.empty())
                            && differsFromLastBad(audioItem.uri)) {
                        lastBadHtml = audioItem.uri;
                    }
                }
            });
        }
    }

    private void fillTrackInfo(AudioItem audioItem, ResultInfo resultInfo) {
        String shoutcastText;
        // With a real result, the title becomes the item title, a blank line and the server title,
        // and the stream section lists online status, current and unique listeners, peak, maximum
        // and bitrate on five lines. Without one, only the item title is shown and the stream
        // section stays empty.
        if (resultInfo != null && resultInfo != ResultInfo.empty()) {
            String property = System.getProperty("line.separator");
            this.trackInfoTitle = resultInfo.getServerTitle().length() > 0 ? audioItem.title + property + property + resultInfo.getServerTitle() : audioItem.title;
            shoutcastText = getString(resultInfo.serverStatus != 0 ? com.ixlerel.dev15933.app111694.R.string.metadata_status_online : com.ixlerel.dev15933.app111694.R.string.metadata_status_offline) + property
                    + getString(com.ixlerel.dev15933.app111694.R.string.metadata_current_listeners, Integer.valueOf(resultInfo.currentListeners), Integer.valueOf(resultInfo.uniqueListeners)) + property
                    + getString(com.ixlerel.dev15933.app111694.R.string.metadata_peak_listeners, Integer.valueOf(resultInfo.peakListeners)) + property
                    + getString(com.ixlerel.dev15933.app111694.R.string.metadata_max_listeners, Integer.valueOf(resultInfo.maxListeners)) + property
                    + getString(com.ixlerel.dev15933.app111694.R.string.metadata_bitrate, Integer.valueOf(resultInfo.bitrate));
        } else {
            this.trackInfoTitle = audioItem.title;
            shoutcastText = "";
        }
        this.trackInfoShoutcast = shoutcastText;
        // Artist, album and year are cleared, so onPrepareDialog hides those sections. The
        // description comes from the playlist item.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = audioItem.description;
    }

    private boolean differsFromLastBad(String str) {
        // A null uri never counts as different, so live streams without a uri skip the network
        // lookup.
        return str != null && !str.equals(this.lastBadHtml);
    }

    /**
     * Seeds the manager with an empty playlist carrying this screen's key, modes and owner, then
     * asks it to expand from the resource arrays and save the result. The answer comes back as
     * PLAYLIST_EXPANDED or ERROR to PlaylistManagerReceiver.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1584603850_0afc9dd83f_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.key = "Audioplayer_1584603850_0afc9dd83f/playlist_14";
        playlistExpander.sourceType = Playlist.PlaylistSourceType.AUTOMATIC;
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = getRepeatMode();
        playlistExpander.ownerName = getClass().getName();
        Audioplayer_1584603850_0afc9dd83f_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILES_RES_ID", com.ixlerel.dev15933.app111694.R.array.Audioplayer_1584603850_0afc9dd83f_track_files);
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.TITLES_RES_ID", com.ixlerel.dev15933.app111694.R.array.Audioplayer_1584603850_0afc9dd83f_track_titles);
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.ixlerel.dev15933.app111694.R.array.Audioplayer_1584603850_0afc9dd83f_track_descriptions);
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.ixlerel.dev15933.app111694.R.array.Audioplayer_1584603850_0afc9dd83f_track_types);
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", "Audioplayer_1584603850_0afc9dd83f_playlist.json");
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Asks the manager to load the saved JSON if it is no older than the given age. The answer is
     * PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which triggers expansion.
     */
    private void loadPlaylist(long j) {
        Intent intent = new Intent("com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager.action.LOAD", null, this, Audioplayer_1584603850_0afc9dd83f_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", "Audioplayer_1584603850_0afc9dd83f_playlist.json");
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.MAX_AGE_MILLISECS", j);
        startService(intent);
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager.action.SAVE", null, this, Audioplayer_1584603850_0afc9dd83f_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", "Audioplayer_1584603850_0afc9dd83f_playlist.json");
        // The playlist is handed over through a static setter before the service is started, so
        // the SAVE request finds it when it runs.
        Audioplayer_1584603850_0afc9dd83f_PlaylistManager.setCurrentPlaylist(currentPlaylist);
        startService(intent);
    }

    private void refreshPlaylistView() {
        if (this.recyclerView == null) {
            return;
        }
        // The adapter is created on the first call and only given the new playlist afterwards, so
        // the listeners and row layout are attached once.
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.currentPlaylist, com.ixlerel.dev15933.app111694.R.layout.audio_list_row_audioplayer_1584603850_0afc9dd83f));
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(this.currentPlaylist);
            }
        }
        restoreListScroll();
        if (this.currentPlaylist != null && this.audioService != null) {
            // Auto-play starts only when the service is stopped, or paused on a playlist from
            // another source, so a track already playing or paused here is not interrupted.
            // autoPlayTrack is cleared even when nothing plays.
            if (this.autoPlayTrack >= 0) {
                boolean active = this.currentPlaylist.isSameSource(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !active)) {
                    playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            } else {
                if (!this.autoPlayPending) {
                    return;
                }
                boolean active = this.currentPlaylist.isSameSource(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !active)) {
                    playTrack(0);
                }
            }
            this.autoPlayPending = false;
        }
    }

    private void playTrack(int i) {
        if (this.currentPlaylist != null) {
            // The cursor moves even when the track cannot be started, so the list highlights the
            // chosen row.
            this.currentPlaylist.setCurrentIndex(i);
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        if ((playlistAdapter != null ? (AudioItem) playlistAdapter.getItem(i) : null) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.currentPlaylist);
            this.audioService.playlistOffset = 0;
            this.audioService.setContinuePlayback(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.ixlerel.dev15933.app111694.extra.TRACK_INDEX", i);
            startService(intent);
            // Clearing the cached title view makes the next refreshPlaybackUi take the title from
            // the service.
            this.trackTitleView = null;
            // If the service is not bound yet, the same intent is used to bind, and
            // onServiceConnected refreshes the controls.
            if (!this.serviceBound) {
                this.bindRequested = true;
                bindService(intent, this.audioConnection, 1);
                return;
            }
            refreshPlaybackUi();
        }
    }

    /**
     * Builds "title (artist, album, year)" from whichever parts are non-empty. "Song" with artist
     * "A" and year "1999" gives "Song (A, 1999)", and album "B" alone gives "Song (B)". Remote
     * items get their uri appended after a space. Without a title the uri alone is used. The
     * result is wrapped in the listening_to string.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            details = details + year;
                        }
                    } else {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    title = details + ")";
                }
                text = audioItem.isRemote() ? (title.length() > 0 ? title + " " : title) + audioItem.uri : title;
            } else {
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    text = audioItem.uri;
                }
            }
        }
        return getString(com.ixlerel.dev15933.app111694.R.string.listening_to, text);
    }

    private SharedPreferences getPrefs() {
        // Preferences are shared by name across activities and opened with MODE_PRIVATE (0). They
        // hold the shuffle and repeat modes, while scroll state goes to the per-activity
        // getPreferences file.
        return getSharedPreferences("com.ixlerel.dev15933.app111694.AudioActivity", 0);
    }

    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton imageButton = (ImageButton) findViewById(com.ixlerel.dev15933.app111694.R.id.indicator_shuffle);
        if (imageButton != null) {
            switch (shuffleMode) {
                // SHUFFLE only tints the existing drawable with the accent colour. Other modes
                // reset the drawable and use the secondary colour.
                case SHUFFLE:
                    imageButton.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SEQUENTIAL:
                    imageButton.setImageDrawable(getResources().getDrawable(com.ixlerel.dev15933.app111694.R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    imageButton.setImageDrawable(getResources().getDrawable(com.ixlerel.dev15933.app111694.R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView imageView = (ImageView) findViewById(com.ixlerel.dev15933.app111694.R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(com.ixlerel.dev15933.app111694.R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(com.ixlerel.dev15933.app111694.R.drawable.ic_repeat_one_black_24dp));
                    imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(com.ixlerel.dev15933.app111694.R.drawable.ic_repeat_black_24dp));
                    // Two colour filters are applied in a row, and the later SRC_IN accent filter
                    // is the one that stays in effect.
                    imageView.setColorFilter(ThemeUtils.resolveColorAttr(this, com.ixlerel.dev15933.app111694.R.attr.colorPrimary));
                    imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(com.ixlerel.dev15933.app111694.R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    private Playlist.ShuffleMode getShuffleMode() {
        // The preference read yields SEQUENTIAL when nothing is stored, so the playlist and
        // service fallbacks apply only when no preferences object is returned.
        Playlist.ShuffleMode readSavedShuffleMode = readSavedShuffleMode();
        if (readSavedShuffleMode == null) {
            Playlist playlist = this.currentPlaylist;
            if (playlist != null) {
                return playlist.shuffleMode;
            }
            AudioService audioService = this.audioService;
            if (audioService != null) {
                return audioService.getShuffleMode();
            }
            return Playlist.ShuffleMode.SEQUENTIAL;
        }
        return readSavedShuffleMode;
    }

    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode readSavedRepeatMode = readSavedRepeatMode();
        if (readSavedRepeatMode == null) {
            Playlist playlist = this.currentPlaylist;
            if (playlist != null) {
                return playlist.repeatMode;
            }
            AudioService audioService = this.audioService;
            if (audioService != null) {
                return audioService.getRepeatMode();
            }
            return Playlist.RepeatMode.OFF;
        }
        return readSavedRepeatMode;
    }

    private Playlist.ShuffleMode readSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        // valueOf throws IllegalArgumentException if the stored name matches no ShuffleMode
        // constant.
        return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    private Playlist.RepeatMode readSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String str) {
        if (this.currentPlaylist != null) {
            // Switching to SHUFFLE reshuffles the local playlist each time, even if it was already
            // shuffled.
            this.currentPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                this.currentPlaylist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            // The service's playlist first tries to adopt the local shuffle order, so both lists
            // agree. It shuffles on its own only when adoption fails or there is no local
            // playlist.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE
                    && (this.currentPlaylist != null ? !servicePlaylist.adoptShuffleOrder(this.currentPlaylist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so the new mode is stored before any later read in
                // this class.
                edit.commit();
            }
        }
        if (str != null && str.length() > 0) {
            showToast(str);
        }
    }

    private void setRepeatMode(Playlist.RepeatMode repeatMode, String str) {
        // The service and the local playlist both get the new repeat mode, then the icon and
        // preference are updated. The toast appears only for a non-empty message.
        AudioService audioService = this.audioService;
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        Playlist playlist = this.currentPlaylist;
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (str != null && str.length() > 0) {
            showToast(str);
        }
    }

    private void showToast(String str) {
        if (str != null && str.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            Toast toast = this.toast;
            if (toast != null) {
                toast.setText(str);
                this.toast.show();
            }
        }
    }

    private void restoreListScroll() {
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            // Scrolls to the saved first-visible row, or to 0 when none was saved.
            int i = preferences.getInt("listIndex", 0);
            LinearLayoutManager linearLayoutManager = this.layoutManager;
            if (linearLayoutManager != null) {
                linearLayoutManager.scrollToPosition(i);
            }
        }
    }

    private void saveListScroll() {
        LinearLayoutManager linearLayoutManager = this.layoutManager;
        if (linearLayoutManager != null) {
            // -1 means no row is fully visible, which is stored as 0. The playlist's playback
            // state and current index are saved next to the scroll position.
            int findFirstCompletelyVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (findFirstCompletelyVisibleItemPosition == -1) {
                findFirstCompletelyVisibleItemPosition = 0;
            }
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                SharedPreferences.Editor edit = preferences.edit();
                if (edit != null) {
                    edit.putInt("listIndex", findFirstCompletelyVisibleItemPosition);
                    if (this.currentPlaylist != null) {
                        edit.putString("playerState", this.currentPlaylist.playbackState.name());
                        edit.putInt("currentTrack", this.currentPlaylist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    private void startRefreshAnimation() {
        boolean z;
        MenuItem menuItem = this.refreshItem;
        // Without a menu item the request is remembered instead, and onCreateOptionsMenu starts
        // the animation later.
        if (menuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(menuItem);
            z = false;
        } else {
            z = true;
        }
        this.startProgressWhenReady = z;
    }

    private void stopRefreshAnimation() {
        MenuItem menuItem = this.refreshItem;
        if (menuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(menuItem);
        }
        this.startProgressWhenReady = false;
    }

    private boolean isCurrentPlaylistActive() {
        // True only when a service is bound, this screen has a playlist, and the service's
        // playlist comes from the same source. Service commands and broadcasts depend on this
        // check.
        return this.audioService != null && this.currentPlaylist != null && this.currentPlaylist.isSameSource(this.audioService.getPlaylist());
    }

    // Checks that the cache file for the given entry is still on disk.
    private boolean hasCachedFile(String str) {
        return this.cacheService != null && str != null && str.length() > 0
                && new File(this.cacheService.getCacheFilePath(str)).exists();
    }

    // Hands the freshly loaded playlist to the service, keeping the service's current track where possible.
    private void syncServicePlaylist(Playlist playlist) {
        // The service's playlist is replaced only when it matches currentPlaylist or comes from
        // the same source as the new one. A different source returns early and leaves the service
        // alone. A service with no playlist simply receives the new one.
        if (this.audioService != null && playlist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.matches((Object) this.currentPlaylist)) {
                    if (!servicePlaylist.isSameSource(playlist)) {
                        return;
                    }
                    // Keeps the service's index if its item is still the track the service is on.
                    // Otherwise the new list is searched for that item, and then for its uri. If
                    // none is found (-1), the new playlist's own index stays.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = playlist.indexOf(currentItem);
                            if (index == -1) {
                                index = playlist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state so rows in the new playlist show the live
                // state.
                playlist.playbackState = this.audioService.getPlaybackState();
            }
            this.audioService.setPlaylist(playlist);
            this.audioService.playlistOffset = 0;
        }
    }

    private void refreshPlaybackUi() {
        this.seekBar = (SeekBar) findViewById(com.ixlerel.dev15933.app111694.R.id.seekbar);
        if (this.seekBar != null) {
            // The seek bar is live only when the service plays this playlist. Durations and
            // positions of -1 show "0:00", and the once-a-second updater starts only while
            // playing.
            if (this.audioService != null && isCurrentPlaylistActive()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.isTrackLoaded()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is overwritten only when the view was reset or the status is empty
                    // or no_track. Custom text already shown is kept.
                    if (this.trackTitleView == null || this.statusText == null || this.statusText.equals(getString(com.ixlerel.dev15933.app111694.R.string.no_track))) {
                        setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    int position = this.audioService.getCurrentPosition();
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormat.format(position));
                    } else {
                        this.seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = this.audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormat.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                        // Only user drags seek, and only on the active playlist. The time label
                        // follows the thumb either way.
                        if (z && audioService != null) {
                            if (isCurrentPlaylistActive()) {
                                audioService.seekTo(i);
                            }
                            setCurrentTimeText(TimeFormat.format(i));
                        }
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                setPlayPauseVisible(this.audioService.isPlaying());
                return;
            }
            // Inactive case: controls reset to idle, title no_track, blinking stopped and label
            // shown, list redrawn.
            this.seekBar.setEnabled(false);
            this.seekBar.setProgress(0);
            setPlayPauseVisible(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(com.ixlerel.dev15933.app111694.R.string.no_track));
            stopBlink();
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(com.ixlerel.dev15933.app111694.R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    private void setCurrentTimeText(String str) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(com.ixlerel.dev15933.app111694.R.id.time_current);
        }
        TextView textView = this.currentTimeView;
        if (textView != null) {
            textView.setText(str);
        }
    }

    private void setTotalTimeText(String str) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) findViewById(com.ixlerel.dev15933.app111694.R.id.time_total);
        }
        TextView textView = this.totalTimeView;
        if (textView != null) {
            textView.setText(str);
        }
    }

    private void setTrackTitle(String str) {
        // statusText is updated even when the view cannot be found, so the title can still be
        // saved and restored.
        this.statusText = str;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(com.ixlerel.dev15933.app111694.R.id.track_title);
        }
        TextView textView = this.trackTitleView;
        if (textView != null) {
            textView.setText(str);
        }
    }

    private void setPlayPauseVisible(boolean z) {
        // Pause shows only when the state is playing and the service plays this playlist. In every
        // other case play shows.
        boolean z2 = false;
        if (z && isCurrentPlaylistActive()) {
            z2 = true;
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(com.ixlerel.dev15933.app111694.R.id.play);
        }
        ImageButton imageButton = this.playButton;
        if (imageButton != null) {
            if (z2) {
                imageButton.setVisibility(View.GONE);
            } else {
                imageButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(com.ixlerel.dev15933.app111694.R.id.pause);
        }
        ImageButton imageButton2 = this.pauseButton;
        if (imageButton2 != null) {
            if (z2) {
                imageButton2.setVisibility(View.VISIBLE);
            } else {
                imageButton2.setVisibility(View.GONE);
            }
        }
    }

    private void startBlink() {
        if (this.blinkHelper != null) {
            this.blinkHelper.start();
        }
    }

    private void stopBlink() {
        Blinker blinker = this.blinkHelper;
        // Stopping also forces the label visible, so a blink interrupted while the label was
        // hidden does not leave it hidden.
        if (blinker != null && this.currentTimeView != null) {
            blinker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return to the screen, an expandable playlist is refreshed according to the manager's
        // status: EXPANDED expands again, and SAVED reloads with the 24 h maximum age. Other
        // statuses change nothing.
        if (this.playlistExpandable) {
            AdHelper.reset();
            PlaylistStatus status = Audioplayer_1584603850_0afc9dd83f_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        // Binds with the START action, setting bindRequested first so a second onStart before the
        // connection does not bind again.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev15933.app111694.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
            bindService(intent, this.audioConnection, 1);
        }
        // Each receiver is created and registered only when its field is null. onStop unregisters
        // it and clears the field, so every start registers exactly once.
        if (this.audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev15933.app111694.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev15933.app111694.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev15933.app111694.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev15933.app111694.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev15933.app111694.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter intentFilter3 = new IntentFilter("com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_SET");
            intentFilter3.addAction("com.ixlerel.dev15933.app111694.SetRingtoneService.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, intentFilter3);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter intentFilter4 = new IntentFilter("com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter4.addAction("com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter4.addAction("com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter4.addAction("com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter4.addAction("com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager.broadcast.ERROR");
            intentFilter4.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, intentFilter4);
            }
        }
        // Shows the idle state until the service connection arrives and refreshes again.
        refreshPlaybackUi();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving here keeps the list position for restoreListScroll when the activity comes back.
        saveListScroll();
        this.retainingInstance = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves an expandable playlist unless the manager is already saving or expanding it.
        if (this.playlistExpandable && !Audioplayer_1584603850_0afc9dd83f_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }
        // Unbinding also covers a bind that is still pending. Both flags are reset so the next
        // onStart binds again.
        if (this.serviceBound || this.bindRequested) {
            unbindService(this.audioConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Cached views are dropped, so the next lookups find the current views after the screen
        // restarts.
        this.trackTitleView = null;
        this.seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        AudioItem audioItem = this.pendingTrackItem;
        // The pending lookup item is stored only when present. onCreate treats a non-null value as
        // "restart the lookup".
        if (audioItem != null) {
            bundle.putParcelable("GettingTrackInfo", audioItem);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The dialog's scroll offset is captured only while it is showing. Otherwise the last
        // known value is saved.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(com.ixlerel.dev15933.app111694.R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    // Brings the cache entries of the playlist in line with the files on disk and the player state.
    final class CacheSyncTask extends AsyncTask {
        /**
         * activity is read without a null check, so it has to be assigned before execute.
         */
        Audioplayer_1584603850_0afc9dd83f activity;

        @Override
        protected final Object doInBackground(Object[] objArr) {
            Playlist playlist = this.activity.currentPlaylist;
            boolean z = false;
            // For each track known to the cache, the entry is made to match the disk. A cached
            // flag without a file, or with caching disabled, is cleared. A DOWNLOADED entry is
            // flagged if its file exists, and reset to NONE otherwise. The method returns whether
            // anything changed, and the check runs again each iteration so cancellation stops the
            // loop early.
            if (playlist != null && this.activity.cacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (this.activity.audioService != null) {
                    boolean active = this.activity.currentPlaylist.isSameSource(this.activity.audioService.getPlaylist());
                    // When the service plays another playlist, tracks are compared with
                    // AudioItem.empty() instead of the service's item, and no track is marked
                    // current.
                    AudioItem currentItem = active ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = this.activity.currentPlaylist.size();
                    z = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = this.activity.currentPlaylist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            boolean isCurrent = track.isSameTrack(currentItem);
                            if (this.activity.cacheService.hasItem(uri)) {
                                CacheItem cacheItem = this.activity.cacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    if (!(cacheEnabled && this.activity.hasCachedFile(cacheItem.filePath))) {
                                        this.activity.cacheService.setItemFlag(uri, false);
                                        z = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && this.activity.hasCachedFile(cacheItem.filePath)) {
                                        this.activity.cacheService.setItemFlag(uri, true);
                                    } else {
                                        this.activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    z = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued entries start downloading when auto-download is on.
                                // PLAYING or STREAMING left on any track that is not the active
                                // current one becomes STOPPED.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (track.isDownloadable() && !track.trackType.isLiveStream()) {
                                        this.activity.cacheService.startDownload(track.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!active || !isCurrent)) {
                                    this.activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    z = true;
                                }
                            }
                            // The active current track mirrors the service: STREAMING or PLAYING
                            // while playing, PAUSED when paused. Any other state continues without
                            // a change.
                            if (active && isCurrent) {
                                AudioCacheService service;
                                CacheItem.CacheState newState;
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        service = this.activity.cacheService;
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        service = this.activity.cacheService;
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!this.activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    service = this.activity.cacheService;
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                service.setItemStatus(uri, newState);
                                z = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the disk-consistency pass runs. Entries that already
                    // match continue without setting the change flag.
                    int count = this.activity.currentPlaylist.size();
                    z = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = this.activity.currentPlaylist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            if (this.activity.cacheService.hasItem(uri)) {
                                CacheItem cacheItem = this.activity.cacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    if (cacheEnabled && this.activity.hasCachedFile(cacheItem.filePath)) {
                                        continue;
                                    }
                                    this.activity.cacheService.setItemFlag(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && this.activity.hasCachedFile(cacheItem.filePath)) {
                                        this.activity.cacheService.setItemFlag(uri, true);
                                    } else {
                                        this.activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                z = true;
                            }
                        }
                    }
                }
            } else if (this.activity.currentPlaylist != null) {
                AudioCacheService service = this.activity.cacheService;
            }
            return z;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object obj) {
            Boolean changed = (Boolean) obj;
            // The list is redrawn only when the pass was not cancelled and reported a change.
            if (!isCancelled() && changed && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts from SetRingtoneService.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev15933.app111694.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Applies PlaylistManager results. LOADED and EXPANDED adopt the manager's playlist with this
     * screen's modes, sync it with the service and redraw. NOT_LOADED starts an expansion. An
     * ERROR carrying ERROR_EXPANDING stops the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean restoreServicePlaylist = true;
            if ("com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // && binds tighter than ||, so the playlist is not pushed to the service when
                // there is no service or its playlist comes from another source. This runs against
                // the old currentPlaylist, before it is replaced. A true flag implies a non-null
                // service.
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameSource(currentPlaylist)) {
                    restoreServicePlaylist = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist playlist = Audioplayer_1584603850_0afc9dd83f_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    currentPlaylist = playlist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    syncServicePlaylist(currentPlaylist);
                    refreshPlaylistView();
                    updateModeIndicators();
                    // A loaded playlist is saved again at once. The expanded branch skips this
                    // because the expand request already asked the manager to save.
                    savePlaylist();
                    if (restoreServicePlaylist) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.playlistOffset = 0;
                    }
                    refreshPlaybackUi();
                    // Blinking resumes if the service is paused on this playlist, matching what
                    // onServiceConnected does.
                    if (audioService != null && isCurrentPlaylistActive() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        startBlink();
                    }
                }
                return;
            }
            if ("com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
                return;
            }
            if ("com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameSource(currentPlaylist)) {
                    restoreServicePlaylist = false;
                }
                Playlist.RepeatMode repeatMode2 = getRepeatMode();
                Playlist.ShuffleMode shuffleMode2 = getShuffleMode();
                Playlist playlist2 = Audioplayer_1584603850_0afc9dd83f_PlaylistManager.getCurrentPlaylist();
                if (playlist2 != null) {
                    currentPlaylist = playlist2;
                    currentPlaylist.repeatMode = repeatMode2;
                    currentPlaylist.shuffleMode = shuffleMode2;
                    syncServicePlaylist(currentPlaylist);
                    refreshPlaylistView();
                    updateModeIndicators();
                    if (restoreServicePlaylist) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.playlistOffset = 0;
                    }
                }
                // Expansion finishes the refresh animation whether or not a playlist was
                // delivered.
                stopRefreshAnimation();
                return;
            }
            if (!"com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev15933.app111694.Audioplayer_1584603850_0afc9dd83f.PlaylistManager.broadcast.ERROR".equals(action)) {
                String stringExtra = intent.getStringExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.STATUS");
                if (stringExtra != null) {
                    switch (PlaylistStatus.valueOf(stringExtra)) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Every AudioService broadcast is ignored unless the service is playing this screen's
     * playlist, so a different playlist's events cannot alter these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistActive()) {
                return;
            }
            if ("com.ixlerel.dev15933.app111694.broadcast.STATE_CHANGED".equals(action)) {
                String stringExtra = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or unknown. Preparing shows the new
                // title and the pause button, Stopped resets and blanks the title, Playing
                // refreshes everything, and Paused starts blinking. The list is redrawn after
                // every state change.
                switch (AudioService.PlaybackState.valueOf(stringExtra)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayPauseVisible(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        resetSeekBar();
                        setPlayPauseVisible(false);
                        stopBlink();
                        if (statusText != null && !statusText.equals(getString(com.ixlerel.dev15933.app111694.R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        refreshPlaybackUi();
                        setPlayPauseVisible(true);
                        stopBlink();
                        break;
                    case Paused:
                        setPlayPauseVisible(false);
                        startBlink();
                        break;
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.ixlerel.dev15933.app111694.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int intExtra = intent.getIntExtra("com.ixlerel.dev15933.app111694.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(intExtra);
                    setCurrentTimeText(TimeFormat.format(intExtra));
                }
                return;
            }
            if ("com.ixlerel.dev15933.app111694.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String stringExtra2 = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.NOW_PLAYING_TEXT");
                // An empty text becomes no_track. While the service is stopped and a real title is
                // showing, incoming text is replaced by "", which clears the title.
                if (stringExtra2 != null && stringExtra2.length() != 0) {
                    if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(com.ixlerel.dev15933.app111694.R.string.no_track))) {
                        stringExtra2 = "";
                    }
                } else {
                    stringExtra2 = getString(com.ixlerel.dev15933.app111694.R.string.no_track);
                }
                setTrackTitle(stringExtra2);
                return;
            }
            // TRACK_CHANGED changes nothing here. An ERROR shows its message in the title line
            // when one is present.
            if (!"com.ixlerel.dev15933.app111694.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev15933.app111694.broadcast.ERROR".equals(action)) {
                String stringExtra3 = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.ERROR_MESSAGE");
                if (stringExtra3 != null) {
                    setTrackTitle(stringExtra3);
                }
            }
        }
    }
}
