/*
 * Shows an audio playlist in a RecyclerView and controls playback through a bound AudioService,
 * mirroring the player in a seek bar, time labels, play/pause buttons and shuffle/repeat
 * indicators. The playlist is either built at once from resource arrays or requested from the
 * companion PlaylistManager service, which loads, expands or saves a JSON file and answers with
 * local broadcasts that PlaylistManagerReceiver turns into a new playlist field.
 * AudioServiceReceiver updates the controls only while the service is playing this activity's
 * playlist, as judged by isCurrentPlaylistPlaying. Binding and receiver registration happen in
 * onStart and are undone in onStop, so audioService and the receivers are live only between those
 * calls. Context-menu sound actions pass through a write-settings check, then a storage permission
 * check, before SetRingtoneService is started, with the pending choice held in pendingRequestCode
 * and pendingItemId across the asynchronous prompts.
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

public class Audioplayer_1578928431_0ad36b1b4b_65539021d6 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextListener {
    private static boolean sFlag = true;
    /**
     * Shared by every instance of this activity; isParentReachable asks it whether the parent
     * identified by "material" can be reached.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Holds the last swatch colour given to onToolbarSwatchReady, which also paints the music
     * controls background with it.
     */
    private int toolbarColor;
    /**
     * Set to true when the framework asks for a non-configuration instance and reset to false in
     * onPause, so it is true only between a configuration-change retain and the next pause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; it follows
     * playlistExpandable and is saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Records that a refresh spinner was requested before the options menu existed;
     * onCreateOptionsMenu replays the request once refreshMenuItem is found.
     */
    private boolean progressPending;
    private MenuItem refreshMenuItem;
    /**
     * Flipped by the blinker runnable on each run, so the current-time label alternates between
     * visible and invisible while playback is paused.
     */
    private boolean titleBlinkVisible = false;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Playlist position of the item waiting for a permission answer; -1 means nothing is pending.
     * It travels with pendingRequestCode and both are cleared together.
     */
    private int pendingItemId = -1;
    /**
     * Mirror of the text last passed to setTrackTitle, kept even when the title view is missing;
     * it is saved in instance state and compared against the no_track string to tell a normal
     * title from an error message.
     */
    private String statusText;
    private Playlist playlist;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Besides stopping the blinker, forces the current-time label back to VISIBLE, because the
     * blinker may have stopped while the label was hidden.
     */
    private void stopBlinking() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when the service is bound, a playlist is loaded and the service holds a playlist
     * that sameAs reports equal to ours; it does not check whether audio is actually playing.
     * Receivers, seek handling and the prev/next buttons use it to decide whether the service's
     * state belongs to this screen.
     */
    private boolean isCurrentPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.sameAs(audioService.getPlaylist());
    }

    /**
     * Looks the label up lazily and caches it; when the layout has no time_total view the text is
     * silently dropped.
     */
    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Same lazy lookup as setTotalTime; the cached view is reused by the blinker, which is why
     * stopBlinking checks it for null.
     */
    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Shows the pause button only when playback is running on this activity's playlist; in every
     * other case, including playback of some other playlist, the play button is shown. When both
     * buttons are found exactly one of them is visible.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean mine;
        if (playing) {
            mine = isCurrentPlaylistPlaying();
        } else {
            mine = false;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (mine) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (mine) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private SeekBar seekBar;

    private TextView trackTitleView;

    /**
     * Builds the share text for an item. With a title, any present artist, album and year are
     * joined in brackets, e.g. title "Song", no album, artist "A", year "2001" gives "Song (A,
     * 2001)". Current items get their uri appended after a space. Without a title the uri is used,
     * and the result is passed through the listening_to format string.
     */
    private String buildListeningText(AudioItem item) {
        String artist;
        String album;
        String year;
        String text;
        boolean hasArtist;
        boolean hasAlbum;
        boolean hasYear;
        String listeningText = "";
        if (item != null) {
            text = item.title;
            if (text != null && text.length() > 0) {
                artist = item.artist;
                album = item.album;
                year = item.year;
                hasArtist = artist != null && artist.length() > 0;
                hasAlbum = album != null && album.length() > 0;
                hasYear = year != null && year.length() > 0;
                // Brackets are added only when at least one of the three details is non-empty, so
                // a title alone stays unbracketed.
                if (hasArtist || hasAlbum || hasYear) {
                    listeningText = text + " (";

                    if (hasArtist) {
                        listeningText += artist;
                        if (hasAlbum) {
                            listeningText += ", " + album;
                        }
                        if (hasYear) {
                            listeningText += ", " + year;
                        }
                    } else if (hasAlbum) {
                        listeningText += album;
                        if (hasYear) {
                            listeningText += ", " + year;
                        }
                    } else if (hasYear) {
                        listeningText += year;
                    }

                    listeningText += ")";
                } else {
                    listeningText = text;
                }
                // For items that report isCurrent, the uri is added after the readable text so the
                // shared message carries the address as well.
                if (item.isCurrent()) {
                    text = item.uri;
                    if (listeningText.length() > 0) {
                        listeningText += " ";
                    }
                    listeningText += text;
                }
            } else {
                // The local named playerType holds the item's uri here and shadows the field of
                // the same name.
                String playerType = item.uri;
                if (playerType != null && playerType.length() > 0) {
                    listeningText = item.uri;
                }
            }
        }
        // Even an empty listeningText (null item, or no title and no uri) is still run through the
        // listening_to format, so the caller receives the formatted resource string.
        text = getString(R.string.listening_to, listeningText);
        return text;
    }

    /**
     * soundTypeSelected is 1, 2 or 3 for ringtone, notification or alarm and doubles as the
     * permission request code, so onRequestPermissionsResult can tell which sound to set. When
     * permission is already granted the sound is set at once and the pending pair is cleared;
     * otherwise it stays stored until the permission answer or a dialog dismissal arrives.
     */
    private void requestStoragePermissionAndSet(int soundTypeSelected, int itemId) {
        pendingRequestCode = soundTypeSelected;
        pendingItemId = itemId;
        int hasWritePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWritePermission == PackageManager.PERMISSION_GRANTED) {
            switch (soundTypeSelected) {
                case 1: {
                    setAsSound(itemId, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    setAsSound(itemId, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    setAsSound(itemId, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }
            // Clearing here matters because onActivityResult re-enters this method only when both
            // pending values are not -1.
            pendingRequestCode = -1;
            pendingItemId = -1;
        } else {
            // When the platform says a rationale should be shown, the request is made only after
            // the user confirms the dialog; cancelling or declining it drops the pending choice.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        // pendingRequestCode still equals soundTypeSelected at
                                        // this point, so the permission result arrives under the
                                        // same 1, 2 or 3 code.
                                        ActivityCompat.requestPermissions(Audioplayer_1578928431_0ad36b1b4b_65539021d6.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;
                                    }
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        pendingRequestCode = -1;
                                        pendingItemId = -1;
                                        break;
                                    }
                                    default: {
                                        pendingRequestCode = -1;
                                        pendingItemId = -1;
                                        break;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingItemId = -1;
                            }
                        }
                );
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        soundTypeSelected);
            }
        }
        return;
    }

    /**
     * Asks PlaylistManager to read the saved playlist file, passing maxAgeMillis through
     * unchanged; onCreate passes 0 while track info is being restored and otherwise 24 * 60 * 60 *
     * 1000 = 86,400,000 ms. The outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast, the second of which triggers expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // load the playlist from persistent storage
        Intent intent = new Intent("com.ixlerel.dev15933.app111694.Audioplayer_1578928431_0ad36b1b4b_65539021d6.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1578928431_0ad36b1b4b_65539021d6_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME",
                "Audioplayer_1578928431_0ad36b1b4b_65539021d6_playlist.json");
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Together with the fields below it, this holds the track info dialog's content and scroll
     * offset; all of them are written to the instance state bundle so the dialog can be refilled
     * after the activity is recreated.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Item whose info lookup is in progress or about to start; onPrepareDialog for DIALOG_PROGRESS
     * starts the lookup from it, and it is parcelled into the saved state while set.
     */
    AudioItem pendingTrackItem;
    /**
     * Running info lookup; kept so the progress dialog's cancel handler and onDestroy can cancel
     * it.
     */
    InfoTask trackInfoTask;
    /**
     * Uri of the last live stream whose lookup came back empty; hasNewHtml uses it to skip asking
     * the same stream again. It is also saved and restored across recreation.
     */
    volatile String lastBadHtml;
    private View trackInfoView;

    /**
     * True for any non-null uri other than the one recorded as failed, so a null uri never
     * triggers a stream lookup.
     */
    private boolean hasNewHtml(String uri) {
        return (uri != null && !uri.equals(lastBadHtml));
    }

    /**
     * Completion path for every info lookup. It clears the task and pending item at once, then
     * posts the UI work to the handler created with the activity. The posted code removes the
     * progress dialog, fills the trackInfo fields from the item and result, and calls showDialog,
     * which leads to onPrepareDialog filling the dialog views.
     */
    private void showTrackInfo(final AudioItem item, final ItemResult result) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (Audioplayer_1578928431_0ad36b1b4b_65539021d6.this.handler != null) {
            Audioplayer_1578928431_0ad36b1b4b_65539021d6.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_PROGRESS);
                    final String shoutcastInfo;
                    // Listener statistics are shown only for a non-null result other than
                    // ItemResult.empty(); otherwise the dialog shows just the item title and
                    // description.
                    if (result != null && result != ItemResult.empty()) {
                        String lineFeed = System.getProperty("line.separator");
                        // A non-empty result description is placed under the title after two line
                        // separators.
                        if (result.getDescription().length() > 0) {
                            trackInfoTitle = item.title + lineFeed + lineFeed + result.getDescription();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // Each statistics line is separated by the platform line separator; a zero
                        // online value selects the offline text.
                        shoutcastInfo = (result.online != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
                                + lineFeed + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)
                                + lineFeed + getString(R.string.metadata_peak_listeners, result.peakListeners)
                                + lineFeed + getString(R.string.metadata_max_listeners, result.maxListeners)
                                + lineFeed + getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        shoutcastInfo = "";
                    }
                    trackInfoShoutcast = shoutcastInfo;
                    // Artist, album and year are cleared here, so onPrepareDialog hides those
                    // three sections for every lookup that goes through this method.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    // Only live items with no usable result are recorded, which makes the next
                    // request for the same stream skip the network lookup and show the empty form
                    // directly.
                    if (item.type.isLive() && (result == null || result == ItemResult.empty())) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * Created during construction of the activity, so posted runnables run on the thread that
     * built it.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at the end of onCreate.
     */
    private int lastRotation = -1;

    /**
     * Applies the mode to this activity's playlist and to the service's playlist, persists it
     * under PLAYLIST_MODE and shows the toast when one is given. The service list is reshuffled
     * only when isSameList does not report it as our list, so a shared list is shuffled once
     * rather than twice.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {
        Playlist backgroundPlaylist;
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            // shuffle the playlist if shuffling
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            backgroundPlaylist = audioService.getPlaylist();
        } else {
            backgroundPlaylist = null;
        }
        if (backgroundPlaylist != null) {
            backgroundPlaylist.shuffleMode = shuffleMode;
            // shuffle the service playlist if shuffling and it is not the same list as ours
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE &&
                    (playlist != null ? !backgroundPlaylist.isSameList(playlist) : true)) {
                backgroundPlaylist.shuffle();
            }
        }
        // The indicator is updated even when neither playlist exists, so the button reflects the
        // stored preference.
        updateShuffleIndicator(shuffleMode);
        SharedPreferences settings = getPrefs();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so getShuffleMode reads the new value straight
                // away.
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * SHUFFLE keeps whatever drawable the button already has and tints it with primaryColor;
     * SEQUENTIAL and any other value restore the plain shuffle icon in secondaryColor.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton imageView = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (shuffleMode) {
                case SHUFFLE: {
                    imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SEQUENTIAL: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * OFF shows the repeat icon in secondaryColor, ONE_TRACK the repeat-one icon in primaryColor,
     * and ALL_TRACKS the repeat icon in primaryColor.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                case OFF: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ALL_TRACKS: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    // This SRC_IN filter replaces the one set on the line above, so the tint shown
                    // for ALL_TRACKS is primaryColor.
                    imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
        return;
    }

    /**
     * Unlike shuffle, the service receives the mode through its own setter rather than through its
     * playlist; the mode is then stored under REPEAT_MODE, read back by getRepeatMode.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences settings = getPrefs();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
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
     * One listener serves both buttons and tells them apart by the which argument; back or outside
     * touches go to the separate cancel listener.
     */
    private void showConfirmDialog(
            String message, DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Pending menu group (1 ringtone, 2 notification, 3 alarm) waiting for a settings or
     * permission answer; -1 means none.
     */
    private int pendingRequestCode = -1;

    /**
     * Stores the pending choice, then asks the user to allow settings changes. Confirming opens
     * the system write-settings screen for this package with request code 50, which
     * onActivityResult matches to continue with the storage permission step; declining or
     * cancelling drops the pending choice.
     */
    private void requestWriteSettingsPermission(int menuGroupId, int itemId) {
        pendingRequestCode = menuGroupId;
        pendingItemId = itemId;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev15933.app111694"));
                        startActivityForResult(intent, 50);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE: {
                        pendingRequestCode = -1;
                        pendingItemId = -1;
                        break;
                    }
                    default: {
                        pendingRequestCode = -1;
                        pendingItemId = -1;
                        break;
                    }
                }
            }
        };
        showConfirmDialog(getString(R.string.write_settings_permission_request), listener,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingItemId = -1;
                    }
                }
        );
    }

    /**
     * A single Toast is reused so each new message replaces the one on screen instead of queueing
     * behind it.
     */
    private Toast toast = null;

    /**
     * Empty or null messages are ignored, which lets setShuffleMode and setRepeatMode pass null
     * from the options menu to stay silent.
     */
    private void showToast(String message) {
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

    /**
     * Starts at a fixed default and is replaced by applyThemeColors, which runs at the end of
     * onCreate and on every swatch callback.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * -1 until onCreate fills it from AppNameResolver.resolveDefault; it is then passed to
     * AppNameResolver.resolve when share text falls back to the app name.
     */
    int themeColor = -1;
    /**
     * serviceBound becomes true in onServiceConnected, while bindPending is set when bindService
     * is called; onStop unbinds when either is set and resets both, and onStart binds only when
     * both are false.
     */
    private boolean serviceBound = false;
    private boolean bindPending = false;
    /**
     * Whether the track arrays describe a playlist that PlaylistManager must expand; it selects
     * loading over direct building in onCreate and gates saving in onStop and reloading in
     * onRestart.
     */
    private boolean playlistExpandable;
    /**
     * These five switches all start true; the first four decide which context-menu entries appear
     * and are checked again when an entry is chosen, and showShareAction controls the toolbar
     * share item.
     */
    private boolean showRingtoneMenu = true;
    private boolean showNotificationMenu = true;
    private boolean showAlarmMenu = true;
    private boolean showShareMenu = true;
    private boolean showShareAction = true;
    private MetadataCache currentMetadata;
    /**
     * When set, both refreshPlaylistView and onServiceConnected start track 0 and then clear it;
     * onCreate resets it to false.
     */
    private boolean refreshPending;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * With primary -1 the colour comes from the toolbar_theme attribute, and if that attribute is
     * missing primaryColor keeps its earlier value. secondaryColor starts equal to primaryColor
     * and becomes the theme's accent for it when toolbar_theme resolves. The rest tints play,
     * pause, prev and next, the two indicators and the three text labels.
     */
    private void applyThemeColors(int primary) {
        if (primary == -1) {
            // find the 'toolbar_theme' attribute value
            int toolbarThemeRef = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (toolbarThemeRef != 0) {
                primary = ThemeUtils.colorOf(ThemeUtils.obtainTheme(this, toolbarThemeRef));
                primaryColor = primary;
            }
        } else {
            primaryColor = primary;
        }
        secondaryColor = primaryColor;

        // find the 'toolbar_theme' attribute value
        int toolbarThemeRef = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        // The attribute is resolved again here so an explicit primary colour still gets a matching
        // accent.
        if (toolbarThemeRef != 0) {
            // get toolbar theme
            secondaryColor = ThemeUtils.accentFor(ThemeUtils.obtainTheme(this, toolbarThemeRef), primaryColor);
        }

        // play controls
        ImageView view = (ImageView) findViewById(R.id.play);
        if (view != null) {
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.pause);
        if (view != null) {
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        // primary text
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        // primary controls
        view = (ImageView) findViewById(R.id.prev);
        if (view != null) {
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.next);
        if (view != null) {
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        // secondary controls
        view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null) {
            view.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            view.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        // total time
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
    }

    /**
     * Checks run in this order: external storage mounted, playlist present, valid index, item not
     * live, and telephony present when a ringtone is requested; the first failing check shows its
     * own long toast. On success SetRingtoneService receives the item, the playlist folder and the
     * sound type.
     */
    private void setAsSound(int itemId, int soundType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = playlist.isValidIndex(itemId) ? playlist.getItem(itemId) : null;
                if (audioItem != null) {
                    if (audioItem.type.isLive()) {
                        Toast.makeText(
                                this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                                Toast.LENGTH_LONG
                        ).show();
                    } else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev15933.app111694.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.ixlerel.dev15933.app111694.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for error toasts; every caller in this class
     * passes one of the three handled types, and any other value throws IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        int resId;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(soundType)));
        }
        return getString(resId);
    }

    /**
     * Returns "audio_event", built by lower-casing "Audio".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Each run toggles the current-time label between VISIBLE and INVISIBLE; it is started when
     * playback pauses on this playlist and stopped through stopBlinking or onDestroy.
     */
    private Blinker blinker = new Blinker(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (titleBlinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });

    /**
     * Moves the playlist's current index first, then reads the item through the adapter; if the
     * adapter has no item there or the service is not bound, nothing is sent but the index change
     * stays. Otherwise the service gets the playlist and a play intent with TRACK_INDEX set to
     * position. recyclerView must already exist, as it does after onCreate.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.trackIndex = 0;
            audioService.setAutoResume(false);
            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("com.ixlerel.dev15933.app111694.extra.TRACK_INDEX", position);
            startService(i);
            // Dropping the cached title view makes the next setTrackTitle look the view up again.
            trackTitleView = null;
            // Starting the service alone does not bind it; binding here lets onServiceConnected
            // refresh the controls, while an existing binding only needs the seek bar refreshed.
            if (!serviceBound) {
                bindPending = true;
                bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                // may need to update the info
                updateSeekBar();
            }
        }
    }

    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Track requested by the AutoPlayTrack intent extra on a fresh start; -1 means none. It is
     * consumed once, by refreshPlaylistView or onServiceConnected, and then reset.
     */
    private int autoPlayTrack = -1;
    private CacheSyncTask syncTask;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * On connect the cache service is pointed at the shared cache file and this activity's own
     * cache file is merged into it, in that order. Disconnecting clears the bound flag and the
     * cached metadata.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.mergeCacheFile("Audioplayer_1578928431_0ad36b1b4b_65539021d6_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            currentMetadata = null;
        }
    };

    /**
     * statusText is updated before the view lookup so the saved state and the error checks see the
     * new title even when the layout lacks track_title.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * True only when the cache service is bound, the name is non-empty and the cached file exists
     * on disk.
     */
    private boolean isCachedFile(String name) {
        return audioCacheService != null && name != null && name.length() > 0
                && new File(audioCacheService.getCacheFilePath(name)).exists();
    }

    /**
     * Builds a playlist shell carrying the id, the current shuffle and repeat modes and this class
     * name, hands it to PlaylistManager through setLoadedPlaylist, and sends the resource array
     * ids and the file name in the intent. SAVE_AFTER_EXPANDING asks for the result to be written
     * to the same JSON file. The spinner started here is stopped by the PLAYLIST_EXPANDED or
     * ERROR_EXPANDING broadcast.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev15933.app111694.Audioplayer_1578928431_0ad36b1b4b_65539021d6.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1578928431_0ad36b1b4b_65539021d6_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.playlistId = "Audioplayer_1578928431_0ad36b1b4b_65539021d6/playlist_19";
        expander.sourceType = Playlist.PlaylistSourceType.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.className = this.getClass().getName();
        Playlist toLoad = expander.build();
        Audioplayer_1578928431_0ad36b1b4b_65539021d6_PlaylistManager.setLoadedPlaylist(toLoad);
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1578928431_0ad36b1b4b_65539021d6_track_files);
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1578928431_0ad36b1b4b_65539021d6_track_titles);
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1578928431_0ad36b1b4b_65539021d6_track_descriptions);
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1578928431_0ad36b1b4b_65539021d6_track_types);
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME",
                "Audioplayer_1578928431_0ad36b1b4b_65539021d6_playlist.json");
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshSpinner();
    }

    /**
     * Creates the adapter on first use or gives the current playlist to the existing one, then
     * restores the saved scroll position. Autoplay is decided only when both playlist and service
     * exist; otherwise autoPlayTrack stays set so onServiceConnected can use it later.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            // attach a new adapter for the playlist
            recyclerView.setAdapter(new PlaylistAdapter(
                    this, this, this, playlist, R.layout.audio_list_row_audioplayer_1578928431_0ad36b1b4b_65539021d6));
        } else {
            // hand the playlist to the existing adapter
            PlaylistAdapter listAdapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (listAdapter != null) {
                listAdapter.setPlaylist(playlist);
            }
        }
        restoreListIndex();

        boolean playNow = false;

        if (playlist != null && audioService != null) {
            // A track is started when the service is active, or paused on a different playlist.
            // Example: autoPlayTrack 3 while the service is paused on this same playlist makes
            // playNow true, so nothing plays, yet autoPlayTrack is still reset to -1.
            if (autoPlayTrack >= 0) {
                playNow = playlist.sameAs(audioService.getPlaylist());
                if (audioService.isActive() ||
                        (audioService.isPaused() && !playNow)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (refreshPending) {
                playNow = playlist.sameAs(audioService.getPlaylist());
                if (audioService.isActive() ||
                        (audioService.isPaused() && !playNow)) {
                    playTrack(0);
                }
            } else {
                // With no autoplay and no refresh request the method returns before clearing
                // refreshPending, which is already false on this path.
                return;
            }
            refreshPending = false;
        }
    }

    /**
     * Polls the service position into the seek bar and time label and re-posts itself every 1000
     * ms only while the service reports isPlaying, so the loop ends by itself on pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 shows "0:00" instead of a formatted time.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Mode 0 is Context.MODE_PRIVATE; this file holds the shuffle and repeat modes and is separate
     * from the activity-private preferences used for the list position.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.ixlerel.dev15933.app111694.AudioActivity", 0);
    }

    /**
     * getSavedRepeatMode returns OFF when nothing is stored, so the fallback chain through the
     * playlist, the service default and OFF is reached only when the preferences object itself is
     * null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getDefaultRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same chain as getRepeatMode with SEQUENTIAL as the stored default and the last fallback.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getDefaultShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences settings = getPrefs();
        if (settings != null) {
            // valueOf throws IllegalArgumentException when the stored text is not the name of a
            // RepeatMode constant.
            return Playlist.RepeatMode.valueOf(settings.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return null;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences settings = getPrefs();
        if (settings != null) {
            // valueOf throws IllegalArgumentException when the stored text is not the name of a
            // ShuffleMode constant.
            return Playlist.ShuffleMode.valueOf(settings.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return null;
    }

    /**
     * Reads listIndex from the activity's own preferences, written by saveListState, and scrolls
     * to it; 0 is used when nothing was saved.
     */
    private void restoreListIndex() {
        SharedPreferences settings = getPreferences(0);
        if (settings != null) {
            // restore list position
            int listIndex = settings.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListState() {
        if (layoutManager != null) {
            // -1 comes back when no row is completely visible, for example with an empty list, and
            // is stored as 0 so restoreListIndex always has a valid start.
            int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItem == -1) {
                firstVisibleItem = 0;
            }
            SharedPreferences settings = getPreferences(0);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisibleItem);
                    // Playback state and current track are stored only when a playlist exists; the
                    // list position is stored regardless.
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Looks the seek bar up on every call because onStop clears the field. When this playlist is
     * the service's, the bar is enabled, ranged to the duration, filled from the position and the
     * progress loop is started if playing; otherwise every control is reset to the no-track state
     * and the list is redrawn.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when none is shown or the no_track
                    // text is shown, so an error message set by a broadcast is not overwritten.
                    if (trackTitleView == null || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getTrackTitle());
                    }
                    int position = audioService.getPosition();
                    String positionText;
                    if (position != -1) {
                        seekBar.setProgress(position);
                        positionText = TimeFormat.format(position);
                    } else {
                        seekBar.setProgress(0);
                        positionText = "0:00";
                    }
                    setCurrentTime(positionText);
                    // A duration of -1 is shown as "0:00".
                    int duration = audioService.getDuration();
                    setTotalTime(duration != -1 ? TimeFormat.format(duration) : "0:00");
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
                updatePlayPauseButtons(audioService.isPlaying());
                return;
            }
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopBlinking();
            // recyclerView is dereferenced without a check here, so this reset path relies on
            // onCreate having set it.
            RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Every broadcast is dropped unless the service is playing this activity's playlist.
     * STATE_CHANGED adjusts title, buttons, seek bar and blinking for each playback state and then
     * redraws the list; the other actions update the position, the title text or show an error
     * message.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistPlaying()) {
                return;
            }
            if ("com.ixlerel.dev15933.app111694.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
                // valueOf needs the STATE extra to name an AudioService.PlaybackState constant
                // exactly.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    default:
                        break;
                    // Preparing already shows the pause button and zeroes the position before any
                    // audio starts.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getTrackTitle());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                    case Playing: {
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    }
                    // Paused starts the blinker so the frozen time flashes; Playing and Stopped
                    // stop it through stopBlinking.
                    case Paused: {
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    }
                    case Stopped: {
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // A null or no_track title is left alone; any other title, such as an
                        // error message, is cleared when playback stops.
                        if (statusText == null || statusText.equals(getString(R.string.no_track))) {
                            // current title is normal
                        } else {
                            // current title is error or such
                            setTrackTitle("");
                        }
                        break;
                    }
                }
                RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev15933.app111694.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev15933.app111694.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormat.format(seekPosition));
                }
            } else if ("com.ixlerel.dev15933.app111694.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no_track string. A non-empty text is blanked when the
                // service is stopped while a non-default title such as an error is shown, so the
                // stop-time clearing is not undone.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev15933.app111694.broadcast.TRACK_CHANGED".equals(action)) {
                // track changed
            } else if ("com.ixlerel.dev15933.app111694.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * The playlist goes to PlaylistManager through its static setLoadedPlaylist and only the file
     * name travels in the intent, so the field must be set before the service starts; the
     * PLAYLIST_SAVED reply needs no action here.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev15933.app111694.Audioplayer_1578928431_0ad36b1b4b_65539021d6.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1578928431_0ad36b1b4b_65539021d6_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME",
                "Audioplayer_1578928431_0ad36b1b4b_65539021d6_playlist.json");
        Audioplayer_1578928431_0ad36b1b4b_65539021d6_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    /**
     * Before API 23 (M) no special permission is needed to change system sound settings, so the
     * check passes.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * A missing TelephonyManager is treated as telephony being present; otherwise a device whose
     * phone type is PHONE_TYPE_NONE, such as a Wi-Fi-only tablet, gets no ringtone option.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return true;
        }
        int phoneType = telephonyManager.getPhoneType();
        return phoneType != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise progressPending
     * defers the spinner until onCreateOptionsMenu runs.
     */
    private void startRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * progressPending is cleared even without a menu item, so a stopped refresh is not replayed
     * when the menu is built later.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressPending = false;
    }

    /**
     * Background pass that reconciles cache entries with the playlist and returns whether any
     * entry changed, so onPostExecute can redraw the list. The activity field must be assigned
     * before execute, because doInBackground reads the playlist and both services through it.
     * Cancellation is checked on every loop turn and again before redrawing.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1578928431_0ad36b1b4b_65539021d6 activity;

        /**
         * With the player bound, each tracked item gets its flag or status adjusted, queued remote
         * downloads restarted and stale playing states reset, and the current item's cache status
         * set from the player. Without the player only the flag and downloaded-state step runs.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            boolean flagsChanged = false;
            if (playlist != null && activity.audioCacheService != null) {
                boolean purge = CacheSettings.isPurgeEnabled();
                boolean download = CacheSettings.isAutoDownload();
                if (activity.audioService != null) {
                    boolean samePlaylist = activity.playlist.sameAs(activity.audioService.getPlaylist());
                    // When another playlist is playing, the current item is AudioItem.empty(), so
                    // isCurrent is judged against an empty item.
                    AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int rc = activity.playlist.size();
                    // perform maintenance and downloads
                    for (int i = 0; i < rc && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameAs(currentItem);
                            // If this item is already present in the cache then work with the existing cache item
                            if (activity.audioCacheService.isTracked(uri)) {
                                CacheItem entry = activity.audioCacheService.getItem(uri);
                                // A flagged entry is unflagged unless purging is on and its file
                                // still exists; a downloaded entry is flagged for purge when its
                                // file exists and purging is on, otherwise its status drops to
                                // NONE.
                                if (entry.flagged) {
                                    if (!(purge && activity.isCachedFile(entry.name))) {
                                        activity.audioCacheService.setItemFlag(uri, false);
                                        flagsChanged = true;
                                    }
                                } else if (entry.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (purge && activity.isCachedFile(entry.name)) {
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    flagsChanged = true;
                                }
                                CacheItem.CacheState state = entry.state;
                                // Queued entries are handed to the download queue only when
                                // auto-download is on and the item is remote and not live.
                                if (download && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && ! item.type.isLive()) {
                                        activity.audioCacheService.queueDownload(item.uri);
                                    }
                                } else {
                                    // An entry still marked PLAYING or STREAMING that is not the
                                    // service's current item on this playlist is set to STOPPED.
                                    if ((state == CacheItem.CacheState.PLAYING
                                            || state == CacheItem.CacheState.STREAMING)
                                            && !(samePlaylist && isCurrent)) {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                        flagsChanged = true;
                                    }
                                }
                            }
                            // The current item's status follows the player: STREAMING or PLAYING
                            // while playing, PAUSED while paused, and unchanged otherwise.
                            if (samePlaylist && isCurrent) {
                                // sync current status
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    flagsChanged = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
                                    flagsChanged = true;
                                }
                            }
                        }
                    }
                } else {
                    int rc = activity.playlist.size();
                    for (int i = 0; i < rc && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            // If this item is already present in the cache then work with the existing cache item
                            if (activity.audioCacheService.isTracked(uri)) {
                                CacheItem entry = activity.audioCacheService.getItem(uri);
                                // In the unbound branch, a flagged entry whose file exists with
                                // purging on is skipped via continue, and entries in any other
                                // state are skipped too, so flagsChanged is set only when a flag
                                // or status was written.
                                if (entry.flagged) {
                                    if (purge && activity.isCachedFile(entry.name)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(uri, false);
                                } else if (entry.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (purge && activity.isCachedFile(entry.name)) {
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                } else {
                                    continue;
                                }
                                flagsChanged = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }

            return flagsChanged;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // doInBackground always returns a Boolean, so this cast and the unboxing on the next
            // line hold.
            Boolean flagsChanged = (Boolean) result;
            if (!isCancelled() && flagsChanged) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter listAdapter = activity.recyclerView.getAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * On connect the controls are refreshed and the blinker started if this playlist is paused in
     * the service. A non-empty service playlist that sameAs ours replaces ours, keeping the
     * service's position and state; an empty or missing one is replaced by ours; a different
     * non-empty one is left alone. Pending autoplay or refresh requests then start a track, and
     * the indicators are redrawn from the stored modes.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            updateSeekBar();
            if (audioService != null && isCurrentPlaylistPlaying()) {
                if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                    if (blinker != null) {
                        blinker.start();
                    }
                }
            }
            if (playlist != null && audioService != null) {
                Playlist bgPlaylist = audioService.getPlaylist();
                if (bgPlaylist != null && bgPlaylist.size() != 0) {
                    // Taking the service's own object keeps the list and the player pointing at
                    // one playlist instance, so index changes made by either are seen by both.
                    if (playlist.sameAs(bgPlaylist)) {
                        // use the service playlist instead of the loaded one
                        playlist = bgPlaylist;
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);
                        // The adapter is updated directly here; refreshPlaylistView is not called,
                        // so the scroll position is not restored on this path.
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(bgPlaylist);
                        }
                    }
                } else {
                    // we load service with the newly loaded playlist
                    audioService.setPlaylist(playlist);
                    audioService.trackIndex = 0;
                    audioService.setAutoResume(false);
                }
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    refreshPending = false;
                } else if (refreshPending) {
                    playTrack(0);
                    refreshPending = false;
                }
            }
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    /**
     * Any negative position, such as RecyclerView's NO_POSITION (-1), is ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Reacts only to user drags while the service is bound: the service seeks only when it plays
     * this playlist, but the time label follows the drag in both cases.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser &&
                    audioService != null) {
                if (isCurrentPlaylistPlaying()) {
                    audioService.seekTo(progress);
                }
                setCurrentTime(TimeFormat.format(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * The menu group id encodes the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share)
     * and the item id is the playlist position, which onContextItemSelected reads back. Nothing is
     * added for an invalid position, and the info entry needs a non-null item.
     */
    @Override
    public final void onCreateItemMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check setAsSound makes before
            // setting a ringtone.
            if (showRingtoneMenu && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationMenu) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmMenu) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareMenu) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1578928431_0ad36b1b4b_65539021d6_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Parent activity class names come from the activity_000_classes string array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Delegates to the shared static ParentChecker with the key "material".
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 is the one used by requestWriteSettingsPermission. If settings may now be
     * changed and a choice is still pending, the flow continues with the storage permission step;
     * otherwise the pending choice is dropped. Every result also reaches the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingItemId != -1) {
                    requestStoragePermissionAndSet(pendingRequestCode, pendingItemId);
                }
            } else {
                pendingRequestCode = -1;
                pendingItemId = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play hands our playlist to the service and starts at the playlist's current index, or 0
     * without a playlist. Prev and next go through the service only when it plays this playlist;
     * otherwise they move the local index and redraw the list, with a toast when there is no
     * playlist.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.trackIndex = 0;
                    Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    i.putExtra("com.ixlerel.dev15933.app111694.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    i.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
                    startService(i);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, with any non-sequential mode
                // counting as on.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step
                // persisted and announced by a toast.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case ALL_TRACKS:
                        repeatMode = Playlist.RepeatMode.OFF;
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    case ONE_TRACK:
                        repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case OFF:
                        repeatMode = Playlist.RepeatMode.ONE_TRACK;
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                }
            }
        }
    }

    /**
     * The item id is the playlist position and the group id selects the action; an id of -1 or an
     * unhandled group goes to the superclass, and every handled group returns true whether or not
     * it acted.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != -1) {
            int groupId = item.getGroupId();
            switch (groupId) {
                // The info lookup is not started here: storing pendingTrackItem and showing the
                // progress dialog lets onPrepareDialog start it.
                case 6: {
                    if (playlist != null) {
                        final AudioItem trackItem = playlist.getItem(id);
                        if (trackItem != null) {
                            pendingTrackItem = trackItem;
                            showDialog(DIALOG_PROGRESS);
                        }
                    }
                }
                break;
                // Settings permission is checked first, then storage permission inside
                // requestStoragePermissionAndSet, each possibly through a dialog; the pending
                // group and position carry the choice across both prompts.
                case 1: {
                    if (showRingtoneMenu) {
                        // check if the user permits writing to settings and ask to change
                        // this setting if required
                        if (canWriteSettings()) {
                            requestStoragePermissionAndSet(1, id);
                        } else {
                            requestWriteSettingsPermission(1, id);
                        }
                    }
                }
                break;
                case 2: {
                    if (showNotificationMenu) {
                        if (canWriteSettings()) {
                            requestStoragePermissionAndSet(2, id);
                        } else {
                            requestWriteSettingsPermission(2, id);
                        }
                    }
                }
                break;
                case 3: {
                    if (showAlarmMenu) {
                        if (canWriteSettings()) {
                            requestStoragePermissionAndSet(3, id);
                        } else {
                            requestWriteSettingsPermission(3, id);
                        }
                    }
                }
                break;
                case 4: {
                    if (showShareMenu) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem selected = playlist.getItem(id);
                            if (selected != null) {
                                // share item
                                String title = buildListeningText(selected);
                                if (title.length() == 0) {
                                    title = getString(R.string.listening_to, AppNameResolver.resolve(this, themeColor));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, title);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                }
                break;
                // Downloads a remote, non-live item and plays it afterwards. The play intent
                // carries the track index, playlist id, manager prefix, title and a PendingIntent
                // that reloads the playlist, so the player can rebuild the playlist on its own.
                // Each PendingIntent gets its own request code from RequestCodeGenerator, which
                // keeps the two from being treated as the same intent.
                case 11: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLive()) {
                            int requestCode = RequestCodeGenerator.next();
                            Playlist currentPlaylist = playlist;
                            String title = audioItem.title;
                            Intent playIntent = new Intent("com.ixlerel.dev15933.app111694.audio.action.PLAY",
                                    null, this, AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TRACK_INDEX", id);
                            playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null) {
                                playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYLIST_ID",
                                        currentPlaylist.id);
                            }
                            playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1578928431_0ad36b1b4b_65539021d6_PlaylistManager.getPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TITLE", title);
                            }
                            Intent loadIntent = Audioplayer_1578928431_0ad36b1b4b_65539021d6_PlaylistManager.createLoadIntent(this,
                                    "Audioplayer_1578928431_0ad36b1b4b_65539021d6_playlist.json");
                            playIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodeGenerator.next(), loadIntent, 0));
                            PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (autoplayIntent != null) {
                                // With the cache service bound the download is started directly;
                                // otherwise the same request goes to AudioCacheService as a
                                // DOWNLOAD intent.
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.uri, false, true, autoplayIntent);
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
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
                // Queues a download without autoplay, either directly or through a DOWNLOAD intent
                // when the cache service is not bound.
                case 12: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.queueDownload(audioItem.uri);
                            } else {
                                Intent intent = new Intent("com.ixlerel.dev15933.app111694.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
                case 13: {
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                }
                break;
                case 14:
                case 15: {
                    playTrack(id);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
                break;
                // Pause and stop apply only when the service plays this playlist and the position
                // isAvailable.
                case 16: {
                    if (audioService != null && playlist != null
                            && playlist.sameAs(audioService.getPlaylist()) && playlist.isAvailable(id)) {
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);
                        Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(i);
                    }
                }
                break;
                case 17: {
                    if (audioService != null && playlist != null
                            && playlist.sameAs(audioService.getPlaylist()) && playlist.isAvailable(id)) {
                        audioService.trackIndex = 0;
                        audioService.setAutoResume(false);
                        Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(i);
                    }
                }
                break;
                // Rewinds a track: for the playing playlist the service seeks to 0 and the saved
                // position is cleared; for another playlist only the saved position in the cache
                // is cleared, which needs the cache service bound.
                case 18: {
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        boolean samePlaylist = playlist.sameAs(audioService.getPlaylist());
                        if (samePlaylist && playlist.isAvailable(id)) {
                            audioService.trackIndex = 0;
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setSavedPosition(playlist.getItemUri(id), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setSavedPosition(playlist.getItemUri(id), 0);
                            changed = true;
                        }
                        if (changed) {
                            RecyclerView.Adapter listAdapter = recyclerView.getAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
                // Deletes the cached file for the item, directly or through a DELETE intent when
                // the cache service is not bound.
                case 19: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteFile(audioItem.uri);
                            } else {
                                Intent intent = new Intent("com.ixlerel.dev15933.app111694.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds the controls from the music_controls stub, wires every button to onClick and sets up
     * the list. It restores dialog and title state, reads the autoplay extra only on a fresh
     * start, then gets the playlist: loaded or built here, or left to a PlaylistManager load
     * already running. Volume keys, ads, rotation and colours are set last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1578928431_0ad36b1b4b_65539021d6_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            // The stub is given the controls layout and NO_ID as inflated id, so the inflated root
            // keeps its own id.
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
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
        ImageButton button;

        button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        // create a list view and bind it to the list adapter
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeColor == -1) {
            themeColor = AppNameResolver.resolveDefault(this);
        }

        boolean playlistLoadNow = false;

        // Keys read here must match the ones written in onSaveInstanceState, including
        // "LastBad7Html".
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // A track info dialog or lookup in progress sets playlistLoadNow, so loadPlaylist
            // below receives a max age of 0 instead of one day.
            playlistLoadNow = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                playlistLoadNow = true;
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

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        // The autoplay extra is read only on a fresh start so a recreation does not start the
        // track again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        refreshPending = false;

        // When PlaylistManager is already loading, no second request is sent; the activity waits
        // for its broadcast and only restores the refresh state, showing the spinner if an
        // expansion is running.
        if (!Audioplayer_1578928431_0ad36b1b4b_65539021d6_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1578928431_0ad36b1b4b_65539021d6_track_types,
                    R.array.Audioplayer_1578928431_0ad36b1b4b_65539021d6_track_files);
            // An expandable playlist is loaded asynchronously and shows the refresh action; a
            // fixed one is built now from the four resource arrays and displayed straight away.
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(showingTrackInfo || playlistLoadNow ? 0L : 24 * 60 * 60 * 1000L);
            } else {
                // create a static playlist and load it immediately
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.playlistId = "Audioplayer_1578928431_0ad36b1b4b_65539021d6/playlist_19";
                expander = expander.withResources(this,
                        R.array.Audioplayer_1578928431_0ad36b1b4b_65539021d6_track_files,
                        R.array.Audioplayer_1578928431_0ad36b1b4b_65539021d6_track_titles,
                        R.array.Audioplayer_1578928431_0ad36b1b4b_65539021d6_track_descriptions,
                        R.array.Audioplayer_1578928431_0ad36b1b4b_65539021d6_track_types);
                expander.sourceType = Playlist.PlaylistSourceType.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.className = this.getClass().getName();
                playlist = expander.build();
                refreshPlaylistView();
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1578928431_0ad36b1b4b_65539021d6_track_types,
                        R.array.Audioplayer_1578928431_0ad36b1b4b_65539021d6_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1578928431_0ad36b1b4b_65539021d6_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }

        // let the hardware volume buttons control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdHelper.load(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        applyThemeColors(-1);
    }

    /**
     * Managed dialog ids for showDialog, removeDialog and the dialog callbacks below.
     */
    private static final int DIALOG_TRACK_INFO = 0x02;
    private static final int DIALOG_PROGRESS = 0x03;

    /**
     * The track info dialog is inflated once and reused; its content is written by onPrepareDialog
     * on each show, and either dismissal resets showingTrackInfo. The progress dialog's cancel
     * handler stops the running lookup and removes the dialog so the next request builds a fresh
     * one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_TRACK_INFO: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }
            case DIALOG_PROGRESS: {
                ProgressDialog loadingDialog = new ProgressDialog(this);
                dialog = loadingDialog;
                loadingDialog.setMessage(getString(R.string.getting_track_info));
                loadingDialog.setIndeterminate(true);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling has an effect only while a lookup task exists; once
                        // showTrackInfo has cleared trackInfoTask the handler does nothing.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_PROGRESS);
                        }
                    }
                });
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * The share item is shown as a toolbar action with its icon or removed. The refresh item is
     * kept and remembered only when needRefreshAction is set, and a deferred spinner request is
     * replayed once it exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Reloads the banner into contentAdLayout after the superclass handles the delayed load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.load(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    /**
     * The running lookup is cancelled and the service reference dropped before the superclass
     * tears down, so late callbacks find no task or service to use.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (blinker != null) {
            blinker.stop();
        }
        super.onDestroy();
    }

    /**
     * Shuffle items do not set consumed and so also reach the superclass; repeat items count as
     * consumed only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            default: {
                break;
            }
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;
            }
            case R.id.share: {
                // Share text comes from the service's current track when it has one, with the uri
                // appended for isCurrent items; otherwise from the playlist's current item; and
                // when both give nothing, from the app name.
                String title = "";
                if (audioService != null && audioService.hasTrack()) {
                    String trackTitle = audioService.getTrackTitle();
                    if (trackTitle != null
                            && trackTitle.length() > 0
                            && !trackTitle.equals(getString(R.string.no_track))) {
                        title = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isCurrent()) {
                        if (title.length() > 0) {
                            title +=  " ";
                        }
                        title += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    title = buildListeningText(playlist.getCurrent());
                }
                if (title.length() == 0) {
                    title = getString(R.string.listening_to, AppNameResolver.resolve(this, themeColor));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, title);
                startActivity(intent);
                consumed = true;
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                consumed = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    consumed = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    consumed = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                }
                break;
            }
            // The list position is saved before expanding so the refreshed list can scroll back to
            // it.
            case R.id.refresh: {
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                consumed = true;
                break;
            }
        }
        return consumed || super.onOptionsItemSelected(item);
    }

    /**
     * Saving the list position here keeps it when the activity is left or recreated.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        retainingInstance = false;
    }

    /**
     * For track info, each of the five sections is shown with its text or hidden entirely when
     * empty, and the saved scroll offset is applied in a posted runnable after layout. For the
     * progress dialog, this is where the info lookup starts.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            default: {
                break;
            }
            case DIALOG_TRACK_INFO: {
                if (showingTrackInfo && trackInfoView != null) {
                    View heading;
                    View line;
                    TextView textView;
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        titleView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title)));
                    }
                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            // scroll to dialog's saved position
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            // Live streams are queried with StreamInfoTask unless their uri is the one that last
            // failed, in which case the empty result is shown at once. Assets are read with
            // LocalInfoTask and other items with RemoteInfoTask; all three finish through
            // showTrackInfo.
            case DIALOG_PROGRESS: {
                final AudioItem trackItem = pendingTrackItem;
                if (trackItem != null) {
                    if (trackItem.type.isLive()) {
                        if (hasNewHtml(trackItem.uri)) {
                            pendingTrackItem = trackItem;
                            MediaCallbacks callbacks = new MediaCallbacks() {
                                @Override
                                public void onDone(ItemResult result) {
                                    showTrackInfo(trackItem, result);
                                }
                            };
                            StreamInfoTask streamTask = new StreamInfoTask(callbacks);
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{trackItem.uri});
                        } else {
                            showTrackInfo(trackItem, ItemResult.empty());
                        }
                    } else {
                        pendingTrackItem = trackItem;
                        MediaCallbacks callbacks = new MediaCallbacks() {
                            @Override
                            public void onDone(ItemResult result) {
                                showTrackInfo(trackItem, result);
                            }
                        };
                        if (trackItem.isAsset()) {
                            LocalInfoTask localTask = new LocalInfoTask(callbacks);
                            trackInfoTask = localTask;
                            try {
                                String uri = trackItem.uri;
                                // Asset paths are prefixed with the playlist folder when it is
                                // non-empty, e.g. folder "audio" and uri "a.mp3" open
                                // "audio/a.mp3".
                                String folder = playlist != null ? playlist.folder : null;
                                if (folder != null && !"".equals(folder)) {
                                    uri = folder + "/" + uri;
                                }
                                AssetFileDescriptor descriptor = getAssets().openFd(uri);
                                localTask.execute(new AssetFileDescriptor[]{descriptor});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (Audioplayer_1578928431_0ad36b1b4b_65539021d6.this.handler != null) {
                                    Audioplayer_1578928431_0ad36b1b4b_65539021d6.this.handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_PROGRESS);
                                            Toast.makeText(
                                                    Audioplayer_1578928431_0ad36b1b4b_65539021d6.this,
                                                    getString(R.string.error_file_cannot_be_read), Toast.LENGTH_LONG
                                            ).show();
                                        }
                                    });
                                }
                            }
                        } else {
                            RemoteInfoTask remoteTask = new RemoteInfoTask(callbacks);
                            trackInfoTask = remoteTask;
                            remoteTask.execute(new String[]{trackItem.uri});
                        }
                    }
                } else {
                    if (Audioplayer_1578928431_0ad36b1b4b_65539021d6.this.handler != null) {
                        Audioplayer_1578928431_0ad36b1b4b_65539021d6.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_PROGRESS);
                                Toast.makeText(
                                        Audioplayer_1578928431_0ad36b1b4b_65539021d6.this,
                                        R.string.error_can_get_track_info_unknown, Toast.LENGTH_LONG
                                ).show();
                            }
                        });
                    }
                }
                break;
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * is shown; unknown repeat values map to the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    item = subMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    item = subMenu.findItem(R.id.shuffle_mode_on);
                }
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (repeatMode) {
                    default:
                    case OFF: {
                        id = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        id = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        id = R.id.repeat_mode_all;
                        break;
                    }
                }
                item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1, 2 and 3 come from requestStoragePermissionAndSet and select ringtone,
     * notification or alarm; the sound is set only when the first result is granted. The pending
     * choice is cleared for every code afterwards, including those passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, set sound
                    setAsSound(pendingItemId, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingItemId, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingItemId, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                // other permissions
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        pendingRequestCode = -1;
        pendingItemId = -1;
    }

    /**
     * Only expandable playlists are refreshed: an EXPANDED status triggers a new expansion and a
     * SAVED status a load with a one-day max age, while other statuses leave the playlist as is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdHelper.resume();
            PlaylistStatus status = Audioplayer_1578928431_0ad36b1b4b_65539021d6_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000L);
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

    /**
     * Marks that the instance is being retained for a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the dialog, title and refresh state read back in onCreate under the same keys. The
     * dialog's scroll offset is captured only while the info dialog is showing; otherwise the last
     * stored value is written.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (pendingTrackItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService only when neither bound nor already binding, and registers each of the
     * three local receivers only once while its field is null. updateSeekBar runs last so the
     * controls reflect whatever state is known before the service connects.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent i = new Intent("com.ixlerel.dev15933.app111694.audio.action.START", null, this, AudioService.class);
            i.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
            bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev15933.app111694.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev15933.app111694.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev15933.app111694.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev15933.app111694.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev15933.app111694.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev15933.app111694.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev15933.app111694.Audioplayer_1578928431_0ad36b1b4b_65539021d6.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev15933.app111694.Audioplayer_1578928431_0ad36b1b4b_65539021d6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev15933.app111694.Audioplayer_1578928431_0ad36b1b4b_65539021d6.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev15933.app111694.Audioplayer_1578928431_0ad36b1b4b_65539021d6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev15933.app111694.Audioplayer_1578928431_0ad36b1b4b_65539021d6.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels any cache sync,
     * unbinds the service, unregisters all receivers and forgets cached views. The spinner is
     * stopped so a later start does not show a stale refresh.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Audioplayer_1578928431_0ad36b1b4b_65539021d6_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }
        // bindPending also triggers the unbind, because bindService was called even if
        // onServiceConnected has not run yet.
        if (serviceBound || bindPending) {
            unbindService(playerConnection);
            serviceBound = false;
            bindPending = false;
        }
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
        trackTitleView = null;
        seekBar = null;
        stopRefreshSpinner();
    }

    /**
     * A swatch of -1 leaves the controls background unchanged; the album art colour is always
     * passed on, and -1 there makes applyThemeColors fall back to the toolbar theme.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchRgb, int albumArtColor) {
        if (swatchRgb != -1) {
            toolbarColor = swatchRgb;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(albumArtColor);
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
            if ("com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // ringtone/notification/alarm has been updated
            } else if ("com.ixlerel.dev15933.app111694.SetRingtoneService.ERROR".equals(action)) {
                // error setting the sound
            }
        }
    }

    // hands a freshly loaded playlist to the service, keeping the service's current track where possible
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.sameAs(newPlaylist)) {
                        return;
                    }
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    if (currentIndex == -1
                            || !AudioItem.isSameTrack(
                            servicePlaylist.getItem(currentIndex),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                // last resort
                                currentIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index that is still -1 or outside the new list leaves the new list's own
                    // current index as it was.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The service's playback state is copied onto the new list whenever the service
                // already held a playlist.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.trackIndex = 0;
        }
    }

    /**
     * LOADED and EXPANDED both adopt the playlist held by PlaylistManager, apply the stored modes,
     * sync it to the service and refresh the list and indicators; LOADED also saves it and
     * refreshes the seek bar and blinker. NOT_LOADED falls back to an expansion, and an ERROR with
     * ERROR_EXPANDING stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev15933.app111694.Audioplayer_1578928431_0ad36b1b4b_65539021d6.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // playlist has been loaded and is ready to display and play
                boolean playServiceList = true;
                // && binds tighter than ||, so this is false when the service is missing or holds
                // a playlist other than the one shown before this load; playServiceList is
                // computed before playlist is replaced.
                if (audioService == null
                        || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().sameAs(playlist)) {
                    playServiceList = false;
                }

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist backgroundPlaylist;
                backgroundPlaylist = Audioplayer_1578928431_0ad36b1b4b_65539021d6_PlaylistManager.getLoadedPlaylist();
                if (backgroundPlaylist != null) {
                    playlist = backgroundPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    savePlaylist();

                    // The service is given the new playlist again here only when it was showing
                    // our previous playlist or none, so playback of an unrelated list is left
                    // alone.
                    if (playServiceList) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }

                    updateSeekBar();

                    if (audioService != null && isCurrentPlaylistPlaying()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev15933.app111694.Audioplayer_1578928431_0ad36b1b4b_65539021d6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev15933.app111694.Audioplayer_1578928431_0ad36b1b4b_65539021d6.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // playlist has been expanded and is ready to display and play
                boolean playServiceList = true;
                if (audioService == null
                        || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().sameAs(playlist)) {
                    playServiceList = false;
                }

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist backgroundPlaylist;
                backgroundPlaylist = Audioplayer_1578928431_0ad36b1b4b_65539021d6_PlaylistManager.getLoadedPlaylist();
                if (backgroundPlaylist != null) {
                    playlist = backgroundPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (playServiceList) {
                        audioService.setPlaylist(playlist);
                        audioService.trackIndex = 0;
                    }
                }
                stopRefreshSpinner();
            } else if ("com.ixlerel.dev15933.app111694.Audioplayer_1578928431_0ad36b1b4b_65539021d6.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.ixlerel.dev15933.app111694.Audioplayer_1578928431_0ad36b1b4b_65539021d6.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf requires the STATUS extra to name a PlaylistStatus constant exactly;
                    // only ERROR_EXPANDING has an effect.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;
                        default:
                    }
                }
            }
        }
    }
}
