/*
 * Runs an audio playlist screen. It shows a playlist in a RecyclerView, controls playback by
 * binding to AudioService and sending it action intents, and hands downloads and cache bookkeeping
 * to AudioCacheService. Results come back through three local broadcast receivers that are
 * registered in onStart and unregistered in onStop: playback state and position, ringtone results,
 * and playlist load, expand and error results from the playlist manager service. The activity's
 * playlist field and the service's playlist are kept in step through matches checks,
 * syncServicePlaylist and repeated setPlaylist calls. Shuffle and repeat modes are persisted in
 * shared preferences. Setting a ringtone, notification or alarm sound first passes a
 * write-settings check and then a storage permission check before SetRingtoneService is started.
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

public class Audioplayer_1613974475_3154e7dc49 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextListener {
    /**
     * Context menu group ids. onContextItemSelected switches on the group id, while each menu
     * item's own id carries the playlist position it was created for.
     */
    private static final int CONTEXT_MENU_GROUP_SET_RINGTONE = 1;
    private static final int CONTEXT_MENU_GROUP_SET_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_GROUP_SET_ALARM = 3;
    private static final int CONTEXT_MENU_GROUP_SHARE_TRACK = 4;
    private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_GROUP_DOWNLOAD_TRACK = 12;
    private static final int CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_GROUP_PLAY_TRACK = 14;
    private static final int CONTEXT_MENU_GROUP_START_TRACK = 15;
    private static final int CONTEXT_MENU_GROUP_PAUSE_TRACK = 16;
    private static final int CONTEXT_MENU_GROUP_STOP_TRACK = 17;
    private static final int CONTEXT_MENU_GROUP_RESTART_TRACK = 18;
    private static final int CONTEXT_MENU_GROUP_DISCARD_DOWNLOAD = 19;

    /**
     * Intent extra keys shared with the services. The track index extra tells AudioService which
     * playlist entry to play, and the from-URI extra names the remote file for AudioCacheService.
     */
    private static final String EXTRA_TRACK_INDEX = "com.ixlerel.dev15933.app111694.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE";
    private static final String EXTRA_FROM_URI = "com.ixlerel.dev15933.app111694.extra.FROM_URI";
    private static final String CACHE_DOWNLOAD_ACTION = "com.ixlerel.dev15933.app111694.AudioCache.action.DOWNLOAD";
    private static final String CACHE_FILE_NAME = "audio_cache.dat";
    private static final String PLAYLIST_FILE_NAME = "Audioplayer_1613974475_3154e7dc49_playlist.json";
    private static final String PLAYLIST_NAME = "Audioplayer_1613974475_3154e7dc49/playlist_1";
    private static final String PLAYLIST_EXTRA_FILENAME = "com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME";

    /**
     * Broadcast actions sent by the audio service. onStart registers AudioServiceReceiver for
     * exactly these five actions.
     */
    private static final String STATE_CHANGED_ACTION = "com.ixlerel.dev15933.app111694.broadcast.STATE_CHANGED";
    private static final String NOW_PLAYING_TEXT_CHANGED_ACTION = "com.ixlerel.dev15933.app111694.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String POSITION_CHANGED_ACTION = "com.ixlerel.dev15933.app111694.broadcast.POSITION_CHANGED";
    private static final String TRACK_CHANGED_ACTION = "com.ixlerel.dev15933.app111694.broadcast.TRACK_CHANGED";
    private static final String AUDIO_ERROR_ACTION = "com.ixlerel.dev15933.app111694.broadcast.ERROR";

    /**
     * Result actions from SetRingtoneService, received by SetRingtoneReceiver.
     */
    private static final String RINGTONE_SET_ACTION = "com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_SET";
    private static final String RINGTONE_ERROR_ACTION = "com.ixlerel.dev15933.app111694.SetRingtoneService.ERROR";

    /**
     * Result actions from the playlist manager service, handled by PlaylistManagerReceiver. A
     * NOT_LOADED result leads to an expand request, and ERROR carries a PlaylistStatus name.
     */
    private static final String PLAYLIST_LOADED_ACTION = "com.ixlerel.dev15933.app111694.Audioplayer_1613974475_3154e7dc49.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED_ACTION = "com.ixlerel.dev15933.app111694.Audioplayer_1613974475_3154e7dc49.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_SAVED_ACTION = "com.ixlerel.dev15933.app111694.Audioplayer_1613974475_3154e7dc49.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_EXPANDED_ACTION = "com.ixlerel.dev15933.app111694.Audioplayer_1613974475_3154e7dc49.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_ERROR_ACTION = "com.ixlerel.dev15933.app111694.Audioplayer_1613974475_3154e7dc49.PlaylistManager.broadcast.ERROR";

    /**
     * A value of -1 means the fallback app-name resource has not been resolved yet. onCreate
     * resolves it once, and the share paths use it when no track text can be built.
     */
    int fallbackNameResId = -1;

    private static boolean initialState = true;
    /**
     * Shared by every instance of this screen. isParentReachable asks it whether the parent
     * activity can be reached under the "material" key.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    private int toolbarColor;
    private String statusText;
    /**
     * These request codes also serve as the audioEvent passed to handleStoragePermission and as
     * the requestCode of requestPermissions, so onRequestPermissionsResult can map a result
     * straight back to a ringtone type. 50 is kept apart for the write-settings screen's activity
     * result.
     */
    private static final int REQUEST_PERMISSION_SET_RINGTONE = 1;
    private static final int REQUEST_PERMISSION_SET_NOTIFICATION = 2;
    private static final int REQUEST_PERMISSION_SET_ALARM = 3;
    private static final int REQUEST_PERMISSION_WRITE_SETTINGS = 50;
    /**
     * The pending request and track index survive the trip to the system settings screen or the
     * permission dialog. -1 means nothing is pending. Each result or cancel path resets both
     * fields to -1.
     */
    private int pendingPermissionCode = -1;
    private int pendingTrackIndex = -1;

    /**
     * Ids for the managed-dialog API. DIALOG_GETTING_TRACK_INFO shows a spinner while a task
     * fetches metadata; showTrackInfo then removes it and shows DIALOG_TRACK_INFO.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * 86,400,000 ms is 24 hours (24 × 60 × 60 × 1000). It is passed as the maximum age of the
     * saved playlist file when loading.
     */
    private static final long PLAYLIST_AUTO_REFRESH_MILLISECS = 86400000L;

    /**
     * Replaced from PodcastPreferences in each onStart.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    private Playlist playlist;
    private Toast toast = null;
    /**
     * Both colors are overwritten by applyThemeColors, first in onCreate and again when the
     * toolbar swatch is ready.
     */
    private int iconColor = 0xDFFFFFFF; // color is set at runtime
    private int indicatorColor = 0xDFFFFFFF; // color is set at runtime
    /**
     * serviceBound becomes true in onServiceConnected. serviceBinding is true from the bindService
     * call onward. onStart checks both so it does not bind twice, and onStop unbinds if either is
     * set.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private AudioService audioService;
    private AudioCacheService cacheService;
    /**
     * Set only by cacheConnection. Most cache actions fall back to sending an intent to
     * AudioCacheService when cacheService is null.
     */
    private boolean cacheServiceBound;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareAction = true;
    /**
     * Which visibility the blinker applies on its next tick. It flips after every tick.
     */
    private boolean titleBlinkVisible = false;

    /**
     * Created during construction on the activity's thread. Task callbacks post dialog work
     * through it so that dialog calls run on that thread.
     */
    private final Handler handler = new Handler();

    // toggles the current time view on each tick
    private Blinker titleBlinker = new Blinker(new Runnable() {
        @Override
        public void run() {
            // The blinker can tick before setCurrentTimeText or the progress code has looked up
            // the time view, so a null view is skipped and the visibility flag is left unchanged.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });

    /**
     * Rotation of the default display at creation time, or -1 if no display was returned.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, or -1 for none. It is
     * consumed by whichever of onServiceConnected or refreshPlaylistView first has both a playlist
     * and a service, and is then reset to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Redraws the seek bar and elapsed time once a second. It reschedules itself only while the
     * service reports playing, so a pause or stop ends the loop until refreshPlaybackUi posts it
     * again.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (audioService == null) return;
            if (seekBar != null) {
                final int seekPos = audioService.getPosition();
                // The service reports -1 when it has no position. In that case the text shows
                // "0:00" instead of a formatted time.
                if (seekPos != -1) {
                    seekBar.setProgress(seekPos);
                    setCurrentTimeText(TimeFormat.format(seekPos));

                } else {
                    seekBar.setProgress(seekPos);
                    setCurrentTimeText("0:00");
                }
                // postDelayed on the seek bar runs the next tick on the UI thread. The tick is
                // skipped if the seek bar field is null, for example after onStop.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Called on the main thread once AudioService is bound. It syncs the UI, reconciles the two
     * playlists and runs any pending autoplay.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The service's binder is a ServiceBinder that holds a reference to the service. That
            // reference can yield null, which is why later steps check audioService again.
            final ServiceBinder binder = (ServiceBinder)service;
            audioService = (AudioService)binder.serviceRef.get();
            serviceBound = true;
            // Redraws the seek bar, times, title and buttons from whatever the service is already
            // doing before any playlist is handed over.
            refreshPlaybackUi();

            if (audioService != null && isPlayingCurrentPlaylist()) {
                final AudioService.PlaybackState state = audioService.getState();
                // If this playlist's track is paused, any blinking left running is stopped so the
                // elapsed time stays steady.
                if (state == AudioService.PlaybackState.Paused) {
                    if (titleBlinker != null) titleBlinker.stop();
                }
            }

            if (playlist != null && audioService != null) {
                final Playlist currentPlaylist = audioService.getPlaylist();
                // With no or an empty service playlist, the service receives this screen's list
                // without autoplay. If the service already holds an equivalent list, the activity
                // adopts the service's object so both share one instance, and the adapter is
                // repointed. Any other list leaves the service playing it untouched.
                if (currentPlaylist == null || currentPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    // playlistIndex is reset to 0 after every setPlaylist call in this class.
                    audioService.playlistIndex = 0;
                    audioService.setAutoPlay(false);
                } else if (playlist.matches(currentPlaylist)) {
                    // take over the service's playlist
                    playlist = currentPlaylist;
                    audioService.playlistIndex = 0;
                    audioService.setAutoPlay(false);
                    final PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                    if (adapter != null) adapter.setPlaylist(currentPlaylist);
                }

                // An explicit track from the intent wins over autoPlayOnLoad. Both are cleared
                // afterward so a later reconnect does not start playback again.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayOnLoad = false;
                } else if (autoPlayOnLoad) {
                    // play from the beginning of the playlist
                    playTrackAt(0);
                    autoPlayOnLoad = false;
                }
            }

            // The indicators are redrawn after connecting because getShuffleMode and getRepeatMode
            // can fall back on the service when no preferences object is available.
            final Playlist.ShuffleMode shuffleMode = getShuffleMode();
            updateShuffleIndicator(shuffleMode);

            final Playlist.RepeatMode repeatMode = getRepeatMode();
            updateRepeatIndicator(repeatMode);
        }

        // Only clears the flag. audioService keeps its last reference until onDestroy.
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Points the cache service at the shared cache file, then merges entries from an older
            // file name specific to this screen into it.
            final ServiceBinder binder = (ServiceBinder)service;
            cacheService = (AudioCacheService)binder.serviceRef.get();
            cacheServiceBound = true;

            cacheService.setCurrentFile(CACHE_FILE_NAME);
            final String oldCacheFileName = "Audioplayer_1613974475_3154e7dc49_cache.dat";
            cacheService.mergeCacheFile(oldCacheFileName);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            // A pending metadata load is dropped when the cache service goes away.
            pendingLoadTask = null;
        }
    };

    private MetadataCache pendingLoadTask;

    /**
     * Inflated in onCreateDialog. The track-info strings and scroll offset below are what
     * onPrepareDialog shows, and they are saved in and restored from the instance bundle so the
     * dialog can reappear after recreation.
     */
    private View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. If it is non-null when the state is restored, the
     * dialog is treated as still pending. It is cleared when the fetch ends or is cancelled.
     */
    AudioItem trackInfoItem;
    InfoTask trackInfoTask;
    boolean showingTrackInfo;
    /**
     * URI of the last stream whose live lookup returned no result. hasNewHtml compares against it
     * so the same stream is not queried again. It is saved under "LastBad7Html".
     */
    volatile String lastBadHtml;

    /**
     * True when Playlist.isBundled reports bundled tracks. The playlist then goes through the
     * playlist manager service, which enables the refresh action, saving on stop and reloading on
     * restart.
     */
    private boolean playlistExpandable;
    /**
     * autoPlayOnLoad asks refreshPlaylistView or onServiceConnected to play from track 0.
     * startProgressWhenReady records a spinner request made before the refresh menu item existed.
     */
    private boolean autoPlayOnLoad;
    private boolean retainingInstance;
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. refreshMenuItem is null whenever
     * the item was removed.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;

    /**
     * View references are looked up lazily and cached. onStop clears titleView and seekBar so they
     * are looked up again, and playTrackAt also clears titleView.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    /**
     * Many UI updates are gated on this check, so playback of another screen's playlist is never
     * shown here. It is false when the service, the playlist or a matching service playlist is
     * missing.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Shows exactly one of the two buttons. "Playing" requires both the argument and this screen's
     * playlist being the one in the service, so true for another list still shows play.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        final boolean playing = isPlaying && isPlayingCurrentPlaylist();
        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Moves the playlist cursor even if nothing can be played. It starts playback only when the
     * adapter has an item at the index and the service exists. The service receives this playlist,
     * then a play intent with the index.
     */
    private void playTrackAt(int index) {
        if (playlist != null) playlist.setCurrentIndex(index);
        final PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        final AudioItem item = adapter != null ? (AudioItem)adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playlistIndex = 0;
            audioService.setAutoPlay(false);
            // startService runs before any bind so the service keeps playing on its own when the
            // activity unbinds in onStop.
            final Intent intent = new Intent(audioService.getPlayAction(), null, Audioplayer_1613974475_3154e7dc49.this, audioService.getClass());
            intent.putExtra(EXTRA_TRACK_INDEX, index);
            startService(intent);
            titleView = null;
            // When not yet bound, the bind leads to onServiceConnected, which refreshes the UI.
            // When already bound, the UI is refreshed directly.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                // already bound, update the ui directly
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Builds "audio_event" by lowercasing "Audio" and appending "_event". User actions call it
     * together with getActivityTitleForAnalytics.
     */
    private static String getAudioEventName() {
        final String activity = "Audio";
        return activity.toLowerCase() + "_event";
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) return;
        playTrackAt(position);
        getAudioEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Each item's id is set to the position, so onContextItemSelected can read the track back.
        // No menu is built for positions outside the playlist.
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }
        final AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone choice needs a phone radio (see hasTelephony). Notification, alarm and
        // share each depend only on their show flag.
        if (showRingtoneOption && hasTelephony()) {
            menu.add(CONTEXT_MENU_GROUP_SET_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (showNotificationOption) {
            menu.add(CONTEXT_MENU_GROUP_SET_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (showAlarmOption) {
            menu.add(CONTEXT_MENU_GROUP_SET_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (showShareOption) {
            menu.add(CONTEXT_MENU_GROUP_SHARE_TRACK, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1613974475_3154e7dc49_activity_title);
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
    public String[] getParentClassNamesArray() {
        final String[] parentClassNames = this.getResources().getStringArray(R.array.activity_000_classes);
        return parentClassNames;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Asks the shared checker whether a parent activity can be reached under the "material"
        // key.
        return parentChecker.check(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the write-settings result is handled here. A denial clears the pending request. A
        // grant continues with the storage permission step for the stored track. super is called
        // in every case.
        switch (requestCode) {
            case REQUEST_PERMISSION_WRITE_SETTINGS: {
                if (!canWriteSettings()) { // permission was denied
                    pendingPermissionCode = -1;
                    pendingTrackIndex = -1;
                } else if (pendingPermissionCode != -1 && pendingTrackIndex != -1) {
                    // permission is granted, handle the pending ring/notif/alarm request
                    handleStoragePermission(pendingPermissionCode, pendingTrackIndex);
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id. Each playback branch that talks to the service needs
        // audioService to be non-null.
        if (view == null) return;
        final int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // Play always gives the service this screen's playlist. It starts at the
                // playlist's current index, or at 0 when there is no playlist.
                audioService.setPlaylist(playlist);
                audioService.playlistIndex = 0;
                final Intent intent = new Intent(audioService.getPlayAction(), null, Audioplayer_1613974475_3154e7dc49.this, audioService.getClass());
                final int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
                intent.putExtra(EXTRA_PLAYER_TYPE, 0);
                startService(intent);
                getAudioEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, Audioplayer_1613974475_3154e7dc49.this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, Audioplayer_1613974475_3154e7dc49.this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            // When the service is playing this list, the service moves to the next or previous
            // track. Otherwise only the local cursor moves and the list is redrawn without
            // starting playback. With no playlist a toast is shown.
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getPrevAction(), null, Audioplayer_1613974475_3154e7dc49.this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(Audioplayer_1613974475_3154e7dc49.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, Audioplayer_1613974475_3154e7dc49.this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.advance(Playlist.PlaylistAdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(Audioplayer_1613974475_3154e7dc49.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the button toggles between
            // the two modes.
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, showing a toast with the new state each
            // time.
            final Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
                case ALL_TRACKS: {
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }
                case OFF: {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                }
                case ONE_TRACK: {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the playlist position set in onCreateItemContextMenu. Items with id -1
        // and unknown groups go to super. Branches either act through the bound cache service or
        // leave an intent that the common tail starts.
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        Intent intent = null;
        switch (item.getGroupId()) {
            case CONTEXT_MENU_GROUP_PAUSE_TRACK: {
                if (audioService == null || playlist == null) break;
                // Pause and stop apply only when the service is playing this list and the position
                // is playable. Otherwise no intent is built, but true is still returned.
                if (!playlist.matches(audioService.getPlaylist()) || !playlist.isPlayableIndex(position)) break;
                audioService.playlistIndex = 0;
                audioService.setAutoPlay(false);
                intent = new Intent(audioService.getPauseAction(), null, Audioplayer_1613974475_3154e7dc49.this, audioService.getClass());
                break;
            }
            case CONTEXT_MENU_GROUP_STOP_TRACK: {
                if (audioService == null || playlist == null) break;
                if (!playlist.matches(audioService.getPlaylist()) || !playlist.isPlayableIndex(position)) break;
                audioService.playlistIndex = 0;
                audioService.setAutoPlay(false);
                intent = new Intent(audioService.getStopAction(), null, Audioplayer_1613974475_3154e7dc49.this, audioService.getClass());
                break;
            }
            case CONTEXT_MENU_GROUP_RESTART_TRACK: {
                if (audioService == null || playlist == null) break;
                boolean updateAdapter = false;
                // A restart seeks to the start only for the track in this list. The cache play
                // count for the URI is reset to 0 whenever the cache service is bound, even if no
                // seek happened, and the list is redrawn to show it.
                if (playlist.matches(audioService.getPlaylist()) && playlist.isPlayableIndex(position)) {
                    audioService.playlistIndex = 0;
                    audioService.setAutoPlay(false);
                    audioService.seekTo(0);
                    if (cacheService != null) {
                        cacheService.setItemCount(playlist.getItemUri(position), 0);
                    }
                    updateAdapter = true;
                } else if (cacheService != null) {
                    cacheService.setItemCount(playlist.getItemUri(position), 0);
                    updateAdapter = true;
                }
                if (updateAdapter) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                break;
            }
            case CONTEXT_MENU_GROUP_START_TRACK:
            case CONTEXT_MENU_GROUP_PLAY_TRACK: {
                playTrackAt(position);
                getAudioEventName();
                getActivityTitleForAnalytics();
                break;
            }
            // Only stores the item and shows the spinner. The fetch itself starts in
            // onPrepareDialog. Returning here skips the common startService tail.
            case CONTEXT_MENU_GROUP_TRACK_INFO: {
                if (playlist != null) {
                    final AudioItem item2 = playlist.getItem(position);
                    if (item2 != null) {
                        trackInfoItem = item2;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                return true;
            }
            case CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY: {
                if (playlist == null) break;
                final AudioItem item2 = playlist.getItem(position);
                if (item2 == null) break;
                // Only remote, non-live items can be downloaded. Local assets and live streams
                // fall through to a plain return true.
                if (!item2.isRemote() || item2.kind.isLive()) break;

                // the cache service starts the track once it is downloaded
                final int notifId = UniqueIds.next();
                final Playlist p = playlist;
                final String title = item2.title;
                final Intent playIntent = new Intent("com.ixlerel.dev15933.app111694.audio.action.PLAY", null, this, AudioService.class);
                playIntent.putExtra(EXTRA_TRACK_INDEX, position);
                playIntent.putExtra(EXTRA_PLAYER_TYPE, 0);
                if (p != null) playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYLIST_ID", p.playlistId);
                playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1613974475_3154e7dc49_PlaylistManager.getActionPrefix());
                if (title != null && !title.isEmpty()) playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TITLE", title);
                final Intent playlistIntent = Audioplayer_1613974475_3154e7dc49_PlaylistManager.buildLoadIntent(this, PLAYLIST_FILE_NAME);
                playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, UniqueIds.next(), playlistIntent, 0));

                final PendingIntent playPendingIntent = PendingIntent.getService(this, notifId, playIntent, 0);
                if (playPendingIntent != null) {
                    // When bound, the download is requested directly. Otherwise the cache service
                    // is started with the download action, autoplay set, and the play
                    // PendingIntent attached.
                    if (cacheService != null) {
                        cacheService.downloadFile(item2.uri, false, true, playPendingIntent);
                    } else {
                        final Intent downloadIntent = new Intent(CACHE_DOWNLOAD_ACTION, null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra(EXTRA_FROM_URI, item2.uri);
                        downloadIntent.putExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY", true);
                        downloadIntent.putExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY_INTENT", playPendingIntent);
                        startService(downloadIntent);
                    }
                    getAudioEventName();
                    getActivityTitleForAnalytics();
                } else {
                    Toast.makeText(Audioplayer_1613974475_3154e7dc49.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case CONTEXT_MENU_GROUP_DOWNLOAD_TRACK: {
                if (playlist == null) break;
                final AudioItem item2 = playlist.getItem(position);
                if (item2 == null) break;
                if (!item2.isRemote() || item2.kind.isLive()) break;
                // Queues the download with no autoplay. Without a bound service, an intent with
                // autoplay false is left for the common tail.
                if (cacheService != null) {
                    cacheService.queueDownload(item2.uri);
                } else {
                    intent = new Intent(CACHE_DOWNLOAD_ACTION, null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra(EXTRA_FROM_URI, item2.uri);
                    intent.putExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY", false);
                }
                break;
            }
            case CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD: {
                // Cancelling needs a bound cache service. There is no intent fallback here.
                if (playlist == null || cacheService == null) break;
                final AudioItem item2 = playlist.getItem(position);
                if (item2 == null) break;
                cacheService.cancelDownload(item2.uri);
                break;
            }
            case CONTEXT_MENU_GROUP_DISCARD_DOWNLOAD: {
                if (playlist == null) break;
                final AudioItem item2 = playlist.getItem(position);
                if (item2 == null) break;
                // Deletes the cached copy directly, or through the cache service's DELETE action
                // when it is not bound.
                if (cacheService != null) {
                    cacheService.deleteFile(item2.uri);
                } else {
                    intent = new Intent("com.ixlerel.dev15933.app111694.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra(EXTRA_FROM_URI, item2.uri);
                }
                break;
            }
            case CONTEXT_MENU_GROUP_SET_ALARM: {
                if (!showAlarmOption) break;
                // On API 23+ writing system settings needs a separate grant. When it is missing,
                // the user is sent to settings and the flow resumes in onActivityResult. When
                // present, the storage permission check comes next.
                if (canWriteSettings()) {
                    handleStoragePermission(REQUEST_PERMISSION_SET_ALARM, position);
                } else {
                    requestWriteSettingsPermission(REQUEST_PERMISSION_SET_ALARM, position);
                }
                break;
            }
            case CONTEXT_MENU_GROUP_SET_NOTIFICATION: {
                if (!showNotificationOption) break;
                if (canWriteSettings()) {
                    handleStoragePermission(REQUEST_PERMISSION_SET_NOTIFICATION, position);
                } else {
                    requestWriteSettingsPermission(REQUEST_PERMISSION_SET_NOTIFICATION, position);
                }
                break;
            }
            case CONTEXT_MENU_GROUP_SET_RINGTONE: {
                if (!showRingtoneOption) break;
                if (canWriteSettings()) {
                    handleStoragePermission(REQUEST_PERMISSION_SET_RINGTONE, position);
                } else {
                    requestWriteSettingsPermission(REQUEST_PERMISSION_SET_RINGTONE, position);
                }
                break;
            }
            case CONTEXT_MENU_GROUP_SHARE_TRACK: {
                if (!showShareOption) break;
                int msg = 0;
                Intent shareIntent = null;
                if (playlist != null) {
                    final AudioItem item2 = playlist.getItem(position);
                    if (item2 != null) {
                        // The share text is title, artist, album, year and possibly URI in the
                        // listening_to format. If the built text is empty, the app name is used
                        // instead.
                        String listeningToPrefix = buildListeningText(item2);
                        if (listeningToPrefix.length() == 0) {
                            listeningToPrefix = getString(R.string.listening_to, AppNameResolver.getAppName(this, fallbackNameResId));
                        }
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, listeningToPrefix);
                    } else {
                        msg = R.string.error_could_not_get_selected_item;
                    }
                } else {
                    msg = R.string.error_no_playlist;
                }
                if (msg != 0) {
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                break;
            }
            default: return super.onContextItemSelected(item);
        }

        // Common tail for the branches that built an intent instead of calling the cache or audio
        // service directly.
        if (intent != null) startService(intent);

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. The broadcast manager must exist before onStart registers receivers.
        // The controls stub is inflated before the buttons are looked up. The recycler and layout
        // manager must exist before the playlist code calls refreshPlaylistView.
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1613974475_3154e7dc49_activity_title);

        final ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated root keeps the id declared in its own layout.
            musicControlsStub.setInflatedId(View.NO_ID);
            final View musicControlsLayout = musicControlsStub.inflate();
            if (musicControlsLayout == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);

        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);

        final ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) prevButton.setOnClickListener(this);

        final ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) nextButton.setOnClickListener(this);

        final ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) shuffleIndicator.setOnClickListener(this);

        final ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatButton != null) repeatButton.setOnClickListener(this);

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Resolved once. A value already set on the field is kept.
        if (fallbackNameResId == -1) fallbackNameResId = AppNameResolver.getAppNameResId(this);

        boolean trackInfoPending = false;

        if (savedInstanceState != null) {
            // trackInfoPending is true when the info dialog was open or a fetch was still in
            // flight. It lowers the playlist's maximum age below to 0.
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored status text is pushed to the title view right away so the title
            // survives rotation.
            if (statusText != null) setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        final Intent intent = getIntent();
        // Autoplay comes from the intent only on a fresh start, so recreation after rotation does
        // not restart playback.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        this.autoPlayOnLoad = false;

        // If the manager is idle, a bundled playlist is loaded asynchronously from its saved file,
        // while a plain one is built synchronously from the resource arrays. If the manager is
        // busy, the screen waits for its broadcast.
        if (!Audioplayer_1613974475_3154e7dc49_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isBundled(this, R.array.Audioplayer_1613974475_3154e7dc49_track_types, R.array.Audioplayer_1613974475_3154e7dc49_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // Normally 86,400,000 ms is passed, and 0 when a track-info dialog is open or
                // pending. The manager service decides what the age means for the saved file.
                long maxAgeMillis = (!showingTrackInfo && !trackInfoPending) ? PLAYLIST_AUTO_REFRESH_MILLISECS : 0L;

                loadPlaylist(maxAgeMillis);
            } else {
                final Playlist.PlaylistExpander pb = new Playlist.PlaylistExpander(this);
                pb.name = PLAYLIST_NAME;
                // Builds the playlist from the four parallel resource arrays: files, titles,
                // descriptions and types. The class name is used as the playlist id.
                final Playlist.PlaylistExpander pb2 = pb.withResources(this, R.array.Audioplayer_1613974475_3154e7dc49_track_files, R.array.Audioplayer_1613974475_3154e7dc49_track_titles, R.array.Audioplayer_1613974475_3154e7dc49_track_descriptions, R.array.Audioplayer_1613974475_3154e7dc49_track_types);
                pb2.sourceType = Playlist.PlaylistSourceType.AUTOMATIC;
                pb2.shuffleMode = getShuffleMode();
                pb2.repeatMode = getRepeatMode();
                pb2.playlistId = getClass().getName();
                playlist = pb2.build();

                refreshPlaylistView();
            }
        } else {
            if (savedInstanceState == null) {
                // Only recomputed on a fresh start, because a restored bundle already supplied
                // both flags.
                needRefreshAction = playlistExpandable = Playlist.isBundled(this, R.array.Audioplayer_1613974475_3154e7dc49_track_types, R.array.Audioplayer_1613974475_3154e7dc49_track_files);
            }
            // While the manager is expanding, the refresh spinner is shown. The expand result
            // arrives later through PlaylistManagerReceiver.
            if (Audioplayer_1613974475_3154e7dc49_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Routes the hardware volume keys to the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdHelper.attach(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) displayRotation = display.getRotation();

        // start with the toolbar theme's accent color
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialogs are created once per id and reused until removeDialog is called, so removing the
        // spinner makes the next showDialog build a fresh one.
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO: {
                trackInfoView = LayoutInflater.from(Audioplayer_1613974475_3154e7dc49.this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlg, int which) {
                                // Both dismissal paths clear showingTrackInfo, so
                                // onSaveInstanceState does not ask for the dialog to be shown
                                // again.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dlg) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }
            case DIALOG_GETTING_TRACK_INFO: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dlg) {
                        // Cancelling the spinner stops the running info task and removes the
                        // dialog. Without a task, for example after an asset open failure, nothing
                        // happens here.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            }
            default: dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share item is pinned to the toolbar when enabled, and removed from the menu
        // otherwise.
        if (showShareAction) {
            final MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only for expandable playlists. A spinner request made before
        // the menu existed is honoured now through startProgressWhenReady.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.attach(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // Cancels any in-flight info task and drops the service reference. The service binding
        // itself is released in onStop.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (titleBlinker != null) titleBlinker.stop();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        final int id = item.getItemId();
        if (id == R.id.refresh) {
            // The scroll position is saved before expanding so the reloaded list can scroll back
            // to it.
            saveListPosition();
            expandPlaylist();
            getAudioEventName();
            getActivityTitleForAnalytics();

            handled = true;
        } else if (id == R.id.shuffle_mode_off) {
            Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
            setShuffleMode(mode, null);
        } else if (id == R.id.shuffle_mode_on) {
            Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
            setShuffleMode(mode, null);
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                Playlist.RepeatMode mode = Playlist.RepeatMode.ALL_TRACKS;
                setRepeatMode(mode, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                setRepeatMode(mode, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                Playlist.RepeatMode mode = Playlist.RepeatMode.ONE_TRACK;
                setRepeatMode(mode, null);
                handled = true;
            }
        } else if (id == R.id.share) {
            String msg = "";
            // Prefers the service's current title unless it equals the no-track placeholder, and
            // appends the item URI when the item shows URIs. Otherwise the playlist's current item
            // is used. Empty text falls back to the app name.
            if (audioService != null && audioService.hasTrack()) {
                final String title = audioService.getCurrentTitle();
                if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                    msg = getString(R.string.listening_to, title);
                }
                final AudioItem currentItem = audioService.getCurrentItem();
                if (currentItem != null) {
                    if (currentItem.showsUri()) {
                        if (msg.length() > 0) msg = msg + " ";
                        msg = msg + currentItem.uri;
                    }
                }
            } else if (playlist != null) {
                final int index = playlist.getCurrentIndex();
                if (index != -1) {
                    msg = buildListeningText(playlist.getCurrentItem());
                }
            }
            if (msg.length() == 0) {
                // no content, use app name instead
                msg = getString(R.string.listening_to, AppNameResolver.getAppName(this, fallbackNameResId));
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, msg);
            startActivity(intent);
            handled = true;
        } else if (id == R.id.goto_current_track) {
            Toast.makeText(Audioplayer_1613974475_3154e7dc49.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, Audioplayer_1613974475_3154e7dc49.this, audioService.getClass()));
            }
            handled = true;
        } else {
            handled = false;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the scroll position and a snapshot of playback state every time the screen leaves
        // the foreground.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO: {
                // Fills the title, artist, album, year, stream and description sections. A section
                // whose text is empty has its heading, rule and text all hidden.
                if (!showingTrackInfo || trackInfoView == null) break;
                TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (tv != null) tv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                View v = trackInfoView.findViewById(R.id.artist_heading);
                View v2 = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (v != null) v.setVisibility(View.VISIBLE);
                    if (v2 != null) v2.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (v != null) v.setVisibility(View.GONE);
                    if (v2 != null) v2.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }
                v = trackInfoView.findViewById(R.id.album_heading);
                v2 = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (v != null) v.setVisibility(View.VISIBLE);
                    if (v2 != null) v2.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (v != null) v.setVisibility(View.GONE);
                    if (v2 != null) v2.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }
                v = trackInfoView.findViewById(R.id.year_heading);
                v2 = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (v != null) v.setVisibility(View.VISIBLE);
                    if (v2 != null) v2.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (v != null) v.setVisibility(View.GONE);
                    if (v2 != null) v2.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }
                v = trackInfoView.findViewById(R.id.shoutcast_heading);
                v2 = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (v != null) v.setVisibility(View.VISIBLE);
                    if (v2 != null) v2.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (v != null) v.setVisibility(View.GONE);
                    if (v2 != null) v2.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }
                v = trackInfoView.findViewById(R.id.description_heading);
                v2 = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (v != null) v.setVisibility(View.VISIBLE);
                    if (v2 != null) v2.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        final ScrollView scrollview = ((ScrollView)trackInfoView.findViewById(R.id.scrollview));
                        if (scrollview != null) {
                            // Posting defers the scroll until the dialog has laid out its text, so
                            // the restored offset applies to the measured content.
                            scrollview.post(new Runnable() {
                                public void run() {
                                    scrollview.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (v != null) v.setVisibility(View.GONE);
                    if (v2 != null) v2.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }
                break;
            }
            case DIALOG_GETTING_TRACK_INFO: {
                final AudioItem item = trackInfoItem;
                if (item != null) {
                    // For live items, a URI that failed before (lastBadHtml) skips the network
                    // query and shows an empty result at once. Otherwise a Shoutcast query runs.
                    if (item.kind.isLive()) {
                        if (hasNewHtml(item.uri)) {
                            trackInfoItem = item;
                            final InfoTask.Callback callback = new InfoTask.Callback() {
                                @Override
                                public void onResult(ItemResult result) {
                                    showTrackInfo(item, result);
                                }
                            };
                            final ShoutcastInfoTask task = new ShoutcastInfoTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[] {item.uri});
                        } else {
                            showTrackInfo(item, ItemResult.empty());
                        }
                    } else {
                        trackInfoItem = item;
                        final InfoTask.Callback callback = new InfoTask.Callback() {
                            @Override
                            public void onResult(ItemResult result) {
                                showTrackInfo(item, result);
                            }
                        };

                        // Bundled assets are read through an AssetFileDescriptor. Remote items go
                        // to StreamInfoTask with the URI. Both report through the same callback to
                        // showTrackInfo.
                        if (item.isAsset()) {
                            final LocalInfoTask task = new LocalInfoTask(callback);
                            trackInfoTask = task;
                            try {
                                // tracks are stored in the playlist's folder
                                String path = item.uri;
                                final String albumFolder = playlist != null ? playlist.folder : null;
                                if (albumFolder != null && !"".equals(albumFolder)) {
                                    path = albumFolder + "/" + path;
                                }
                                final AssetFileDescriptor fd = getAssets().openFd(path);
                                task.execute(new AssetFileDescriptor[] {fd});
                            } catch (final IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        } else {
                            final StreamInfoTask task = new StreamInfoTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[] {item.uri});
                        }
                    }
                } else if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    });
                }
                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entry that matches the stored shuffle mode. Repeat defaults to the
        // OFF entry for any mode other than ALL_TRACKS and ONE_TRACK.
        final MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            final SubMenu sm = shuffleMenu.getSubMenu();
            if (sm != null) {
                int id = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                final MenuItem mi = sm.findItem(id);
                if (mi != null) mi.setChecked(true);
            }
        }

        final MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            final SubMenu sm = repeatMenu.getSubMenu();
            if (sm != null) {
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ALL_TRACKS: {
                        id = R.id.repeat_mode_all;
                        break;
                    }
                    case ONE_TRACK: {
                        id = R.id.repeat_mode_single;
                        break;
                    }
                    default:
                        break;
                }
                final MenuItem mi = sm.findItem(id);
                if (mi != null) mi.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is the audioEvent from handleStoragePermission, mapped back to a
        // ringtone type for the stored track. The pending values are cleared afterward on every
        // path, including denial and the default branch.
        switch (requestCode) {
            case REQUEST_PERMISSION_SET_RINGTONE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case REQUEST_PERMISSION_SET_NOTIFICATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case REQUEST_PERMISSION_SET_ALARM: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        pendingPermissionCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed on restart. EXPANDED status re-expands, SAVED
        // reloads with the 24-hour maximum age, and other statuses do nothing.
        if (playlistExpandable) {
            // refresh the banner ad immediately
            AdHelper.refresh();

            final PlaylistStatus status = Audioplayer_1613974475_3154e7dc49_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAgeMillis = PLAYLIST_AUTO_REFRESH_MILLISECS;
                loadPlaylist(maxAgeMillis);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the instance is being retained across a configuration change. onPause clears
        // the flag again.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read in onCreate. The dialog scroll offset is captured only while the
        // info dialog is showing.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollview = trackInfoView.findViewById(R.id.scrollview);
            if (scrollview != null) {
                trackInfoScrollY = scrollview.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Re-read on each start so a changed preference takes effect.
        playerMode = PodcastPreferences.getPlayerType(this);

        // Binds with the START action unless a bind is already done or in flight.
        // onServiceConnected finishes the setup.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            final Intent intent = new Intent("com.ixlerel.dev15933.app111694.audio.action.START", null, this, AudioService.class);
            intent.putExtra(EXTRA_PLAYER_TYPE, 0);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered once per start. onStop unregisters it and nulls the field so
        // the next onStart registers it again.
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter(STATE_CHANGED_ACTION);
            filter.addAction(NOW_PLAYING_TEXT_CHANGED_ACTION);
            filter.addAction(POSITION_CHANGED_ACTION);
            filter.addAction(TRACK_CHANGED_ACTION);
            filter.addAction(AUDIO_ERROR_ACTION);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) broadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter(RINGTONE_SET_ACTION);
            filter.addAction(RINGTONE_ERROR_ACTION);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter(PLAYLIST_LOADED_ACTION);
            filter.addAction(PLAYLIST_NOT_LOADED_ACTION);
            filter.addAction(PLAYLIST_SAVED_ACTION);
            filter.addAction(PLAYLIST_EXPANDED_ACTION);
            filter.addAction(PLAYLIST_ERROR_ACTION);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) broadcastManager.registerReceiver(playlistReceiver, filter);
        }

        // Shows the idle state (no track, disabled seek bar) until the service connects, or the
        // live state if audioService is still held.
        refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves only when the manager is not already saving or expanding, so the two writes do not
        // overlap.
        if (playlistExpandable && !Audioplayer_1613974475_3154e7dc49_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistState();
        }

        // Stops a running cache reconciliation so it does not touch the list after the screen is
        // hidden.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropping cached views forces a fresh lookup on the next start. Collapsing the spinner
        // clears startProgressWhenReady.
        titleView = null;
        seekBar = null;
        hideRefreshProgress();
    }

    @Override
    protected void onToolbarSwatchReady(int primaryColor, int titleColor) {
        // -1 means the swatch has no primary color. The panel background then stays as it is, but
        // the controls are still recoloured with titleColor.
        if (primaryColor != -1) {
            toolbarColor = primaryColor;

            final LinearLayout musicPanel = ((LinearLayout)findViewById(R.id.music_controls));
            if (musicPanel != null) {
                musicPanel.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(titleColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    private void showTrackInfo(final AudioItem item, final ItemResult info) {
        // The fetch fields are cleared at once. The dialog work is posted to the handler so it
        // runs on the thread that owns the dialogs.
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    String shoutcastInfo = "";
                    if (info != null && info != ItemResult.empty()) {
                        final String lineSep = System.getProperty("line.separator");
                        if (info.getName().length() > 0) {
                            // A stream name found by the lookup is added below the item title with
                            // a blank line between them.
                            trackInfoTitle = item.title + lineSep + lineSep + info.getName();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // Builds five lines: online or offline status, current and unique
                        // listeners, peak listeners, maximum listeners and bitrate.
                        shoutcastInfo = getString(info.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSep + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + lineSep + getString(R.string.metadata_peak_listeners, info.peakListeners) + lineSep + getString(R.string.metadata_max_listeners, info.maxListeners) + lineSep + getString(R.string.metadata_bitrate, info.bitrate);
                    } else {
                        // we don't have track info
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = shoutcastInfo;
                    // Artist, album and year are left empty for this path, so onPrepareDialog
                    // hides those sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;

                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    // A failed lookup for a URI not yet recorded stores it. For example, if stream
                    // X returns nothing, the next info request for X shows an empty result without
                    // querying.
                    if (hasNewHtml(item.uri) && (info == null || info == ItemResult.empty())) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * Builds "Title (Artist, Album, Year)", leaving out missing parts and dropping the parentheses
     * when all three are missing. The URI is appended when the item shows it. With no title the
     * URI alone is used, and the result is wrapped in the listening_to string.
     */
    private String buildListeningText(AudioItem item) {
        String msg = "";
        if (item != null) {
            final String name = item.title;
            if (name != null && name.length() > 0) {
                final String artist = item.artist;
                final String album = item.album;
                final String year = item.year;
                final boolean hasArtist = (artist != null && artist.length() > 0);
                final boolean hasAlbum = (album != null && album.length() > 0);
                final boolean hasYear = (year != null && year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    msg = name + " (";
                    if (hasArtist) {
                        msg += artist;
                        if (hasAlbum) {
                            msg += ", " + album;
                        }
                        if (hasYear) {
                            msg += ", " + year;
                        }
                    } else if (hasAlbum) {
                        msg += album;
                        if (hasYear) {
                            msg += ", " + year;
                        }
                    } else if (hasYear) {
                        msg += year;
                    }
                    msg += ")";
                } else {
                    msg = name;
                }
                if (item.showsUri()) {
                    if (msg.length() > 0) msg = msg + " ";
                    msg = msg + item.uri;
                }
            } else {
                if (item.uri != null && item.uri.length() > 0) {
                    msg = item.uri;
                }
            }
        }
        msg = getString(R.string.listening_to, msg);
        return msg;
    }

    private boolean hasNewHtml(String metadata) {
        // A null lastBadHtml makes every non-null URI count as new. A null URI never counts as
        // new.
        return metadata != null && !metadata.equals(lastBadHtml);
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String receivedAction = intent.getAction();

            // Broadcasts are ignored while the service plays a different playlist, so this
            // screen's controls do not reflect it.
            if (!isPlayingCurrentPlaylist()) return;

            if (STATE_CHANGED_ACTION.equals(receivedAction)) {
                final String stateName = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.STATE");
                intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);

                // The state extra must be the name of a PlaybackState constant, as valueOf
                // requires.
                final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    case Preparing: {
                        // Preparing shows the title and the pause button, blinks the time and
                        // resets progress to zero.
                        if (audioService != null) setTrackTitle(audioService.getCurrentTitle());
                        updatePlayPauseButtons(true);
                        showTitleBlink();
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        break;
                    }
                    case Playing: {
                        // Playing does a full refresh, which restarts the one-second progress
                        // loop, then stops the blink.
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        if (titleBlinker != null) titleBlinker.stop();
                        if (currentTimeView != null) currentTimeView.setVisibility(View.VISIBLE);
                        break;
                    }
                    case Paused: {
                        updatePlayPauseButtons(false);
                        if (titleBlinker != null) titleBlinker.stop();
                        if (currentTimeView != null) currentTimeView.setVisibility(View.VISIBLE);
                        break;
                    }
                    case Stopped: {
                        // onStop may have cleared seekBar, so it is looked up again. A real title
                        // is blanked on stop, but the no-track placeholder is left in place.
                        if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        showTitleBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    default:
                        break;
                }

                // Rows are redrawn after every state change so each row's playing or paused marker
                // stays current.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (POSITION_CHANGED_ACTION.equals(receivedAction)) {
                if (seekBar != null) {
                    final int seekPos = intent.getIntExtra("com.ixlerel.dev15933.app111694.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setCurrentTimeText(TimeFormat.format(seekPos));
                }
            } else if (NOW_PLAYING_TEXT_CHANGED_ACTION.equals(receivedAction)) {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no-track placeholder. When the service is stopped and a
                // real title is shown, the new text is replaced with a blank.
                if (nowPlaying == null || nowPlaying.length() == 0) nowPlaying = getString(R.string.no_track);
                else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                }
                setTrackTitle(nowPlaying);
            } else if (TRACK_CHANGED_ACTION.equals(receivedAction)) {
            } else if (AUDIO_ERROR_ACTION.equals(receivedAction)) {
                final String errorMsg = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.ERROR_MESSAGE");
                // A playback error message replaces the title. A missing message leaves the title
                // unchanged.
                if (errorMsg != null) {
                    setTrackTitle(errorMsg);
                }
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String receivedAction = intent.getAction();

            if (PLAYLIST_LOADED_ACTION.equals(receivedAction)) {
                // Computed before the playlist field is replaced, because matches must compare the
                // service's list with the old playlist.
                boolean updatePlaylistInService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                // preserve shuffle/repeat settings over playlist update
                final Playlist.RepeatMode repeatMode = getRepeatMode();

                final Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist cp = Audioplayer_1613974475_3154e7dc49_PlaylistManager.getCurrentPlaylist();
                if (cp != null) {
                    playlist = cp;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // Saves the loaded list back through the manager so the file stays in step
                    // with the activity's playlist.
                    savePlaylistState();

                    if (updatePlaylistInService) {
                        audioService.setPlaylist(playlist);
                        audioService.playlistIndex = 0;
                    }
                    refreshPlaybackUi();

                    if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (titleBlinker != null) titleBlinker.stop();
                    }
                }
            } else if (PLAYLIST_NOT_LOADED_ACTION.equals(receivedAction)) {
                // No usable saved file, so the playlist is rebuilt from resources.
                expandPlaylist();
            } else if (PLAYLIST_EXPANDED_ACTION.equals(receivedAction)) {
                // preserve shuffle/repeat settings over playlist update
                boolean updatePlaylistInService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                final Playlist.RepeatMode repeatMode = getRepeatMode();

                final Playlist.ShuffleMode shuffleMode = getShuffleMode();

                final Playlist cp = Audioplayer_1613974475_3154e7dc49_PlaylistManager.getCurrentPlaylist();
                if (cp != null) {
                    playlist = cp;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // Unlike the loaded path, no save happens here because the expand request
                    // already asks the manager to save after expanding.
                    if (updatePlaylistInService) {
                        audioService.setPlaylist(playlist);
                        audioService.playlistIndex = 0;
                    }
                }

                hideRefreshProgress();
            } else if (PLAYLIST_SAVED_ACTION.equals(receivedAction)) {
            } else if (PLAYLIST_ERROR_ACTION.equals(receivedAction)) {
                final String statusName = intent.getStringExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusName);

                    switch (status) {
                        // Only an expand failure needs the spinner collapsed. Other error statuses
                        // change nothing on screen.
                        case ERROR_EXPANDING: {
                            hideRefreshProgress();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String receivedAction = intent.getAction();

            if (RINGTONE_SET_ACTION.equals(receivedAction)) {

            } else if (RINGTONE_ERROR_ACTION.equals(receivedAction)) {

            }
        }
    }

    // hands the new playlist to the service, keeping the service's current track if it is in the new list
    private void syncServicePlaylist(Playlist newPlaylist) {
        // When the service's list is not this activity's list and does not match the new one, the
        // method returns early and the service keeps its own list. Otherwise the current track is
        // carried over and the service receives the new list.
        if (audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isSamePlaylist(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is reused when it still points at the playing item.
                    // Otherwise the new list is searched by item and then by URI. For example, if
                    // the current item's URI is at position 5 of the new list, index becomes 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        final AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOfItem(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that is not found (-1) or out of range leaves the new list's cursor
                    // where it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state onto the new list so rows show the right
                // marker.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playlistIndex = 0;
        }
    }

    private SharedPreferences getPrefs() {
        // Private preferences file holding REPEAT_MODE and PLAYLIST_MODE. It is separate from the
        // getPreferences file used for the scroll position.
        return getSharedPreferences("com.ixlerel.dev15933.app111694.AudioActivity", MODE_PRIVATE);
    }

    private Playlist.RepeatMode loadSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // Defaults to OFF when the key is absent, so null is returned only when no preferences
            // object exists. The stored text must be a RepeatMode constant name.
            final String name = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(name);
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode loadSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // Defaults to SEQUENTIAL when the key is absent. As with repeat mode, null comes back
            // only without a preferences object.
            final String name = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffleMode = Playlist.ShuffleMode.valueOf(name);
        }

        return shuffleMode;
    }

    /**
     * Order of sources: saved preference, then the playlist, then the service, then SEQUENTIAL.
     * The later sources apply only when the preferences object is null.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    mode = audioService.getShuffleMode();
                } else {
                    mode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    /**
     * Same lookup order as getShuffleMode, ending at OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else {
                if (audioService != null) {
                    mode = audioService.getRepeatMode();
                } else {
                    mode = Playlist.RepeatMode.OFF;
                }
            }
        }
        return mode;
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // NO_POSITION (-1), for example with an empty list, is stored as 0. The current track
            // and playback state are saved alongside the scroll position. commit writes
            // synchronously.
            int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItem == RecyclerView.NO_POSITION) {
                firstVisibleItem = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisibleItem);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            // Only the scroll index is read back. A missing key scrolls to the top.
            final int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) layoutManager.scrollToPosition(index);
        }
    }

    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        final ImageButton indicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            // SHUFFLE keeps the current drawable and tints it with iconColor. Other modes reset
            // the drawable and use the dimmer indicatorColor.
            switch (shuffleMode) {
                case SHUFFLE: {
                    indicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SEQUENTIAL: {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    private boolean canWriteSettings() {
        boolean result = true;
        // Below API 23 there is no runtime grant for system settings, so writing is treated as
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    private void requestWriteSettingsPermission(int audioEvent, int index) {
        // Stores the request so onActivityResult can resume it after the user returns from the
        // settings screen.
        pendingPermissionCode = audioEvent;
        pendingTrackIndex = index;

        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // Opens the system write-settings page for this app's package. The result
                        // comes back with REQUEST_PERMISSION_WRITE_SETTINGS.
                        intent.setData(Uri.parse("package:com.ixlerel.dev15933.app111694"));
                        startActivityForResult(intent, REQUEST_PERMISSION_WRITE_SETTINGS);
                        break;
                    }
                    // The negative button falls through into default and clears the pending
                    // request, the same as any other non-positive choice.
                    case DialogInterface.BUTTON_NEGATIVE: {
                    }
                    default: {
                        pendingPermissionCode = -1;
                        pendingTrackIndex = -1;
                    }
                }
            }
        };

        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionCode = -1;
                pendingTrackIndex = -1;
            }
        };

        final String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(message, listener, cancelListener);
    }

    private void handleStoragePermission(int audioEvent, int index) {
        // Stores the request first so a rationale dialog or the system prompt can pick it up
        // later.
        pendingPermissionCode = audioEvent;
        pendingTrackIndex = index;

        // If the Audio files save permission is granted, remove the stored params
        // then start the intent; otherwise request the permission
        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // With the storage permission already granted, the ringtone is set for the mapped type and
        // the pending values are cleared.
        if (ContextCompat.checkSelfPermission(Audioplayer_1613974475_3154e7dc49.this, permission) == PackageManager.PERMISSION_GRANTED) {
            switch (audioEvent) {
                case REQUEST_PERMISSION_SET_RINGTONE: {
                    startSetRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case REQUEST_PERMISSION_SET_NOTIFICATION: {
                    startSetRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case REQUEST_PERMISSION_SET_ALARM: {
                    startSetRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
                }
                default:
                    break;
            }

            pendingPermissionCode = -1;
            pendingTrackIndex = -1;
        } else {
            // When Android advises a rationale, the explanation is shown first and the request is
            // made only on OK, using the stored code. Otherwise the request is made at once with
            // audioEvent as the request code.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Audioplayer_1613974475_3154e7dc49.this, permission)) {
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Audioplayer_1613974475_3154e7dc49.this, new String[] {permission}, pendingPermissionCode);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                            }
                            default: {
                                pendingPermissionCode = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                    }
                };

                final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionCode = -1;
                        pendingTrackIndex = -1;
                    }
                };

                final String message = getString(R.string.file_save_permission_request);
                showPermissionDialog(message, listener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(Audioplayer_1613974475_3154e7dc49.this, new String[] {permission}, audioEvent);
            }
        }
    }

    private void showPermissionDialog(String text, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The same listener serves both buttons and tells them apart by the which argument. Back
        // or an outside tap goes to cancelListener.
        builder.setMessage(text).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        final ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
                case ALL_TRACKS: {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.getThemeColor(this, R.attr.colorPrimary));
                    // The second setColorFilter call replaces the first, so the icon ends up
                    // tinted with iconColor.
                    indicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case OFF: {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK: {
                    // ONE_TRACK swaps to the repeat-one icon. OFF keeps the plain icon but uses
                    // the dimmer indicatorColor.
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            // Enabling shuffle reorders the activity's list. The service's list is shuffled
            // separately only when it is a different object, or when the activity has no list, so
            // a shared list is not shuffled twice.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) playlist.shuffle();
        }
        Playlist aplaylist = audioService != null ? audioService.getPlaylist() : null;
        if (aplaylist != null) {
            aplaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && ((playlist != null) ? !aplaylist.sameAs(playlist) : true)) {
                aplaylist.shuffle();
            }
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        // Menu selections pass a null message, so only the indicator buttons show a toast.
        if (message != null && message.length() > 0) showToast(message);
    }

    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        // The mode goes to the service, the playlist and the preferences, so all three agree for
        // the next read through getRepeatMode.
        if (audioService != null) audioService.setRepeatMode(repeatMode);
        if (playlist != null) playlist.repeatMode = repeatMode;
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) showToast(message);
    }

    private void showToast(String toastMsg) {
        if (toastMsg != null && toastMsg.length() > 0) {
            // One Toast is reused, so rapid taps replace its text instead of queueing several
            // toasts.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastMsg);
                toast.show();
            }
        }
    }

    private CacheSyncTask cacheSyncTask;
    /**
     * Reconciles the cache records with the files on disk and the player's state, off the UI
     * thread. Its activity field must be set before execute. onPostExecute redraws the list when
     * anything changed.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        Audioplayer_1613974475_3154e7dc49 activity;

        @Override
        protected Boolean doInBackground(Void[] parameters) {
            boolean contentChanged = false;

            final Playlist playlist = activity.playlist;

            if (playlist != null && activity.cacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownload();

                if (activity.audioService != null) {
                    final boolean playingCurrentPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());

                    // When another playlist is playing, each item is compared against an empty
                    // item instead of the service's current one.
                    final AudioItem currentItem = playingCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    final int size = activity.playlist.size();
                    for (int i = 0; i < size; ++i) {
                        // Checks for cancellation on every item so onStop can end a long loop
                        // early.
                        if (isCancelled()) break;
                        final AudioItem item = activity.playlist.getItem(i);
                        if (item == null) continue;
                        String uri = item.uri;
                        final boolean sameItem = item.isSameTrack(currentItem);

                        if (activity.cacheService.isTracked(uri)) {
                            final CacheItem cachedItem = activity.cacheService.getItem(uri);
                            if (cachedItem.saved) {
                                boolean fileExists = false;
                                // With caching disabled, fileExists stays false. A saved item is
                                // then unflagged, and a DOWNLOADED item is reset to NONE.
                                if (cacheEnabled) {
                                    if (activity.cacheService != null) {
                                        if (cachedItem.fileName != null && cachedItem.fileName.length() > 0) {
                                            File cacheFile = new File(activity.cacheService.getFilePath(cachedItem.fileName));
                                            if (cacheFile != null && cacheFile.exists()) {
                                                fileExists = true;
                                            }
                                        }
                                    }
                                }
                                if (!fileExists) {
                                    // previously cached file is no longer on the device
                                    contentChanged = true;
                                    activity.cacheService.setItemFlag(uri, false);
                                }
                            } else if (cachedItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean fileExists = false;
                                if (cacheEnabled) {
                                    if (activity.cacheService != null) {
                                        if (cachedItem.fileName != null && cachedItem.fileName.length() > 0) {
                                            File cacheFile = new File(activity.cacheService.getFilePath(cachedItem.fileName));
                                            if (cacheFile != null && cacheFile.exists()) {
                                                fileExists = true;
                                            }
                                        }
                                    }
                                }
                                // A download whose file exists is marked saved. One whose file is
                                // missing goes back to NONE so it can be downloaded again.
                                if (fileExists) {
                                    contentChanged = true;
                                    activity.cacheService.setItemFlag(uri, true);
                                } else {
                                    // downloaded file is missing
                                    contentChanged = true;
                                    activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                }
                            }

                            final CacheItem.CacheState state = cachedItem.state;
                            // Queued remote, non-live items are requested again when auto-download
                            // is on.
                            if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                if (item.isRemote() && !item.kind.isLive()) {
                                    activity.cacheService.queueDownload(item.uri);
                                }
                            } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                // A PLAYING or STREAMING record for a track that is no longer
                                // current becomes STOPPED.
                                if (!playingCurrentPlaylist || !sameItem) {
                                    // no longer playing this item, change state to stopped
                                    contentChanged = true;
                                    activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                }
                            }
                        }

                        // The current track's record follows the player: STREAMING or PLAYING
                        // while playing, PAUSED while paused.
                        if (playingCurrentPlaylist && sameItem) {
                            // update state for an item if it's currently playing/paused
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
                                    contentChanged = true;
                                } else {
                                    activity.cacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
                                    contentChanged = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
                                contentChanged = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the file checks run, and no playback states are
                    // changed.
                    final int size = activity.playlist.size();
                    for (int i = 0; i < size; ++i) {
                        if (isCancelled()) break;
                        final AudioItem item = activity.playlist.getItem(i);
                        if (item == null) continue;
                        String uri = item.uri;

                        if (activity.cacheService.isTracked(uri)) {
                            final CacheItem cachedItem = activity.cacheService.getItem(uri);
                            if (cachedItem.saved) {
                                boolean fileExists = false;
                                if (cacheEnabled) {
                                    if (activity.cacheService != null) {
                                        if (cachedItem.fileName != null && cachedItem.fileName.length() > 0) {
                                            File cacheFile = new File(activity.cacheService.getFilePath(cachedItem.fileName));
                                            if (cacheFile != null && cacheFile.exists()) {
                                                fileExists = true;
                                            }
                                        }
                                    }
                                }
                                if (!fileExists) {
                                    // previously cached file is no longer on the device
                                    contentChanged = true;
                                    activity.cacheService.setItemFlag(uri, false);
                                }
                            } else if (cachedItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean fileExists = false;
                                if (cacheEnabled) {
                                    if (activity.cacheService != null) {
                                        if (cachedItem.fileName != null && cachedItem.fileName.length() > 0) {
                                            File cacheFile = new File(activity.cacheService.getFilePath(cachedItem.fileName));
                                            if (cacheFile != null && cacheFile.exists()) {
                                                fileExists = true;
                                            }
                                        }
                                    }
                                }
                                if (fileExists) {
                                    contentChanged = true;
                                    activity.cacheService.setItemFlag(uri, true);
                                } else {
                                    // downloaded file is missing
                                    contentChanged = true;
                                    activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                final AudioCacheService service = activity.cacheService;
            }
            return contentChanged;
        }

        @Override
        protected void onPostExecute(Boolean contentChanged) {
            // Runs on the UI thread. A cancelled task or an unchanged cache leaves the list as it
            // is.
            if (!isCancelled() && contentChanged) {
                if (activity.recyclerView != null) {
                    final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {

        }
    }


    private void applyThemeColors(int primaryColor) {
        // -1 takes the accent color of the toolbar theme when one is set, and otherwise keeps the
        // current iconColor. Any other value becomes iconColor directly.
        if (primaryColor == -1) {
            int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                Context themeContext = ThemeUtils.createThemeContext(this, toolbarTheme);
                int toolbarAccent = ThemeUtils.getAccentColor(themeContext);
                primaryColor = toolbarAccent;
                iconColor = primaryColor;
            }
        } else {
            iconColor = primaryColor;
        }
        // indicatorColor starts equal to iconColor and is then replaced by the theme's tint of it.
        // The shuffle and repeat indicators use this dimmer shade.
        indicatorColor = iconColor;
        int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            Context themeContext = ThemeUtils.createThemeContext(this, toolbarTheme);
            int tintedColor = ThemeUtils.getTintColor(themeContext, iconColor);
            indicatorColor = tintedColor;
        }

        // Transport buttons and time texts get iconColor. The shuffle and repeat indicators get
        // indicatorColor until their update methods set the state-specific tint.
        final ImageView playButton = ((ImageView)findViewById(R.id.play));
        if (playButton != null) {
            playButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView pauseButton = ((ImageView)findViewById(R.id.pause));
        if (pauseButton != null) {
            pauseButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        final TextView trackTitle = ((TextView)findViewById(R.id.track_title));
        if (trackTitle != null) {
            trackTitle.setTextColor(iconColor);
        }

        final TextView timeCurrent = ((TextView)findViewById(R.id.time_current));
        if (timeCurrent != null) {
            timeCurrent.setTextColor(iconColor);
        }

        final ImageView prevButton = ((ImageView)findViewById(R.id.prev));
        if (prevButton != null) {
            prevButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView nextButton = ((ImageView)findViewById(R.id.next));
        if (nextButton != null) {
            nextButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView shuffle = ((ImageView)findViewById(R.id.indicator_shuffle));
        if (shuffle != null) {
            shuffle.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView repeat = ((ImageView)findViewById(R.id.indicator_repeat));
        if (repeat != null) {
            repeat.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }

        final TextView timeTotal = ((TextView)findViewById(R.id.time_total));
        if (timeTotal != null) {
            timeTotal.setTextColor(iconColor);
        }
    }

    private void setTrackTitle(final String title) {
        // statusText is saved across recreation and compared with the no-track placeholder by the
        // receivers and refreshPlaybackUi.
        statusText = title;
        if (titleView == null) titleView = (TextView)findViewById(R.id.track_title);
        if (titleView != null) titleView.setText(title);
    }

    private void setCurrentTimeText(String time) {
        if (currentTimeView == null) currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private void setTotalTimeText(String time) {
        if (totalTimeView == null) totalTimeView = (TextView)findViewById(R.id.time_total);
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    private void startSetRingtone(int index, int ringtoneType) {
        // Checks in order: external storage mounted, playlist present, valid item, not a live
        // stream, and a phone radio when the type is ringtone. Each failure shows its own toast.
        // Success starts SetRingtoneService with the item, folder and type.
        boolean mounted = isStorageMounted();
        if (mounted) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (!item.kind.isLive()) {
                        if (hasTelephony() || RingtoneManager.TYPE_RINGTONE != ringtoneType) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev15933.app111694.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.ixlerel.dev15933.app111694.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        } else {
                            final int msg = R.string.unable_to_set_ringtone_on_wifi;
                            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        final int msg = R.string.unable_to_set_live_stream;
                        final String label = getSetRingtoneLabel(ringtoneType);
                        Toast.makeText(this, getString(msg, label), Toast.LENGTH_LONG).show();
                    }
                } else {
                    final int msg = R.string.error_could_not_get_selected_item;
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
            } else {
                final int msg = R.string.error_no_playlist;
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        } else {
            final int msg = R.string.unable_to_set_no_external_storage;
            final String label = getSetRingtoneLabel(ringtoneType);
            Toast.makeText(this, getString(msg, label), Toast.LENGTH_LONG).show();
        }
    }

    private boolean hasTelephony() {
        final TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A null TelephonyManager is treated as having telephony. Only PHONE_TYPE_NONE counts as
        // no phone.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private String getSetRingtoneLabel(int ringtoneType) {
        int labelResId = 0;
        // Any type other than alarm, notification or ringtone throws. The callers in this class
        // pass only those three RingtoneManager types.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM: {
                labelResId = R.string.alarm_sound;
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                labelResId = R.string.notification_sound;
                break;
            }
            case RingtoneManager.TYPE_RINGTONE: {
                labelResId = R.string.ringtone;
                break;
            }
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        final String label = getString(labelResId);
        return label;
    }

    private void showRefreshProgress() {
        // Expands the refresh action view as a spinner when the menu item exists. Otherwise the
        // request is recorded so onCreateOptionsMenu can start it later.
        boolean postpone = true;
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            postpone = false;
        }
        startProgressWhenReady = postpone;
    }

    private void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    private void expandPlaylist() {
        final Intent eIntent = new Intent("com.ixlerel.dev15933.app111694.Audioplayer_1613974475_3154e7dc49.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1613974475_3154e7dc49_PlaylistManager.class);

        // The manager's current playlist is set to one built with the name, modes and id but
        // without the resource arrays. The manager fills it from the array ids in the intent and
        // broadcasts EXPANDED or ERROR.
        final Playlist.PlaylistExpander pb = new Playlist.PlaylistExpander(this);
        pb.name = PLAYLIST_NAME;
        pb.sourceType = Playlist.PlaylistSourceType.AUTOMATIC;
        pb.shuffleMode = getShuffleMode();
        pb.repeatMode = getRepeatMode();
        pb.playlistId = getClass().getName();
        Audioplayer_1613974475_3154e7dc49_PlaylistManager.setCurrentPlaylist(pb.build());

        eIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1613974475_3154e7dc49_track_files);
        eIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1613974475_3154e7dc49_track_titles);
        eIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1613974475_3154e7dc49_track_descriptions);
        eIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1613974475_3154e7dc49_track_types);
        eIntent.putExtra(PLAYLIST_EXTRA_FILENAME, PLAYLIST_FILE_NAME);
        eIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(eIntent);
        showRefreshProgress();
    }

    private void loadPlaylist(long maxAgeMillis) {
        // The manager replies with LOADED or NOT_LOADED. The maximum age decides whether the saved
        // file is recent enough.
        Intent lIntent = new Intent("com.ixlerel.dev15933.app111694.Audioplayer_1613974475_3154e7dc49.PlaylistManager.action.LOAD", null, this, Audioplayer_1613974475_3154e7dc49_PlaylistManager.class);
        lIntent.putExtra(PLAYLIST_EXTRA_FILENAME, PLAYLIST_FILE_NAME);
        lIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(lIntent);
    }

    private void savePlaylistState() {
        Intent eIntent = new Intent("com.ixlerel.dev15933.app111694.Audioplayer_1613974475_3154e7dc49.PlaylistManager.action.SAVE", null, this, Audioplayer_1613974475_3154e7dc49_PlaylistManager.class);
        eIntent.putExtra(PLAYLIST_EXTRA_FILENAME, PLAYLIST_FILE_NAME);
        // The manager's current playlist is the hand-off, so it must be set before the SAVE intent
        // is started.
        Audioplayer_1613974475_3154e7dc49_PlaylistManager.setCurrentPlaylist(playlist);
        startService(eIntent);
    }

    private void refreshPlaylistView() {
        if (recyclerView == null) return;
        // The adapter is created once, with this activity as its click and context-menu listener.
        // Later calls only swap the playlist into it.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1613974475_3154e7dc49));
        } else {
            final PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) adapter.setPlaylist(playlist);
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                final boolean playingCurrentList = playlist.matches(audioService.getPlaylist());

                // && binds tighter than ||, so autoplay happens when the service is busy, or when
                // it is paused on another list. Without a service both flags stay set for
                // onServiceConnected.
                if (audioService.isBusy() || audioService.isPaused() && !playingCurrentList) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // Returning here leaves autoPlayOnLoad false as it was, since it was not set.
                if (!autoPlayOnLoad) return;
                final boolean playingCurrentList = playlist.matches(audioService.getPlaylist());

                if (audioService.isBusy() || audioService.isPaused() && !playingCurrentList) {
                    playTrackAt(0);
                }
            }
            autoPlayOnLoad = false;
        }
    }

    private void refreshPlaybackUi() {
        // Looked up on every call because onStop clears the field. Without a seek bar in the
        // layout nothing is updated.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar == null) return;
        // When the service plays nothing from this list, the controls show the idle state:
        // disabled bar, zero times, play button, placeholder title and blinking time.
        if (audioService == null || !isPlayingCurrentPlaylist()) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            showTitleBlink();
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
            return;
        }

        seekBar.setEnabled(true);
        if (audioService.hasTrack()) {
            final int totalMs = audioService.getDuration();
            seekBar.setMax(totalMs);
            // The service title is shown only when there is no title view yet or the placeholder
            // is showing, so an error or now-playing text is not overwritten.
            if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                setTrackTitle(audioService.getCurrentTitle());
            }
            int position = audioService.getPosition();
            if (position != -1) {
                seekBar.setProgress(position);
                setCurrentTimeText(TimeFormat.format(position));
            } else {
                position = 0;
                seekBar.setProgress(position);
                setCurrentTimeText("0:00");
            }
            int totalMs2 = audioService.getDuration();
            if (totalMs2 != -1) {
                setTotalTimeText(TimeFormat.format(totalMs2));
            } else {
                setTotalTimeText("0:00");
            }

            if (audioService.isPlaying()) seekBar.postDelayed(progressUpdater, 1000);
        } else {
            seekBar.setProgress(0);
        }

        // The bar's max and progress use the units of getDuration and getPosition. A user drag
        // passes the progress straight to seekTo, and only when this list is playing.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromTouch) {
                if (fromTouch && audioService != null) {
                    if (isPlayingCurrentPlaylist()) {
                        audioService.seekTo(progress);
                    }
                    setCurrentTimeText(TimeFormat.format(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar sb) {

            }
        });

        updatePlayPauseButtons(audioService.isPlaying());
    }

    private void showTitleBlink() {
        // Blinking starts only once the time view has been looked up. The view is made visible so
        // the first tick starts from a known state.
        if (titleBlinker != null && currentTimeView != null) {
            titleBlinker.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

}
