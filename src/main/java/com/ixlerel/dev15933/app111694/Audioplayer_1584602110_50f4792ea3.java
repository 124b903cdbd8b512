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

public class Audioplayer_1584602110_50f4792ea3 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextListener {
    private static boolean initialized = true;
    /**
     * Shared by every instance of this activity; isParentReachable asks it whether the parent
     * screen can be reached for the "material" style.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    private int toolbarColor;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. Several
     * branches compare it with the no_track string to decide whether the title may be overwritten
     * or blanked, and it is saved and restored across recreation under "StatusText".
     */
    private String statusText;
    private AudioService audioService;
    /**
     * Each of the three receivers is created and registered in onStart only when its field is
     * null, and unregistered and nulled in onStop, so a non-null field means "currently
     * registered".
     */
    private Audioplayer_1584602110_50f4792ea3.AudioServiceReceiver audioReceiver;
    /**
     * Set and cleared by cacheConnection; together with a non-null cacheService it tells whether
     * cache calls can go to the bound service directly instead of through a startService intent.
     */
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private Audioplayer_1584602110_50f4792ea3.SetRingtoneReceiver ringtoneReceiver;
    private Audioplayer_1584602110_50f4792ea3.PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Reconciles cache records with the playlist in the background; onStop cancels it and drops
     * the reference.
     */
    private Audioplayer_1584602110_50f4792ea3.CacheSyncTask cacheSyncTask;
    /**
     * Root of the inflated track-info dialog layout, created by onCreateDialog(2) and read by
     * onPrepareDialog and onSaveInstanceState to fill the sections and capture the scroll offset.
     */
    private View trackInfoView;
    /**
     * The trackInfo* values below are the content of the track-info dialog. They are written by
     * fillTrackInfo or the info-task callbacks, read in onPrepareDialog, and saved in
     * onSaveInstanceState so the dialog can be rebuilt after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched for the track-info dialog. It is set before
     * showDialog(3) so onPrepareDialog knows what to fetch, cleared when the result arrives or the
     * fetch is cancelled, and saved as a Parcelable so a fetch still running when the activity is
     * recreated can be restarted.
     */
    AudioItem pendingTrackInfoItem;
    InfoTask trackInfoTask;
    /**
     * URI of the last live stream whose metadata came back null or empty. differsFromLastError
     * compares against it so asking again for the same stream shows the empty dialog at once
     * instead of querying the stream again.
     */
    volatile String lastErrorHtml;
    private boolean playlistExpandable;
    /**
     * When true, the first track is played as soon as both a playlist and a bound service exist;
     * refreshPlaylistView and onServiceConnected clear it once acted on.
     */
    private boolean pendingPlaylistRefresh;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Remembers that the refresh spinner was asked for while the refresh menu item did not yet
     * exist, so onCreateOptionsMenu can start it later; it is also saved across recreation.
     */
    private boolean refreshSpinning;
    /**
     * Whether the options menu keeps the refresh item; true only for playlists that
     * PlaylistManager can expand.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    private Playlist playlist;
    private MetadataCache cacheSession;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * -1 means the accent colour has not been loaded yet; onCreate then fills it from
     * AppInfo.load, and it is later passed to AppInfo.getName when building share text.
     */
    int accentColor = -1;
    /**
     * Menu type (1 ringtone, 2 notification, 3 alarm) of a set-as-sound request that is waiting
     * for a permission; -1 when nothing waits. It doubles as the permission request code.
     */
    private int pendingRingtoneType = -1;
    /**
     * Playlist index for the waiting set-as-sound request; -1 when nothing waits. onActivityResult
     * only retries when both pending values are set.
     */
    private int pendingTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Active and inactive icon colours start equal; applyToolbarTheme replaces them from the
     * toolbar theme or the colour handed in by onToolbarSwatchReady.
     */
    private int activeIconColor = -536870913;
    private int inactiveIconColor = -536870913;
    /**
     * serviceBound is true only between onServiceConnected and a disconnect or unbind, while
     * bindRequested is set as soon as bindService is called. onStart uses both to avoid a second
     * bind before the first connects, and onStop unbinds when either is set.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareOptionEnabled = true;
    private boolean timeBlinkState = false;
    /**
     * Created with the activity on the main thread; info-task callbacks post through it so dialog
     * and field updates run there.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index taken from the launching intent's "AutoPlayTrack" extra on a fresh start, -1 for
     * none. Whichever of onServiceConnected or refreshPlaylistView first sees both a playlist and
     * the service plays it and resets it to -1, so it acts once.
     */
    private int autoPlayTrack = -1;
    /**
     * Connection to AudioService. On connect it reconciles the activity's playlist with the one
     * the service already holds, then starts any pending auto-play.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder carries a reference to the service instance, so the activity calls
            // AudioService methods directly rather than through intents.
            Audioplayer_1584602110_50f4792ea3.this.audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            Audioplayer_1584602110_50f4792ea3.this.serviceBound = true;
            Audioplayer_1584602110_50f4792ea3.this.refreshPlaybackUi();
            // A paused track of this playlist is shown by blinking the current-time label.
            if (Audioplayer_1584602110_50f4792ea3.this.audioService != null && Audioplayer_1584602110_50f4792ea3.this.isPlayingThisPlaylist()
                    && Audioplayer_1584602110_50f4792ea3.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Audioplayer_1584602110_50f4792ea3.this.startTimeBlink();
            }

            if (Audioplayer_1584602110_50f4792ea3.this.playlist != null && Audioplayer_1584602110_50f4792ea3.this.audioService != null) {
                Playlist audioPlaylist = Audioplayer_1584602110_50f4792ea3.this.audioService.getPlaylist();
                // If the service already holds a non-empty copy of the same playlist, the activity
                // adopts the service's instance so both share one current index and state, and the
                // adapter is pointed at it; an empty or missing service playlist is replaced by
                // the activity's. A non-empty but different service playlist is left in place.
                if (audioPlaylist != null && audioPlaylist.size() != 0) {
                    if (Audioplayer_1584602110_50f4792ea3.this.playlist.isSamePlaylist(audioPlaylist)) {
                        Audioplayer_1584602110_50f4792ea3.this.playlist = audioPlaylist;
                        Audioplayer_1584602110_50f4792ea3.this.audioService.errorCount = 0;
                        Audioplayer_1584602110_50f4792ea3.this.audioService.setContinuous(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) Audioplayer_1584602110_50f4792ea3.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(audioPlaylist);
                        }
                    }
                } else {
                    Audioplayer_1584602110_50f4792ea3.this.audioService.setPlaylist(Audioplayer_1584602110_50f4792ea3.this.playlist);
                    Audioplayer_1584602110_50f4792ea3.this.audioService.errorCount = 0;
                    Audioplayer_1584602110_50f4792ea3.this.audioService.setContinuous(false);
                }

                // An explicit auto-play track wins over the generic pending refresh; both flags
                // are cleared once a track has been started.
                if (Audioplayer_1584602110_50f4792ea3.this.autoPlayTrack >= 0) {
                    Audioplayer_1584602110_50f4792ea3.this.playTrack(Audioplayer_1584602110_50f4792ea3.this.autoPlayTrack);
                    Audioplayer_1584602110_50f4792ea3.this.autoPlayTrack = -1;
                    Audioplayer_1584602110_50f4792ea3.this.pendingPlaylistRefresh = false;
                } else if (Audioplayer_1584602110_50f4792ea3.this.pendingPlaylistRefresh) {
                    Audioplayer_1584602110_50f4792ea3.this.playTrack(0);
                    Audioplayer_1584602110_50f4792ea3.this.pendingPlaylistRefresh = false;
                }
            }

            Audioplayer_1584602110_50f4792ea3.this.updateModeIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the bound flag is dropped; audioService keeps its last reference until
            // onDestroy clears it.
            Audioplayer_1584602110_50f4792ea3.this.serviceBound = false;
        }
    };
    /**
     * Connection to AudioCacheService. On connect it points the service at the shared cache file
     * and merges this activity's own cache file into it.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            Audioplayer_1584602110_50f4792ea3.this.cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            Audioplayer_1584602110_50f4792ea3.this.cacheBound = true;
            Audioplayer_1584602110_50f4792ea3.this.cacheService.setCurrentFile("audio_cache.dat");
            Audioplayer_1584602110_50f4792ea3.this.cacheService.mergeCacheFile("Audioplayer_1584602110_50f4792ea3_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            Audioplayer_1584602110_50f4792ea3.this.cacheBound = false;
            // The cache session is tied to the service connection and is dropped with it.
            Audioplayer_1584602110_50f4792ea3.this.cacheSession = null;
        }
    };
    /**
     * Each tick flips the current-time label between VISIBLE (0) and INVISIBLE (4); INVISIBLE
     * keeps the label's space so the layout does not jump while blinking.
     */
    private Blinker timeBlinker = new Blinker(new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1584602110_50f4792ea3.this.currentTimeView != null) {
                if (Audioplayer_1584602110_50f4792ea3.this.timeBlinkState) {
                    Audioplayer_1584602110_50f4792ea3.this.currentTimeView.setVisibility(0);
                } else {
                    Audioplayer_1584602110_50f4792ea3.this.currentTimeView.setVisibility(4);
                }

                Audioplayer_1584602110_50f4792ea3.this.timeBlinkState = !Audioplayer_1584602110_50f4792ea3.this.timeBlinkState;
            }
        }
    });
    /**
     * Moves the seek bar and time label to the service's position and reposts itself every 1000 ms
     * while the service is playing; once playback stops the chain ends, and refreshPlaybackUi
     * starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1584602110_50f4792ea3.this.audioService != null) {
                if (Audioplayer_1584602110_50f4792ea3.this.seekBar != null) {
                    int currentPosition = Audioplayer_1584602110_50f4792ea3.this.audioService.getCurrentPosition();
                    // A position of -1 means the service has no position; the label then shows
                    // "0:00" rather than a formatted -1.
                    if (currentPosition != -1) {
                        Audioplayer_1584602110_50f4792ea3.this.seekBar.setProgress(currentPosition);
                        Audioplayer_1584602110_50f4792ea3.this.setCurrentTime(TimeFormat.format(currentPosition));
                    } else {
                        Audioplayer_1584602110_50f4792ea3.this.seekBar.setProgress(currentPosition);
                        Audioplayer_1584602110_50f4792ea3.this.setCurrentTime("0:00");
                    }

                    if (Audioplayer_1584602110_50f4792ea3.this.audioService.isPlaying()) {
                        Audioplayer_1584602110_50f4792ea3.this.seekBar.postDelayed(Audioplayer_1584602110_50f4792ea3.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Builds share text for a track. With a title it is "title (artist, album, year)" using only
     * the parts present; for example title "Song", artist "A", no album and year "1999" gives
     * "Song (A, 1999)". Streams get a space and their URI appended, and an untitled item falls
     * back to its URI alone. The text is always wrapped in the listening_to string, so even an
     * empty artistText yields that string's fixed part.
     */
    private String formatNowPlaying(AudioItem item) {
        String artistText = "";
        if (item != null) {
            String mediaTitle = item.title;
            if (mediaTitle != null && mediaTitle.length() > 0) {
                artistText = mediaTitle;
                String mediaArtist = item.artist;
                String mediaAlbum = item.album;
                String mediaYear = item.year;
                boolean hasArtist = mediaArtist != null && mediaArtist.length() > 0;
                boolean hasAlbum = mediaAlbum != null && mediaAlbum.length() > 0;
                boolean hasYear = mediaYear != null && mediaYear.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    artistText = artistText + " (";
                    if (hasArtist) {
                        artistText = artistText + mediaArtist;
                        if (hasAlbum) {
                            artistText = artistText + ", " + mediaAlbum;
                        }

                        if (hasYear) {
                            artistText = artistText + ", " + mediaYear;
                        }
                    } else if (hasAlbum) {
                        artistText = artistText + mediaAlbum;
                        if (hasYear) {
                            artistText = artistText + ", " + mediaYear;
                        }
                    } else if (hasYear) {
                        artistText = artistText + mediaYear;
                    }

                    artistText = artistText + ")";
                }

                if (item.isStream()) {
                    if (artistText.length() > 0) {
                        artistText = artistText + " ";
                    }

                    artistText = artistText + item.uri;
                }
            } else if (item.uri != null && item.uri.length() > 0) {
                artistText = item.uri;
            }
        }

        return this.getString(R.string.listening_to, artistText);
    }

    /**
     * Records the request first so the permission callbacks can find the track, then checks
     * external-storage write permission. Without it, the method either shows a rationale dialog or
     * asks directly, using the menu type (1 to 3) as the request code that
     * onRequestPermissionsResult maps back; with it, the sound is set at once and the pending
     * values are cleared.
     */
    private void setSoundWithPermission(int ringtoneType, int trackIndex) {
        this.pendingRingtoneType = ringtoneType;
        this.pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // -2 and -1 are the dialog's negative and positive buttons;
                            // showConfirmDialog hands this one listener to both, so the switch
                            // tells them apart.
                            case -2:
                                Audioplayer_1584602110_50f4792ea3.this.pendingRingtoneType = -1;
                                Audioplayer_1584602110_50f4792ea3.this.pendingTrackIndex = -1;
                                return;
                            case -1:
                                // Uses the field rather than the parameter because the click
                                // happens later; cancelling or declining the dialog resets both
                                // pending values instead.
                                ActivityCompat.requestPermissions(Audioplayer_1584602110_50f4792ea3.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Audioplayer_1584602110_50f4792ea3.this.pendingRingtoneType);
                                return;
                            default:
                                Audioplayer_1584602110_50f4792ea3.this.pendingRingtoneType = -1;
                                Audioplayer_1584602110_50f4792ea3.this.pendingTrackIndex = -1;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audioplayer_1584602110_50f4792ea3.this.pendingRingtoneType = -1;
                        Audioplayer_1584602110_50f4792ea3.this.pendingTrackIndex = -1;
                    }
                });
                return;
            }

            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, ringtoneType);
            return;
        }

        // Menu types are mapped to the sound types setAsSound expects: 1 and 2 pass through, while
        // menu type 3 (alarm) becomes 4, the value soundTypeName accepts for the alarm sound.
        switch (ringtoneType) {
            case 1:
                this.setAsSound(trackIndex, 1);
                break;
            case 2:
                this.setAsSound(trackIndex, 2);
                break;
            case 3:
                this.setAsSound(trackIndex, 4);
                break;
            default:
                break;
        }

        this.pendingRingtoneType = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Asks the PlaylistManager service to load the saved playlist JSON if it is no older than
     * maxAgeMillis. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast,
     * which PlaylistManagerReceiver handles by adopting the playlist or expanding a new one.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent i = new Intent("com.ixlerel.dev15933.app111694.Audioplayer_1584602110_50f4792ea3.PlaylistManager.action.LOAD", (Uri) null, this, Audioplayer_1584602110_50f4792ea3_PlaylistManager.class);
        i.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", "Audioplayer_1584602110_50f4792ea3_playlist.json");
        i.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(i);
    }

    /**
     * Finishes a live-stream metadata fetch. The work is posted to the main-thread handler because
     * the callback comes from the info task; it swaps the progress dialog (3) for the info dialog
     * (2) and resets the scroll offset.
     */
    private void showTrackInfo(final AudioItem item, final ItemResult result) {
        this.trackInfoTask = null;
        this.pendingTrackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Audioplayer_1584602110_50f4792ea3.this.removeDialog(3);
                    Audioplayer_1584602110_50f4792ea3.this.fillTrackInfo(item, result);
                    Audioplayer_1584602110_50f4792ea3.this.trackInfoScrollY = 0;
                    Audioplayer_1584602110_50f4792ea3.this.showingTrackInfo = true;
                    Audioplayer_1584602110_50f4792ea3.this.showDialog(2);
                    // A null or empty result stores the stream URI so a repeated request for the
                    // same stream skips the network (see differsFromLastError in onPrepareDialog).
                    if (result == null || result == ItemResult.empty()) {
                        Audioplayer_1584602110_50f4792ea3.this.lastErrorHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * Fills the dialog fields from a stream metadata result. With a result, a non-empty stream
     * title is appended after a blank line, so title "Station" and stream title "News" gives
     * "Station", a blank line, then "News"; the stats block lists online state, current and unique
     * listeners, peak, maximum and bitrate, one per line. Artist, album and year are always
     * cleared here because this path has no such tags.
     */
    private void fillTrackInfo(AudioItem item, ItemResult result) {
        String shoutcastText;
        if (result != null && result != ItemResult.empty()) {
            String lineSep = System.getProperty("line.separator");
            this.trackInfoTitle = result.getStreamTitle().length() > 0 ? item.title + lineSep + lineSep + result.getStreamTitle() : item.title;
            // A non-zero status selects the "online" text and zero the "offline" text.
            shoutcastText = new StringBuilder()
                    .append(this.getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSep)
                    .append(this.getString(R.string.metadata_current_listeners, Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners))).append(lineSep)
                    .append(this.getString(R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners))).append(lineSep)
                    .append(this.getString(R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners))).append(lineSep)
                    .append(this.getString(R.string.metadata_bitrate, Integer.valueOf(result.bitrate))).toString();
        } else {
            this.trackInfoTitle = item.title;
            shoutcastText = "";
        }

        this.trackInfoShoutcast = shoutcastText;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    /**
     * SEQUENTIAL resets the normal shuffle icon with the inactive colour, SHUFFLE keeps the
     * current drawable but tints it with the active colour, and any other value falls back to the
     * inactive look without reaching the shared tint at the end.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton indicator = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            int color;
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = this.inactiveIconColor;
                    break;
                case SHUFFLE:
                    color = this.activeIconColor;
                    break;
                default:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(this.inactiveIconColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a shuffle mode to both the activity's playlist and the service's playlist, refreshes
     * the indicator, stores the choice under PLAYLIST_MODE and optionally toasts a message. The
     * stored value is what getShuffleMode reads first afterwards.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        Playlist audioPlaylist;
        if (this.audioService != null) {
            audioPlaylist = this.audioService.getPlaylist();
        } else {
            audioPlaylist = null;
        }

        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = mode;
            // The service copy is reshuffled only when its order differs from the activity's
            // playlist, or when the activity has none; when both fields hold the same instance it
            // was already shuffled above, so it is not shuffled a second time.
            if (mode == Playlist.ShuffleMode.SHUFFLE && (this.playlist != null ? !audioPlaylist.hasSameOrder(this.playlist) : true)) {
                audioPlaylist.shuffle();
            }
        }

        this.updateShuffleIndicator(mode);
        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the next getShuffleMode call already sees the
                // new mode.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Picks icon and tint for a repeat mode: OFF uses the plain repeat icon in the inactive
     * colour, ONE_TRACK the repeat-one icon and ALL_TRACKS the plain icon, both in the active
     * colour applied by the shared call at the end.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView indicator = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            int color;
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = this.inactiveIconColor;
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = this.activeIconColor;
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = this.activeIconColor;
                    break;
                default:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(this.inactiveIconColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sends the repeat mode to the service and the activity's playlist, updates the indicator,
     * persists it under REPEAT_MODE and optionally toasts a message. Each target is skipped when
     * absent, so this also works before the service is bound.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }

        this.updateRepeatIndicator(mode);
        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * The same click listener serves OK and Cancel, so callers switch on the button value; the
     * cancel listener covers dismissal by back press or touching outside.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Shows exactly one of the play and pause buttons, using GONE (8) for the hidden one. Playback
     * only counts as "playing" when the service is on this activity's playlist, so music from
     * another playlist still shows a play button here. The buttons are looked up lazily and cached
     * in their fields.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && this.isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (isPlaying) {
                this.playButton.setVisibility(8);
            } else {
                this.playButton.setVisibility(0);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (isPlaying) {
                this.pauseButton.setVisibility(0);
            } else {
                this.pauseButton.setVisibility(8);
            }
        }
    }

    /**
     * True only when the cache service is bound, the file name is non-empty and the file exists at
     * the path the service reports.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return this.cacheService != null && fileName != null && fileName.length() > 0
                && new File(this.cacheService.getCachePath(fileName)).exists();
    }

    /**
     * A null URI returns false, so it is treated like a stream that already returned empty
     * metadata.
     */
    private boolean differsFromLastError(String badUrl) {
        return badUrl != null && !badUrl.equals(this.lastErrorHtml);
    }

    /**
     * Records the request, then asks for the write-settings permission through a dialog. OK opens
     * the system write-settings screen for this package with request code 50, and onActivityResult
     * resumes through setSoundWithPermission once the permission is present; declining or
     * cancelling clears the pending values.
     */
    private void requestWriteSettingsPermission(int ringtoneType, int trackIndex) {
        this.pendingRingtoneType = ringtoneType;
        this.pendingTrackIndex = trackIndex;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case -2:
                        Audioplayer_1584602110_50f4792ea3.this.pendingRingtoneType = -1;
                        Audioplayer_1584602110_50f4792ea3.this.pendingTrackIndex = -1;
                        break;
                    case -1:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.ixlerel.dev15933.app111694"));
                        Audioplayer_1584602110_50f4792ea3.this.startActivityForResult(intent, 50);
                        break;
                    default:
                        Audioplayer_1584602110_50f4792ea3.this.pendingRingtoneType = -1;
                        Audioplayer_1584602110_50f4792ea3.this.pendingTrackIndex = -1;
                }
            }
        };
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request), listener, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Audioplayer_1584602110_50f4792ea3.this.pendingRingtoneType = -1;
                Audioplayer_1584602110_50f4792ea3.this.pendingTrackIndex = -1;
            }
        });
    }

    // Hands the newly loaded playlist to the service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Without a bound service or a new playlist nothing happens. When the service holds no
        // playlist, the new one is handed over directly without index or state transfer.
        if (this.audioService != null && newPlaylist != null) {
            Playlist current = this.audioService.getPlaylist();
            if (current != null) {
                Playlist.ensureLoaded();
                // By the time the receiver calls this, `playlist` already refers to newPlaylist,
                // so this asks whether the service already holds an equal playlist; then no index
                // carry-over is needed. A different playlist that is not the same list returns
                // early and leaves the service's playback alone.
                if (!current.isEqualTo((Object) this.playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // The service's current index is kept if it still points at the item being
                    // played; otherwise the item is found in the new list by identity and then by
                    // URI. For example, a track at index 3 that moved to index 5 in the reloaded
                    // list is found at 5 and selected there.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.same(current.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The new playlist takes the service's playback state so views drawn from it match
                // what is actually playing.
                newPlaylist.state = this.audioService.getState();
            }

            this.audioService.setPlaylist(newPlaylist);
            // Clearing the error count gives the new playlist a fresh start in the service.
            this.audioService.errorCount = 0;
        }
    }

    /**
     * One Toast is reused and its text replaced, so rapid messages overwrite each other instead of
     * queueing; empty or null messages show nothing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", 0);
            }

            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Derives icon colours and tints every control. With -1, the active colour comes from the
     * toolbar theme's text colour, keeping its previous value if no theme is set; otherwise the
     * given colour is used. The inactive colour is the theme's secondary colour based on the
     * active one, or equal to it without a theme.
     */
    private void applyToolbarTheme(int iconTintColor) {
        if (iconTintColor == -1) {
            int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                iconTintColor = ThemeUtils.getTextColor(ThemeUtils.obtainTheme(this, themeId));
                this.activeIconColor = iconTintColor;
            }
        } else {
            this.activeIconColor = iconTintColor;
        }

        // Play, pause, previous, next, title and time labels use the active colour; shuffle and
        // repeat start inactive until updateModeIndicators runs.
        this.inactiveIconColor = this.activeIconColor;
        int toolbarThemeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0) {
            this.inactiveIconColor = ThemeUtils.getSecondaryColor(ThemeUtils.obtainTheme(this, toolbarThemeId), this.activeIconColor);
        }

        ImageView play = (ImageView) this.findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(this.activeIconColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pause = (ImageView) this.findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(this.activeIconColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitle = (TextView) this.findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(this.activeIconColor);
        }

        TextView timeCurrent = (TextView) this.findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(this.activeIconColor);
        }

        ImageView prev = (ImageView) this.findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(this.activeIconColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView next = (ImageView) this.findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(this.activeIconColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffleIndicator = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(this.inactiveIconColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView repeatIndicator = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(this.inactiveIconColor, PorterDuff.Mode.SRC_IN);
        }

        TextView timeTotal = (TextView) this.findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(this.activeIconColor);
        }
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the item is not a live stream, and that a ringtone (type 1) is only set on a device with a
     * cellular radio, toasting the matching error for the first check that fails. Otherwise it
     * starts SetRingtoneService with the item, the playlist folder and the sound type.
     */
    private void setAsSound(final int trackIndex, final int type) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item = null;
                if (this.playlist.isValidIndex(trackIndex)) {
                    item = this.playlist.getItem(trackIndex);
                }

                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.soundTypeName(type)), 1).show();
                    } else if (this.hasCellularRadio() || type != 1) {
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                        serviceIntent.putExtra("com.ixlerel.dev15933.app111694.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra("com.ixlerel.dev15933.app111694.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        serviceIntent.putExtra("com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(serviceIntent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.soundTypeName(type)), 1).show();
        }
    }

    private void setTotalTime(String time) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) this.findViewById(R.id.time_total);
        }

        if (this.totalTimeView != null) {
            this.totalTimeView.setText(time);
        }
    }

    /**
     * Selects a track and asks the service to play it. The item is read through the adapter, which
     * holds the same playlist, and nothing is sent if it is missing or the service is not
     * connected. If the service is not yet bound, the play intent is also used to bind and the UI
     * refresh happens in onServiceConnected.
     */
    private void playTrack(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.errorCount = 0;
            // Passing the playlist and clearing errors and continuous mode before the play intent
            // makes the service start from this list with a clean slate.
            this.audioService.setContinuous(false);
            Intent serviceIntent = new Intent(this.audioService.getPlayAction(), (Uri) null, this, this.audioService.getClass());
            serviceIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TRACK_INDEX", position);
            this.startService(serviceIntent);
            // Dropping the cached title view makes refreshPlaybackUi treat the title as stale and
            // replace it with the service's now-playing text.
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(serviceIntent, this.playerConnection, 1);
                return;
            }

            this.refreshPlaybackUi();
        }
    }

    private void setCurrentTime(String time) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }

        if (this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }
    }

    /**
     * Produces "audio_event"; callers discard the value.
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps sound types to names: 1 ringtone, 2 notification sound, 4 alarm sound. Any other value,
     * including the menu type 3, throws IllegalArgumentException, so callers must pass the mapped
     * type.
     */
    private String soundTypeName(int type) {
        int typeNameId;
        if (type != 4) {
            switch (type) {
                case 1:
                    typeNameId = R.string.ringtone;
                    break;
                case 2:
                    typeNameId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: " + type);
            }
        } else {
            typeNameId = R.string.alarm_sound;
        }

        return this.getString(typeNameId);
    }

    private void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Rebuilds the playlist from the four resource arrays. An empty descriptor carrying the
     * current name, shuffle and repeat modes and owner class is registered as the manager's
     * current playlist first, and the manager is asked to save the JSON once expanded. The spinner
     * started here is stopped by the PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast.
     */
    private void expandPlaylist() {
        Intent i = new Intent("com.ixlerel.dev15933.app111694.Audioplayer_1584602110_50f4792ea3.PlaylistManager.action.EXPAND", (Uri) null, this.getApplicationContext(), Audioplayer_1584602110_50f4792ea3_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.name = "Audioplayer_1584602110_50f4792ea3/playlist_18";
        expander.sourceType = Playlist.PlaylistSourceType.AUTOMATIC;
        expander.shuffleMode = this.getShuffleMode();
        expander.repeatMode = this.getRepeatMode();
        expander.ownerClassName = this.getClass().getName();
        Audioplayer_1584602110_50f4792ea3_PlaylistManager.setCurrentPlaylist(expander.build());
        i.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1584602110_50f4792ea3_track_files);
        i.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1584602110_50f4792ea3_track_titles);
        i.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1584602110_50f4792ea3_track_descriptions);
        i.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1584602110_50f4792ea3_track_types);
        i.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", "Audioplayer_1584602110_50f4792ea3_playlist.json");
        i.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(i);
        this.startRefreshSpinner();
    }

    /**
     * Creates the adapter on first use and otherwise swaps the playlist into it, restores the
     * scroll position, then runs any waiting auto-play. Without a playlist or a bound service the
     * pending flags are kept for onServiceConnected.
     */
    private void refreshPlaylistView() {
        if (this.recyclerView == null) {
            return;
        }

        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1584602110_50f4792ea3));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }

        this.restoreListPosition();
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                boolean isSame = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // Starts the track only when the service is stopped, or paused on a different
                // playlist; for example, if it is paused on this same playlist nothing is started,
                // so a paused track here is not replaced.
                if (this.audioService.isStopped() || this.audioService.isPaused() && !isSame) {
                    this.playTrack(this.autoPlayTrack);
                }

                this.autoPlayTrack = -1;
            } else {
                if (!this.pendingPlaylistRefresh) {
                    return;
                }

                boolean isSame = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !isSame) {
                    this.playTrack(0);
                }
            }

            this.pendingPlaylistRefresh = false;
        }
    }

    /**
     * Mode settings live in a fixed-name preferences file, separate from the per-activity
     * getPreferences file used for the list position.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.ixlerel.dev15933.app111694.AudioActivity", 0);
    }

    /**
     * Resolution order is stored preference, then the activity's playlist, then the service, then
     * OFF. getSavedRepeatMode supplies OFF when nothing is stored, so the later fallbacks are
     * reached only when getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = this.getSavedRepeatMode();
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.repeatMode;
            } else if (this.audioService != null) {
                mode = this.audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }

        return mode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = this.getSavedShuffleMode();
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                mode = this.audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = this.getPrefs();
        // valueOf throws IllegalArgumentException if the stored string is not a RepeatMode name.
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    /**
     * Same pattern as the repeat mode: SEQUENTIAL is the default when PLAYLIST_MODE has never been
     * written, and an unknown stored name makes valueOf throw.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = this.getPrefs();
        return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Scrolls to the index saved by saveListPosition, or to the top when none was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = this.getPreferences(0);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, using 0 when no row is fully visible (-1), together with
     * the playlist's state name and current track index.
     */
    private void saveListPosition() {
        if (this.layoutManager != null) {
            int listIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }

            SharedPreferences prefs = this.getPreferences(0);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.state.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * Puts the seek bar and current-time label back at zero, looking the seek bar up again if
     * onStop dropped it.
     */
    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }

        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setCurrentTime("0:00");
    }

    /**
     * Most UI updates are gated on this: the service must hold the same playlist as this activity,
     * not merely be playing something.
     */
    private boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * From API 23 writing system settings needs a separately granted permission, which
     * Settings.System.canWrite reports; earlier versions need no check.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as having a radio; phone type 0 (no phone) disables the
     * ringtone option and the ringtone path of setAsSound.
     */
    private boolean hasCellularRadio() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    private void startTimeBlink() {
        if (this.timeBlinker != null) {
            this.timeBlinker.start();
        }
    }

    /**
     * "mounted" is the value Environment reports when external storage is readable and writable.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view as a spinner. If the menu item does not exist yet,
     * refreshSpinning records the request and onCreateOptionsMenu replays it; once the spinner is
     * started the flag is cleared.
     */
    private void startRefreshSpinner() {
        boolean cancel;
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
            cancel = false;
        } else {
            cancel = true;
        }

        this.refreshSpinning = cancel;
    }

    private void stopRefreshSpinner() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }

        this.refreshSpinning = false;
    }

    /**
     * Rebuilds the playback area from the service. On this playlist: the seek bar is enabled,
     * sized to the duration, positioned, given a seek listener, and the progress updater is
     * scheduled when playing. Otherwise everything is reset to "0:00" and no_track and the list is
     * redrawn. The seek bar is looked up afresh because onStop clears it.
     */
    private void refreshPlaybackUi() {
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isPlayingThisPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.isPrepared()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is taken from the service only when no title view is cached, no
                    // title was set yet, or it still says no_track, so error text shown by the
                    // receiver is not overwritten.
                    if (this.trackTitleView == null || this.statusText == null || this.statusText.equals(this.getString(R.string.no_track))) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    int position = this.audioService.getCurrentPosition();
                    String timeStr;
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        timeStr = TimeFormat.format(position);
                    } else {
                        this.seekBar.setProgress(0);
                        timeStr = "0:00";
                    }

                    this.setCurrentTime(timeStr);
                    int duration = this.audioService.getDuration();
                    this.setTotalTime(duration != -1 ? TimeFormat.format(duration) : "0:00");
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }

                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek, and only when the service plays this playlist; the
                        // time label follows the drag either way.
                        if (fromUser && Audioplayer_1584602110_50f4792ea3.this.audioService != null) {
                            if (Audioplayer_1584602110_50f4792ea3.this.isPlayingThisPlaylist()) {
                                Audioplayer_1584602110_50f4792ea3.this.audioService.seekTo(progress);
                            }

                            Audioplayer_1584602110_50f4792ea3.this.setCurrentTime(TimeFormat.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                this.updatePlayPauseButtons(this.audioService.isPlaying());
                return;
            }

            this.seekBar.setEnabled(false);
            this.seekBar.setProgress(0);
            this.updatePlayPauseButtons(false);
            this.setCurrentTime("0:00");
            this.setTotalTime("0:00");
            this.setTrackTitle(this.getString(R.string.no_track));
            this.stopTimeBlink();
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Saves the playlist JSON through PlaylistManager. The playlist is registered as the manager's
     * current one before the service is started so the save request finds it; completion arrives
     * as PLAYLIST_SAVED.
     */
    private void savePlaylist() {
        Intent i = new Intent("com.ixlerel.dev15933.app111694.Audioplayer_1584602110_50f4792ea3.PlaylistManager.action.SAVE", (Uri) null, this, Audioplayer_1584602110_50f4792ea3_PlaylistManager.class);
        i.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", "Audioplayer_1584602110_50f4792ea3_playlist.json");
        Audioplayer_1584602110_50f4792ea3_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(i);
    }

    private void updateModeIndicators() {
        this.updateShuffleIndicator(this.getShuffleMode());
        this.updateRepeatIndicator(this.getRepeatMode());
    }

    /**
     * Stopping the blink also forces the label visible so it is never left hidden mid-blink;
     * nothing happens if the label was never looked up.
     */
    private void stopTimeBlink() {
        if (this.timeBlinker != null && this.currentTimeView != null) {
            this.timeBlinker.stop();
            this.currentTimeView.setVisibility(0);
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions come from taps outside a valid row and are ignored.
        if (position < 0) {
            return;
        }

        this.playTrack(position);
        getAnalyticsEventName();
        this.getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (this.ringtoneMenuEnabled && this.hasCellularRadio()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationMenuEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmMenuEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareMenuEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audioplayer_1584602110_50f4792ea3_activity_title);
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
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with the "material" style name.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50 is the request code used when opening the write-settings screen. If the permission is
        // now granted and a request is waiting, it resumes with the storage-permission step;
        // otherwise the waiting request is dropped.
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingRingtoneType != -1 && this.pendingTrackIndex != -1) {
                    this.setSoundWithPermission(this.pendingRingtoneType, this.pendingTrackIndex);
                }
            } else {
                this.pendingRingtoneType = -1;
                this.pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes the control buttons. Play hands the playlist to the service and plays its current
     * index (or 0 without a playlist); pause and stop send the service's actions. Previous and
     * next control the service when it plays this playlist, and otherwise only move this
     * playlist's cursor and redraw the list.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.errorCount = 0;
                    Intent serviceIntent = new Intent(this.audioService.getPlayAction(), (Uri) null, this, this.audioService.getClass());
                    serviceIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
                    this.startService(serviceIntent);
                    getAnalyticsEventName();
                    this.getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), (Uri) null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), (Uri) null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), (Uri) null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), (Uri) null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToNext(Playlist.PlaylistAdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE with a toast.
                if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a
                // toast for each step.
                Playlist.RepeatMode mode = this.getRepeatMode();
                switch (mode) {
                    case OFF:
                        this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the track position; -1 means the item was not built by this activity, so
        // the base class handles it.
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();
        if (groupId == 6) {
            if (this.playlist != null) {
                AudioItem audioItem = this.playlist.getItem(position);
                if (audioItem != null) {
                    // The item is stored before showDialog(3) because onPrepareDialog for that
                    // dialog reads it to start the fetch.
                    this.pendingTrackInfoItem = audioItem;
                    this.showDialog(3);
                }
            }

            return true;
        }

        AudioItem audioItem;
        switch (groupId) {
            case 1:
                if (this.ringtoneMenuEnabled) {
                    // The write-settings permission is checked first, then setSoundWithPermission
                    // handles the storage permission, so either step may pause the request until
                    // the user answers.
                    if (this.canWriteSettings()) {
                        this.setSoundWithPermission(1, position);
                    } else {
                        this.requestWriteSettingsPermission(1, position);
                    }
                }
                break;
            case 2:
                if (this.notificationMenuEnabled) {
                    if (this.canWriteSettings()) {
                        this.setSoundWithPermission(2, position);
                    } else {
                        this.requestWriteSettingsPermission(2, position);
                    }
                }
                break;
            case 3:
                if (this.alarmMenuEnabled) {
                    if (this.canWriteSettings()) {
                        this.setSoundWithPermission(3, position);
                    } else {
                        this.requestWriteSettingsPermission(3, position);
                    }
                }
                break;
            case 4:
                if (this.shareMenuEnabled) {
                    Intent intent = null;
                    if (this.playlist != null) {
                        audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            // The share text is the formatted track, falling back to a
                            // listening_to line with the app name when formatting yields nothing.
                            String itemText = this.formatNowPlaying(audioItem);
                            if (itemText.length() == 0) {
                                itemText = this.getString(R.string.listening_to, AppInfo.getName(this, this.accentColor));
                            }

                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", itemText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, 1).show();
                    }

                    if (intent != null) {
                        this.startActivity(intent);
                    }
                }
                break;
            // Downloads a cacheable, non-live track and plays it afterwards. The play request is
            // packed into a PendingIntent for AudioService holding the track index, playlist id,
            // manager prefix, title, and a nested PendingIntent that loads this activity's saved
            // playlist.
            case 11:
                if (this.playlist != null) {
                    audioItem = this.playlist.getItem(position);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        // Each PendingIntent gets its own request code from UniqueIds so it is not
                        // matched to an earlier PendingIntent.
                        int requestCode = UniqueIds.next();
                        Playlist playlist = this.playlist;
                        String mediaTitle = audioItem.title;
                        Intent autoPlayIntent = new Intent("com.ixlerel.dev15933.app111694.audio.action.PLAY", (Uri) null, this, AudioService.class);
                        autoPlayIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TRACK_INDEX", position);
                        autoPlayIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            autoPlayIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYLIST_ID", playlist.id);
                        }

                        autoPlayIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1584602110_50f4792ea3_PlaylistManager.getActionPrefix());
                        if (mediaTitle != null && !mediaTitle.isEmpty()) {
                            autoPlayIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TITLE", mediaTitle);
                        }

                        Intent loadIntent = Audioplayer_1584602110_50f4792ea3_PlaylistManager.createLoadIntent(this, "Audioplayer_1584602110_50f4792ea3_playlist.json");
                        autoPlayIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, UniqueIds.next(), loadIntent, 0));
                        PendingIntent pendingPlayIntent = PendingIntent.getService(this, requestCode, autoPlayIntent, 0);
                        if (pendingPlayIntent != null) {
                            // With a bound cache service the download is queued directly;
                            // otherwise a DOWNLOAD intent carrying the same URI and auto-play
                            // PendingIntent starts the service.
                            if (this.cacheService != null) {
                                this.cacheService.downloadFile(audioItem.uri, false, true, pendingPlayIntent);
                            } else {
                                Intent serviceIntent = new Intent("com.ixlerel.dev15933.app111694.AudioCache.action.DOWNLOAD", (Uri) null, this.getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI", audioItem.uri);
                                serviceIntent.putExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY", true);
                                serviceIntent.putExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY_INTENT", pendingPlayIntent);
                                this.startService(serviceIntent);
                            }

                            getAnalyticsEventName();
                            this.getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, 1).show();
                        }
                    }
                }
                break;
            // Queues a download without auto-play, directly or through a DOWNLOAD intent when the
            // cache service is not bound.
            case 12:
                if (this.playlist != null) {
                    audioItem = this.playlist.getItem(position);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        if (this.cacheService == null) {
                            Intent intent = new Intent("com.ixlerel.dev15933.app111694.AudioCache.action.DOWNLOAD", (Uri) null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY", false);
                            this.startService(intent);
                        } else {
                            this.cacheService.queueDownload(audioItem.uri);
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; without it nothing is done.
            case 13:
                if (this.playlist != null && this.cacheService != null) {
                    audioItem = this.playlist.getItem(position);
                    if (audioItem != null) {
                        this.cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
                this.playTrack(position);
                getAnalyticsEventName();
                this.getActivityTitleForAnalytics();
                break;
            case 16:
                // Pause and stop act only when the chosen row is the service's current track of
                // this same playlist.
                if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                    this.audioService.errorCount = 0;
                    this.audioService.setContinuous(false);
                    this.startService(new Intent(this.audioService.getPauseAction(), (Uri) null, this, this.audioService.getClass()));
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                    this.audioService.errorCount = 0;
                    this.audioService.setContinuous(false);
                    this.startService(new Intent(this.audioService.getStopAction(), (Uri) null, this, this.audioService.getClass()));
                }
                break;
            // Restarts the current track from 0 and resets its cache count; for other rows only
            // the count is reset, which needs the cache service. The list is redrawn only if
            // something changed.
            case 18:
                if (this.audioService != null && this.playlist != null) {
                    boolean changed = false;
                    if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.errorCount = 0;
                        this.audioService.setContinuous(false);
                        this.audioService.seekTo(0);
                        if (this.cacheService != null) {
                            this.cacheService.setItemCount(this.playlist.getItemKey(position), 0);
                        }

                        changed = true;
                    } else if (this.cacheService != null) {
                        this.cacheService.setItemCount(this.playlist.getItemKey(position), 0);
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
            // Deletes the cached file, directly or through a DELETE intent when the cache service
            // is not bound.
            case 19:
                if (this.playlist != null) {
                    audioItem = this.playlist.getItem(position);
                    if (audioItem != null) {
                        if (this.cacheService == null) {
                            Intent cacheIntent = new Intent("com.ixlerel.dev15933.app111694.AudioCache.action.DELETE", (Uri) null, this.getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI", audioItem.uri);
                            this.startService(cacheIntent);
                        } else {
                            this.cacheService.deleteFile(audioItem.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Startup order: inflate the music controls, wire the buttons, set up the list, restore
        // saved state, read the launch intent, then obtain a playlist and apply the theme.
        super.onCreate(savedInstanceState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Audioplayer_1584602110_50f4792ea3_activity_title);
        ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With -1 the inflated controls keep the id from their own layout; a failed inflate
            // hides the stub.
            stub.setInflatedId(-1);
            if (stub.inflate() == null) {
                stub.setVisibility(8);
            }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton prev = (ImageButton) this.findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }

        ImageButton next = (ImageButton) this.findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }

        ImageButton shuffleIndicator = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }

        ImageButton repeatIndicator = (ImageButton) this.findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.accentColor == -1) {
            this.accentColor = AppInfo.load(this);
        }

        boolean gettingTrackInfo;
        // The info dialog counts as in progress when it was showing or an item was still being
        // fetched; that choice later changes the playlist load age.
        if (savedInstanceState != null) {
            gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = gettingTrackInfo;
            this.lastErrorHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingTrackInfoItem != null) {
                gettingTrackInfo = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            gettingTrackInfo = false;
        }

        Intent intent = this.getIntent();
        // The auto-play extra is read only on a fresh start, so recreating the activity after
        // rotation does not restart the track.
        if (intent != null && savedInstanceState == null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        this.pendingPlaylistRefresh = false;
        // While the manager is already loading, the activity waits for its broadcast and only
        // restores the expandable flag and spinner. Otherwise an expandable playlist is loaded
        // from saved JSON with a one-day limit (86,400,000 ms), or a limit of 0 around the info
        // dialog, and a fixed playlist is built directly from the resource arrays.
        if (!Audioplayer_1584602110_50f4792ea3_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1584602110_50f4792ea3_track_types, R.array.Audioplayer_1584602110_50f4792ea3_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                this.loadPlaylist(!this.showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.name = "Audioplayer_1584602110_50f4792ea3/playlist_18";
                Playlist.PlaylistExpander resourceExpander = expander.withResources(this, R.array.Audioplayer_1584602110_50f4792ea3_track_files, R.array.Audioplayer_1584602110_50f4792ea3_track_titles, R.array.Audioplayer_1584602110_50f4792ea3_track_descriptions, R.array.Audioplayer_1584602110_50f4792ea3_track_types);
                resourceExpander.sourceType = Playlist.PlaylistSourceType.AUTOMATIC;
                resourceExpander.shuffleMode = this.getShuffleMode();
                resourceExpander.repeatMode = this.getRepeatMode();
                resourceExpander.ownerClassName = this.getClass().getName();
                this.playlist = resourceExpander.build();
                this.refreshPlaylistView();
            }
        } else {
            if (savedInstanceState == null) {
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1584602110_50f4792ea3_track_types, R.array.Audioplayer_1584602110_50f4792ea3_track_files);
            }

            if (Audioplayer_1584602110_50f4792ea3_PlaylistManager.isExpanding(this)) {
                this.startRefreshSpinner();
            }
        }

        // Stream 3 is the music stream, so the volume keys adjust media volume on this screen.
        this.setVolumeControlStream(3);
        AdHelper.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }

        // -1 asks applyToolbarTheme to take its colours from the toolbar theme;
        // onToolbarSwatchReady may apply an explicit colour later.
        this.applyToolbarTheme(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 shows track details and clears showingTrackInfo when closed; dialog 3 is an
        // indeterminate progress dialog whose cancel stops the info task and forgets the pending
        // item.
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Audioplayer_1584602110_50f4792ea3.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audioplayer_1584602110_50f4792ea3.this.showingTrackInfo = false;
                    }
                }).create();
            case 3:
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(this.getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancelling only acts while a task exists; after the result arrived the
                        // task field is already null.
                        if (Audioplayer_1584602110_50f4792ea3.this.trackInfoTask != null) {
                            Audioplayer_1584602110_50f4792ea3.this.trackInfoTask.cancel(true);
                            Audioplayer_1584602110_50f4792ea3.this.trackInfoTask = null;
                            Audioplayer_1584602110_50f4792ea3.this.pendingTrackInfoItem = null;
                            Audioplayer_1584602110_50f4792ea3.this.removeDialog(3);
                        }
                    }
                });
                return dialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share item is always shown as an action (2) when sharing is enabled and removed from
        // the menu otherwise.
        if (this.shareOptionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(2);
                if (shareItem != null) {
                    shareItem.setShowAsAction(2);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only for expandable playlists; a spinner requested before the
        // menu existed starts here.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshSpinning) {
                this.startRefreshSpinner();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.pendingTrackInfoItem = null;
        this.audioService = null;
        if (this.timeBlinker != null) {
            this.timeBlinker.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Shuffle choices return false, so the base class also sees them; stop is sent only
            // with a bound service.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, 1).show();
                handled = true;
                break;
            case R.id.refresh:
                this.saveListPosition();
                this.expandPlaylist();
                getAnalyticsEventName();
                this.getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, (String) null);
                    handled = true;
                    break;
                }

                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, (String) null);
                    handled = true;
                    break;
                }

                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, (String) null);
                    handled = true;
                    break;
                }

                handled = false;
                break;
            case R.id.share:
                String text = "";
                // Share text prefers the service's now-playing text while it is prepared, adding
                // the stream URI for streams; otherwise the activity's current track is formatted.
                // An empty result falls back to a listening_to line with the app name.
                if (this.audioService != null && this.audioService.isPrepared()) {
                    String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                        text = this.getString(R.string.listening_to, nowPlaying);
                    }

                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isStream()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }

                        text = text + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    text = this.formatNowPlaying(this.playlist.getCurrentItem());
                }

                String shareText = text.length() == 0 ? this.getString(R.string.listening_to, AppInfo.getName(this, this.accentColor)) : text;
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                this.startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, (String) null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, (String) null);
                handled = false;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), (Uri) null, this, this.audioService.getClass()));
                }

                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The scroll position and playlist state are saved on every pause so they survive the
        // activity being stopped or killed.
        super.onPause();
        this.saveListPosition();
        this.retainingInstance = false;
    }

    /**
     * Dialog 2 is filled from the trackInfo fields, showing each of the artist, album, year,
     * stream and description sections only when its text is non-empty and hiding its heading,
     * divider and value (GONE) otherwise. Dialog 3 starts the fetch for pendingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleTextView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    titleTextView.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle
                            : this.getString(R.string.track_has_no_title));
                }

                View labelView = this.trackInfoView.findViewById(R.id.artist_heading);
                View lineView = this.trackInfoView.findViewById(R.id.artist_line);
                TextView value = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(0);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(0);
                    }

                    if (value != null) {
                        value.setText(this.trackInfoArtist);
                        value.setVisibility(0);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(8);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(8);
                    }

                    if (value != null) {
                        value.setVisibility(8);
                    }
                }

                labelView = this.trackInfoView.findViewById(R.id.album_heading);
                lineView = this.trackInfoView.findViewById(R.id.album_line);
                value = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(0);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(0);
                    }

                    if (value != null) {
                        value.setText(this.trackInfoAlbum);
                        value.setVisibility(0);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(8);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(8);
                    }

                    if (value != null) {
                        value.setVisibility(8);
                    }
                }

                labelView = this.trackInfoView.findViewById(R.id.year_heading);
                lineView = this.trackInfoView.findViewById(R.id.year_line);
                value = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(0);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(0);
                    }

                    if (value != null) {
                        value.setText(this.trackInfoYear);
                        value.setVisibility(0);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(8);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(8);
                    }

                    if (value != null) {
                        value.setVisibility(8);
                    }
                }

                labelView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
                value = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(0);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(0);
                    }

                    if (value != null) {
                        value.setText(this.trackInfoShoutcast);
                        value.setVisibility(0);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(8);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(8);
                    }

                    if (value != null) {
                        value.setVisibility(8);
                    }
                }

                labelView = this.trackInfoView.findViewById(R.id.description_heading);
                lineView = this.trackInfoView.findViewById(R.id.description_line);
                value = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(0);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(0);
                    }

                    if (value != null) {
                        value.setText(this.trackInfoDescription);
                        value.setVisibility(0);
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the text is laid out;
                            // scrolling earlier could be clamped to the old content height.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Audioplayer_1584602110_50f4792ea3.this.trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(8);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(8);
                    }

                    if (value != null) {
                        value.setVisibility(8);
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem item = this.pendingTrackInfoItem;
            if (item != null) {
                // Live streams query stream metadata unless the same URI already returned nothing,
                // in which case the empty dialog is shown right away.
                if (item.type.isLiveStream()) {
                    if (this.differsFromLastError(item.uri)) {
                        this.pendingTrackInfoItem = item;
                        OnInfoTaskListener callback = new OnInfoTaskListener() {
                            @Override
                            public void onInfoReady(ItemResult result) {
                                Audioplayer_1584602110_50f4792ea3.this.showTrackInfo(item, result);
                            }
                        };
                        MediaCallbacks shoutcastTask = new MediaCallbacks(callback);
                        this.trackInfoTask = shoutcastTask;
                        shoutcastTask.execute(new String[]{item.uri});
                        return;
                    }

                    this.showTrackInfo(item, ItemResult.empty());
                    return;
                }

                this.pendingTrackInfoItem = item;
                // Shared callback for local and remote tag reads: it clears the task, then on the
                // main thread replaces the progress dialog with the info dialog, using the item's
                // own title when the tags have none.
                OnTrackInfoListener callback = new OnTrackInfoListener() {
                    @Override
                    public void onTrackInfoReady(final String title, final String artist, final String album, final String year) {
                        Audioplayer_1584602110_50f4792ea3.this.trackInfoTask = null;
                        Audioplayer_1584602110_50f4792ea3.this.pendingTrackInfoItem = null;
                        if (Audioplayer_1584602110_50f4792ea3.this.handler != null) {
                            Audioplayer_1584602110_50f4792ea3.this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Audioplayer_1584602110_50f4792ea3.this.removeDialog(3);
                                    Audioplayer_1584602110_50f4792ea3.this.trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                                    Audioplayer_1584602110_50f4792ea3.this.trackInfoArtist = artist;
                                    Audioplayer_1584602110_50f4792ea3.this.trackInfoAlbum = album;
                                    Audioplayer_1584602110_50f4792ea3.this.trackInfoYear = year;
                                    Audioplayer_1584602110_50f4792ea3.this.trackInfoShoutcast = "";
                                    Audioplayer_1584602110_50f4792ea3.this.trackInfoDescription = item.description;
                                    Audioplayer_1584602110_50f4792ea3.this.trackInfoScrollY = 0;
                                    Audioplayer_1584602110_50f4792ea3.this.showingTrackInfo = true;
                                    Audioplayer_1584602110_50f4792ea3.this.showDialog(2);
                                }
                            });
                        }
                    }
                };
                // Asset tracks are read through a file descriptor from the app's assets, prefixed
                // with the playlist folder when one is set. If the asset cannot be opened, the
                // dialog still appears, showing only the item's title and description.
                if (item.isAsset()) {
                    LocalInfoTask localTask = new LocalInfoTask(callback);
                    this.trackInfoTask = localTask;
                    try {
                        String fileName = item.uri;
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        localTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.pendingTrackInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Audioplayer_1584602110_50f4792ea3.this.removeDialog(3);
                                    Audioplayer_1584602110_50f4792ea3.this.trackInfoTitle = item.title;
                                    Audioplayer_1584602110_50f4792ea3.this.trackInfoArtist = "";
                                    Audioplayer_1584602110_50f4792ea3.this.trackInfoAlbum = "";
                                    Audioplayer_1584602110_50f4792ea3.this.trackInfoYear = "";
                                    Audioplayer_1584602110_50f4792ea3.this.trackInfoShoutcast = "";
                                    Audioplayer_1584602110_50f4792ea3.this.trackInfoDescription = item.description;
                                    Audioplayer_1584602110_50f4792ea3.this.showingTrackInfo = true;
                                    Audioplayer_1584602110_50f4792ea3.this.showDialog(2);
                                }
                            });
                        }
                        return;
                    }
                }

                // Other tracks are read from their URI by a stream info task.
                StreamInfoTask streamTask = new StreamInfoTask(callback);
                this.trackInfoTask = streamTask;
                streamTask.execute(new String[]{item.uri});
                return;
            }

            // Without a pending item, for example after a recreation that saved none, the progress
            // dialog is removed again.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Audioplayer_1584602110_50f4792ea3.this.removeDialog(3);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Ticks the menu radio items that match the current shuffle and repeat modes, with OFF as
        // the default repeat choice.
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu subMenu = shuffleModeItem.getSubMenu();
            if (subMenu != null) {
                MenuItem modeItem = subMenu.findItem(this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu subMenu = repeatModeItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = this.getRepeatMode();
                int resId = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK:
                        resId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        resId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }

                MenuItem modeItem = subMenu.findItem(resId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 to 3 are the menu types passed by setSoundWithPermission, and 3 is
        // mapped to sound type 4 as there. An empty result array, as on an interrupted request,
        // counts as denied. The pending values are cleared whatever the outcome.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.setAsSound(this.pendingTrackIndex, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.setAsSound(this.pendingTrackIndex, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.setAsSound(this.pendingTrackIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        this.pendingRingtoneType = -1;
        this.pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on restart: a playlist whose status is EXPANDED
        // is expanded again, and a SAVED one is reloaded if no older than one day.
        if (this.playlistExpandable) {
            AdHelper.reset();
            PlaylistStatus status = Audioplayer_1584602110_50f4792ea3_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
                return;
            }

            if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // it.
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys written here are the ones onCreate reads back; the scroll offset is taken from the
        // live dialog view only while the info dialog is showing.
        super.onSaveInstanceState(outState);
        if (this.pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }

        outState.putString("LastBad7Html", this.lastErrorHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.refreshSpinning);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    public void onStart() {
        // Binds with the START action unless a bind is already requested or connected, registers
        // the three local receivers, and refreshes the playback area.
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev15933.app111694.audio.action.START", (Uri) null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.playerConnection, 1);
        }

        IntentFilter filter;
        if (this.audioReceiver == null) {
            filter = new IntentFilter("com.ixlerel.dev15933.app111694.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev15933.app111694.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev15933.app111694.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev15933.app111694.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev15933.app111694.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new Audioplayer_1584602110_50f4792ea3.AudioServiceReceiver();
            if (this.audioReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioReceiver, filter);
            }
        }

        if (this.ringtoneReceiver == null) {
            filter = new IntentFilter("com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev15933.app111694.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Audioplayer_1584602110_50f4792ea3.SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        if (this.playlistReceiver == null) {
            filter = new IntentFilter("com.ixlerel.dev15933.app111694.Audioplayer_1584602110_50f4792ea3.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev15933.app111694.Audioplayer_1584602110_50f4792ea3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev15933.app111694.Audioplayer_1584602110_50f4792ea3.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev15933.app111694.Audioplayer_1584602110_50f4792ea3.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev15933.app111694.Audioplayer_1584602110_50f4792ea3.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Audioplayer_1584602110_50f4792ea3.PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistReceiver, filter);
            }
        }

        this.refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Expandable playlists are saved on stop unless the manager is already saving.
        if (this.playlistExpandable && !Audioplayer_1584602110_50f4792ea3_PlaylistManager.isBusySaving(this)) {
            this.savePlaylist();
        }

        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }

        // Unbinding clears both bind flags so onStart can bind again.
        if (this.serviceBound || this.bindRequested) {
            this.unbindService(this.playerConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }

        if (this.audioReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        // Cached views are dropped so the next refresh looks them up in the current layout.
        this.trackTitleView = null;
        this.seekBar = null;
        this.stopRefreshSpinner();
    }

    @Override
    protected void onToolbarSwatchReady(int titleTextColor, int iconTintColor) {
        // A title colour of -1 leaves the controls' background unchanged; the icon colour is
        // applied in either case.
        if (titleTextColor != -1) {
            this.toolbarColor = titleTextColor;
            LinearLayout musicControlsLayout = (LinearLayout) this.findViewById(R.id.music_controls);
            if (musicControlsLayout != null) {
                musicControlsLayout.setBackgroundColor(this.toolbarColor);
            }
        }

        this.applyToolbarTheme(iconTintColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev15933.app111694.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Reacts to PlaylistManager broadcasts: a loaded or expanded playlist is adopted with the
     * current modes and synced into the service; NOT_LOADED triggers an expansion; expansion end
     * or ERROR_EXPANDING stops the spinner; SAVED needs no action.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean mustRestart;
            if ("com.ixlerel.dev15933.app111694.Audioplayer_1584602110_50f4792ea3.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before `playlist` is replaced, so it compares the service against the
                // old playlist: true when the service has none or holds the same one, meaning it
                // should receive the new copy.
                mustRestart = Audioplayer_1584602110_50f4792ea3.this.audioService != null && (Audioplayer_1584602110_50f4792ea3.this.audioService.getPlaylist() == null || Audioplayer_1584602110_50f4792ea3.this.audioService.getPlaylist().isSamePlaylist(Audioplayer_1584602110_50f4792ea3.this.playlist));
                Playlist.RepeatMode repeatMode = Audioplayer_1584602110_50f4792ea3.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1584602110_50f4792ea3.this.getShuffleMode();
                Playlist loaded = Audioplayer_1584602110_50f4792ea3_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    Audioplayer_1584602110_50f4792ea3.this.playlist = loaded;
                    Audioplayer_1584602110_50f4792ea3.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1584602110_50f4792ea3.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1584602110_50f4792ea3.this.syncServicePlaylist(Audioplayer_1584602110_50f4792ea3.this.playlist);
                    Audioplayer_1584602110_50f4792ea3.this.refreshPlaylistView();
                    Audioplayer_1584602110_50f4792ea3.this.updateModeIndicators();
                    // A loaded playlist is saved again after adopting the current modes; the
                    // expanded path needs no save because the expand request already asked the
                    // manager to save.
                    Audioplayer_1584602110_50f4792ea3.this.savePlaylist();
                    if (mustRestart) {
                        Audioplayer_1584602110_50f4792ea3.this.audioService.setPlaylist(Audioplayer_1584602110_50f4792ea3.this.playlist);
                        Audioplayer_1584602110_50f4792ea3.this.audioService.errorCount = 0;
                    }

                    Audioplayer_1584602110_50f4792ea3.this.refreshPlaybackUi();
                    if (Audioplayer_1584602110_50f4792ea3.this.audioService != null && Audioplayer_1584602110_50f4792ea3.this.isPlayingThisPlaylist()
                            && Audioplayer_1584602110_50f4792ea3.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Audioplayer_1584602110_50f4792ea3.this.startTimeBlink();
                    }
                }
            } else if ("com.ixlerel.dev15933.app111694.Audioplayer_1584602110_50f4792ea3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Audioplayer_1584602110_50f4792ea3.this.expandPlaylist();
            } else if ("com.ixlerel.dev15933.app111694.Audioplayer_1584602110_50f4792ea3.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                mustRestart = Audioplayer_1584602110_50f4792ea3.this.audioService != null && (Audioplayer_1584602110_50f4792ea3.this.audioService.getPlaylist() == null || Audioplayer_1584602110_50f4792ea3.this.audioService.getPlaylist().isSamePlaylist(Audioplayer_1584602110_50f4792ea3.this.playlist));
                Playlist.RepeatMode repeatMode = Audioplayer_1584602110_50f4792ea3.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1584602110_50f4792ea3.this.getShuffleMode();
                Playlist expanded = Audioplayer_1584602110_50f4792ea3_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    Audioplayer_1584602110_50f4792ea3.this.playlist = expanded;
                    Audioplayer_1584602110_50f4792ea3.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1584602110_50f4792ea3.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1584602110_50f4792ea3.this.syncServicePlaylist(Audioplayer_1584602110_50f4792ea3.this.playlist);
                    Audioplayer_1584602110_50f4792ea3.this.refreshPlaylistView();
                    Audioplayer_1584602110_50f4792ea3.this.updateModeIndicators();
                    if (mustRestart) {
                        Audioplayer_1584602110_50f4792ea3.this.audioService.setPlaylist(Audioplayer_1584602110_50f4792ea3.this.playlist);
                        Audioplayer_1584602110_50f4792ea3.this.audioService.errorCount = 0;
                    }
                }

                Audioplayer_1584602110_50f4792ea3.this.stopRefreshSpinner();
            } else if (!"com.ixlerel.dev15933.app111694.Audioplayer_1584602110_50f4792ea3.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                if ("com.ixlerel.dev15933.app111694.Audioplayer_1584602110_50f4792ea3.PlaylistManager.broadcast.ERROR".equals(action)) {
                    String statusName = intent.getStringExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.STATUS");
                    if (statusName != null) {
                        // valueOf turns the status name back into a PlaylistStatus; only
                        // ERROR_EXPANDING changes the UI, by stopping the spinner.
                        PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                        switch (status) {
                            case ERROR_EXPANDING:
                                Audioplayer_1584602110_50f4792ea3.this.stopRefreshSpinner();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Applies AudioService broadcasts to the screen; broadcasts are ignored while the service
     * plays a different playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Audioplayer_1584602110_50f4792ea3.this.isPlayingThisPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev15933.app111694.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
                // Preparing and Playing show the pause button and stop blinking; Stopped resets
                // progress and blanks a real title; Paused shows play and starts the blink. The
                // list is redrawn afterwards so row states match.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    case Preparing:
                        if (Audioplayer_1584602110_50f4792ea3.this.audioService != null) {
                            Audioplayer_1584602110_50f4792ea3.this.setTrackTitle(Audioplayer_1584602110_50f4792ea3.this.audioService.getNowPlayingText());
                        }

                        Audioplayer_1584602110_50f4792ea3.this.updatePlayPauseButtons(true);
                        Audioplayer_1584602110_50f4792ea3.this.stopTimeBlink();
                        if (Audioplayer_1584602110_50f4792ea3.this.seekBar != null) {
                            Audioplayer_1584602110_50f4792ea3.this.seekBar.setProgress(0);
                        }

                        Audioplayer_1584602110_50f4792ea3.this.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        Audioplayer_1584602110_50f4792ea3.this.resetProgress();
                        Audioplayer_1584602110_50f4792ea3.this.updatePlayPauseButtons(false);
                        Audioplayer_1584602110_50f4792ea3.this.stopTimeBlink();
                        if (Audioplayer_1584602110_50f4792ea3.this.statusText != null && !Audioplayer_1584602110_50f4792ea3.this.statusText.equals(Audioplayer_1584602110_50f4792ea3.this.getString(R.string.no_track))) {
                            Audioplayer_1584602110_50f4792ea3.this.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        Audioplayer_1584602110_50f4792ea3.this.refreshPlaybackUi();
                        Audioplayer_1584602110_50f4792ea3.this.updatePlayPauseButtons(true);
                        Audioplayer_1584602110_50f4792ea3.this.stopTimeBlink();
                        break;
                    case Paused:
                        Audioplayer_1584602110_50f4792ea3.this.updatePlayPauseButtons(false);
                        Audioplayer_1584602110_50f4792ea3.this.startTimeBlink();
                        break;
                    default:
                        break;
                }

                RecyclerView.Adapter adapter = Audioplayer_1584602110_50f4792ea3.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            if ("com.ixlerel.dev15933.app111694.broadcast.POSITION_CHANGED".equals(action)) {
                if (Audioplayer_1584602110_50f4792ea3.this.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev15933.app111694.extra.SEEK_POSITION", 0);
                    Audioplayer_1584602110_50f4792ea3.this.seekBar.setProgress(seekPosition);
                    Audioplayer_1584602110_50f4792ea3.this.setCurrentTime(TimeFormat.format(seekPosition));
                }
                return;
            }

            // An empty now-playing text shows no_track; a real text is blanked while the service
            // is stopped and the title already shows something other than no_track.
            if ("com.ixlerel.dev15933.app111694.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (Audioplayer_1584602110_50f4792ea3.this.audioService != null && Audioplayer_1584602110_50f4792ea3.this.audioService.getState() == AudioService.PlaybackState.Stopped && Audioplayer_1584602110_50f4792ea3.this.statusText != null && !Audioplayer_1584602110_50f4792ea3.this.statusText.equals(Audioplayer_1584602110_50f4792ea3.this.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = Audioplayer_1584602110_50f4792ea3.this.getString(R.string.no_track);
                }

                Audioplayer_1584602110_50f4792ea3.this.setTrackTitle(nowPlayingText);
                return;
            }

            // TRACK_CHANGED has no handling here; ERROR shows the service's message as the title
            // when one is given.
            if (!"com.ixlerel.dev15933.app111694.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev15933.app111694.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Audioplayer_1584602110_50f4792ea3.this.setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Reconciles the cache service's records with the playlist and cache settings in the
     * background, and reports whether any record changed so onPostExecute can redraw the list.
     * `player` must be set before execute, since every step reads through it.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1584602110_50f4792ea3 player;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = this.player.playlist;
            boolean changed = false;
            if (playlist != null && this.player.cacheService != null) {
                boolean saveOfflineFiles = CacheSettings.isOfflineSavingEnabled();
                boolean autoCache = CacheSettings.isAutoCacheEnabled();
                if (this.player.audioService != null) {
                    boolean playingThisPlaylist = this.player.playlist.isSamePlaylist(this.player.audioService.getPlaylist());
                    // When the service plays another playlist, items are compared with
                    // AudioItem.empty() instead of the service's item.
                    AudioItem currentItem = playingThisPlaylist ? this.player.audioService.getCurrentItem() : AudioItem.empty();
                    int count = this.player.playlist.size();
                    for (int i = 0; i < count && !this.isCancelled(); i++) {
                        AudioItem audioItem = this.player.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean isCurrent = audioItem.matches(currentItem);
                            if (this.player.cacheService.contains(uri)) {
                                CacheItem cacheItem = this.player.cacheService.getItem(uri);
                                // Saved entries lose the flag unless offline saving is on and the
                                // file exists. Downloaded entries become saved under those same
                                // conditions, and otherwise fall back to NONE.
                                if (cacheItem.saved) {
                                    if (!(saveOfflineFiles && this.player.isCachedFileAvailable(cacheItem.fileName))) {
                                        this.player.cacheService.setSaved(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.State.DOWNLOADED) {
                                    if (saveOfflineFiles && this.player.isCachedFileAvailable(cacheItem.fileName)) {
                                        this.player.cacheService.setSaved(uri, true);
                                    } else {
                                        this.player.cacheService.setState(uri, CacheItem.State.NONE);
                                    }

                                    changed = true;
                                }

                                CacheItem.State cacheState = cacheItem.state;
                                // With auto-cache on, queued cacheable non-live items are queued
                                // again; PLAYING or STREAMING marks on items that are not current
                                // are turned into STOPPED.
                                if (autoCache && cacheState == CacheItem.State.QUEUED) {
                                    if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                                        this.player.cacheService.queueDownload(audioItem.uri);
                                    }
                                } else if ((cacheState == CacheItem.State.PLAYING || cacheState == CacheItem.State.STREAMING) && (!playingThisPlaylist || !isCurrent)) {
                                    this.player.cacheService.setState(uri, CacheItem.State.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current item's record follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused.
                            if (playingThisPlaylist && isCurrent) {
                                if (this.player.audioService.isPlaying()) {
                                    if (this.player.audioService.isStreaming()) {
                                        this.player.cacheService.setState(uri, CacheItem.State.STREAMING);
                                    } else {
                                        this.player.cacheService.setState(uri, CacheItem.State.PLAYING);
                                    }

                                    changed = true;
                                } else if (this.player.audioService.isPaused()) {
                                    this.player.cacheService.setState(uri, CacheItem.State.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound player only the saved and downloaded flags are reconciled,
                    // since there is no current item to compare.
                    int count = this.player.playlist.size();
                    for (int i = 0; i < count && !this.isCancelled(); i++) {
                        AudioItem audioItem = this.player.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            if (this.player.cacheService.contains(uri)) {
                                CacheItem cacheItem = this.player.cacheService.getItem(uri);
                                if (cacheItem.saved) {
                                    if (saveOfflineFiles && this.player.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }

                                    this.player.cacheService.setSaved(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.State.DOWNLOADED) {
                                        continue;
                                    }

                                    if (saveOfflineFiles && this.player.isCachedFileAvailable(cacheItem.fileName)) {
                                        this.player.cacheService.setSaved(uri, true);
                                    } else {
                                        this.player.cacheService.setState(uri, CacheItem.State.NONE);
                                    }
                                }

                                changed = true;
                            }
                        }
                    }
                }
            } else if (this.player.playlist != null) {
                AudioCacheService service = this.player.cacheService;
            }

            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // The list is redrawn only for an uncancelled run that changed something and while the
            // list view exists.
            if (!this.isCancelled() && changed && this.player.recyclerView != null) {
                RecyclerView.Adapter adapter = this.player.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
