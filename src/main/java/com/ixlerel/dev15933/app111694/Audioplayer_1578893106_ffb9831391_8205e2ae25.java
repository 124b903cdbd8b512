/*
 * Drives an audio player screen: it lists a playlist in a RecyclerView, binds to AudioService for
 * playback and AudioCacheService for downloads, and mirrors their state in a seek bar, play and
 * pause buttons, mode indicators and a title line. The playlist is built straight from resource
 * arrays or obtained through a separate playlist manager service, whose LOAD, EXPAND and SAVE
 * requests answer with local broadcasts handled by PlaylistManagerReceiver, while
 * AudioServiceReceiver does the same for playback events. Binding happens in onStart and is undone
 * in onStop, and many UI updates first check that the service is bound and holds this activity's
 * own playlist. Shuffle and repeat modes persist in shared preferences, each row's context menu
 * drives playback, downloads, a track info dialog and ringtone assignment, and a background
 * CacheSyncTask reconciles cache entries with the playlist whenever the cache service connects.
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
import android.content.res.Resources;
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
import android.text.format.DateUtils;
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

import com.ixlerel.dev15933.app111694.AudioService.PlaybackState;
import com.ixlerel.dev15933.app111694.CacheItem.CacheState;
import com.ixlerel.dev15933.app111694.Playlist.PlaylistAdvanceReason;
import com.ixlerel.dev15933.app111694.Playlist.RepeatMode;
import com.ixlerel.dev15933.app111694.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * The activity itself handles control clicks and the list adapter's row click and row context
 * callbacks.
 */
public class Audioplayer_1578893106_ffb9831391_8205e2ae25 extends AndromoActivity implements View.OnClickListener,
		PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextListener
{
	/**
	 * Ids of the two managed dialogs: the track info dialog filled from the trackInfo fields, and
	 * the indeterminate progress dialog shown while a lookup task runs; onCreateDialog and
	 * onPrepareDialog switch on them.
	 */
	private static final int MEDIA_TRACK_INFO_DIALOG = 2;
	private static final int MEDIA_META_DIALOG = 3;
	
	/**
	 * Kinds of pending ringtone request. The same values go to ActivityCompat.requestPermissions
	 * as request codes, so onRequestPermissionsResult can map them back to RingtoneManager types;
	 * NONE marks that no request is in flight.
	 */
	private static final int PERMISSION_REQUEST_NONE = -1;
	private static final int PERMISSION_REQUEST_MODIFY_RINGTONE = 1;
	private static final int PERMISSION_REQUEST_MODIFY_NOTIFICATION = 2;
	private static final int PERMISSION_REQUEST_MODIFY_ALARM = 3;
	/**
	 * Request code for the system write-settings screen; onActivityResult resumes the recorded
	 * ringtone request when this code comes back.
	 */
	private static final int REQUEST_PERMISS_WRITE_SETTINGS = 50;
	
	/**
	 * Context menu actions. Each is passed as the menu item's group id while the item id carries
	 * the playlist row, and onContextItemSelected switches on the group.
	 */
	private static final int ID_CONTEXT_MENU_SET_RINGTONE = 1;
	private static final int ID_CONTEXT_MENU_SET_NOTIFICATION = 2;
	private static final int ID_CONTEXT_MENU_SET_ALARM = 3;
	private static final int ID_CONTEXT_MENU_SHARE = 4;
	private static final int ID_CONTEXT_MENU_TRACK_INFO = 6;
	private static final int ID_CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int ID_CONTEXT_MENU_START_DOWNLOAD = 12;
	private static final int ID_CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int ID_CONTEXT_MENU_START_PLAYBACK = 14;
	private static final int ID_CONTEXT_MENU_RESUME_PLAYBACK = 15;
	private static final int ID_CONTEXT_MENU_PAUSE_PLAYBACK = 16;
	private static final int ID_CONTEXT_MENU_STOP_PLAYBACK = 17;
	private static final int ID_CONTEXT_MENU_RESTORE_PLAYBACK = 18;
	private static final int ID_CONTEXT_MENU_DELETE_DOWNLOAD = 19;
	
	/**
	 * Keys in the getPrefs file that hold the shuffle and repeat enum names.
	 */
	private static final String PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREFS_REPEAT_MODE = "REPEAT_MODE";
	
	/**
	 * Intent extra naming a playlist row to start once the playlist and the service are ready;
	 * onCreate reads it only on a fresh start.
	 */
	private static final String EXTRA_AUTOPLAY_TRACK = "AutoPlayTrack";
	
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate to restore the track
	 * info dialog, the title line and the refresh-progress flags.
	 */
	private static final String ACTIVITY_STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String ACTIVITY_STATE_LAST_BAD_7_HTML = "LastBad7Html";
	private static final String ACTIVITY_STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String ACTIVITY_STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String ACTIVITY_STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String ACTIVITY_STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String ACTIVITY_STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String ACTIVITY_STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String ACTIVITY_STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String ACTIVITY_STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String ACTIVITY_STATE_STATUS_TEXT = "StatusText";
	private static final String ACTIVITY_STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String ACTIVITY_STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String ACTIVITY_STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	
	private static boolean firstLaunch = true;
	
	private static ParentChecker parentChecker = new ParentChecker();
	
	private int toolbarColor;
	/**
	 * Last text put in the title line; setTrackTitleText keeps it so updatePlayerUi and the
	 * receivers can tell whether the no_track message is showing, and it survives recreation.
	 */
	private String statusText;
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Set when the cache service binder arrives and cleared on disconnect; the audio service
	 * connection keeps its own flags.
	 */
	private boolean cacheServiceConnected;
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Reconcile task started on each cache service connection and cancelled in onStop.
	 */
	private CacheSyncTask cacheSyncTask;
	private View trackInfoView;
	/**
	 * Contents of the track info dialog: filled by showTrackInfo, saved across recreation and
	 * rendered section by section in onPrepareDialog.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being looked up; non-null while the progress dialog is working, and saved
	 * so a recreated activity knows a lookup was under way.
	 */
	AudioItem pendingTrackItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Uri of the last lookup that came back empty; for live streams onPrepareDialog skips the
	 * query for that same uri and shows the empty result at once.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the resource track list needs the playlist manager; it chooses between building
	 * the playlist directly and the load, save and refresh paths.
	 */
	private boolean playlistExpandable;
	private boolean autoPlayPending;
	private boolean retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * True when progress should show but the refresh menu item did not exist yet;
	 * onCreateOptionsMenu starts it once the item is found.
	 */
	private boolean progressRunning;
	/**
	 * Whether the options menu keeps the refresh action; set for expandable playlists and saved
	 * across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog should be visible; cleared by its OK button or cancel, and
	 * read by onPrepareDialog before filling the view.
	 */
	boolean showingTrackInfo;
	private Playlist playlist;
	private AudioCacheListener cacheListener;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Accent colour from AppNameResolver, resolved once in onCreate; -1 means not yet resolved.
	 */
	int accentColor = -1;
	/**
	 * Pending ringtone request kept across the permission and settings round trips: the code picks
	 * the ringtone kind, and the type field holds the playlist row it applies to.
	 */
	private int permissionRequestCode = PERMISSION_REQUEST_NONE;
	private int permissionRequestType = PERMISSION_REQUEST_NONE;
	private PlaybackMode playerType = PlaybackMode.STREAM;
	private Toast toast = null;
	private int primaryColor = -536870913;
	private int secondaryColor = -536870913;
	/**
	 * serviceConnected follows the audio service binder; serviceBindingPending is set when
	 * bindService is called so onStart does not bind twice, and both are reset in onStop after
	 * unbinding.
	 */
	private boolean serviceConnected = false;
	private boolean serviceBindingPending = false;
	private boolean allowRingtone = true;
	private boolean allowNotificationSound = true;
	private boolean allowAlarmSound = true;
	private boolean allowShare = true;
	private boolean allowShareAction = true;
	private boolean timeVisible = false;
	private final Handler handler = new Handler();
	/**
	 * Display rotation recorded in onCreate.
	 */
	private int rotation = -1;
	/**
	 * Row taken from EXTRA_AUTOPLAY_TRACK, -1 for none; whichever of the service connection or
	 * refreshPlaylistAdapter can play it first consumes it.
	 */
	private int autoPlayTrack = -1;
	
	/**
	 * Audio service binding. On connect it adopts the service's playlist when isSameAs matches,
	 * otherwise hands the service this activity's playlist, then plays any requested autoplay row
	 * and refreshes the mode indicators.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder)
		{
			// The cast requires the bound service to return a ServiceBinder whose serviceRef holds
			// an AudioService.
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			serviceConnected = true;
			updatePlayerUi();
			// When the service is paused on this playlist, the blinking time display is stopped.
			if (audioService != null && isPlayingCurrentPlaylist()
					&& audioService.getPlaybackState() == PlaybackState.Paused) {
				if (titleBlinker != null) {
					titleBlinker.stop();
				}
			}
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					// the service already holds this playlist, so take over its state
					if (playlist.isSameAs(servicePlaylist)) {
						playlist = servicePlaylist;
						audioService.trackIndex = 0;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				}
				else {
					// A service with no playlist or an empty one is given this activity's list
					// instead.
					audioService.setPlaylist(playlist);
					audioService.trackIndex = 0;
					audioService.setAutoPlay(false);
				}
				// An explicit autoplay row takes precedence over a pending start at row 0; both
				// flags are cleared so the play request fires only once.
				if (autoPlayTrack >= 0) {
					playTrackAt(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				}
				else if (autoPlayPending) {
					playTrackAt(0);
					autoPlayPending = false;
				}
			}
			updateModeIndicators();
		}
		
		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			serviceConnected = false;
		}
	};
	
	/**
	 * Cache service binding. On connect it passes the shared cache file name to setCurrentFile and
	 * this screen's own cache file name to mergeCacheFile, then starts a CacheSyncTask to align
	 * cache states with the playlist.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder)
		{
			audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
			cacheServiceConnected = true;
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.mergeCacheFile("Audioplayer_1578893106_ffb9831391_8205e2ae25_cache.dat");
			// A new task is created per connection because an AsyncTask can be executed only once,
			// and its activity field must be set before execute since doInBackground reads
			// everything through it.
			cacheSyncTask = new CacheSyncTask();
			cacheSyncTask.activity = Audioplayer_1578893106_ffb9831391_8205e2ae25.this;
			cacheSyncTask.execute();
		}
		
		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			cacheServiceConnected = false;
			cacheListener = null;
		}
	};
	
	// toggles the current time view on and off while blinking
	private Blinker titleBlinker = new Blinker(new Runnable()
	{
		@Override
		public final void run()
		{
			if (currentTimeView != null) {
				currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
				timeVisible = !timeVisible;
			}
		}
	});
	
	/**
	 * Refreshes the seek bar and elapsed time once, then reposts itself one second later for as
	 * long as the service reports playing, so the loop ends by itself on pause or stop. A position
	 * of -1 means none yet and shows 0:00.
	 */
	private Runnable seekBarUpdater = new Runnable()
	{
		@Override
		public final void run()
		{
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormat.format(position));
					}
					else {
						seekBar.setProgress(position);
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekBarUpdater, 1000L);
					}
				}
			}
		}
	};
	
	/**
	 * Tints the player controls. A newPrimaryColor of -1 means none was supplied, so the primary
	 * colour comes from the toolbar theme attribute, or keeps its old value when there is no such
	 * theme. The secondary colour, used by the mode indicators, is derived from that theme and the
	 * primary colour, or equals the primary colour without a toolbar theme.
	 */
	private void applyThemeColors(int newPrimaryColor)
	{
		if (newPrimaryColor != -1)
			primaryColor = newPrimaryColor;
		else {
			int toolbarThemeResId = ThemeUtils.getThemeAttr(this, R.attr.toolbar_theme);
			if (toolbarThemeResId != 0) {
				primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getTheme(this, toolbarThemeResId));
			}
		}
		
		secondaryColor = primaryColor;
		
		int toolbarThemeResId = ThemeUtils.getThemeAttr(this, R.attr.toolbar_theme);
		if (toolbarThemeResId != 0) {
			secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getTheme(this, toolbarThemeResId), primaryColor);
		}
		
		// Every lookup is null-checked because the controls come from the music_controls stub,
		// which onCreate leaves uninflated when the stub is absent.
		ImageView v = (ImageView) findViewById(R.id.play);
		if (v != null)
			v.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		
		v = (ImageView) findViewById(R.id.pause);
		if (v != null)
			v.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		
		TextView t = (TextView) findViewById(R.id.track_title);
		if (t != null)
			t.setTextColor(primaryColor);
		
		t = (TextView) findViewById(R.id.time_current);
		if (t != null)
			t.setTextColor(primaryColor);
		
		v = (ImageView) findViewById(R.id.prev);
		if (v != null)
			v.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		
		v = (ImageView) findViewById(R.id.next);
		if (v != null)
			v.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		
		v = (ImageView) findViewById(R.id.indicator_shuffle);
		if (v != null)
			v.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		
		v = (ImageView) findViewById(R.id.indicator_repeat);
		if (v != null)
			v.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		
		t = (TextView) findViewById(R.id.time_total);
		if (t != null)
			t.setTextColor(primaryColor);
	}
	
	private static String buildAnalyticsEventName()
	{
		String typeName = "Audio";
		return typeName.toLowerCase() + "_event";
	}
	
	/**
	 * Builds the share line for an item: the title, then a parenthesised list of whichever of
	 * artist, album and year are set, then the uri for remote items, all wrapped in the
	 * listening_to string. For example title Song, artist Band, no album and year 1999 gives Song
	 * (Band, 1999). An item with no title falls back to its uri alone, without metadata.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String nowPlaying = "";
		
		if (item != null) {
			String actualTitle = item.title;
			if (actualTitle != null && actualTitle.length() > 0) {
				nowPlaying = actualTitle;
				
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// The separators depend on which parts exist, so no part ever starts with a comma:
				// album and year alone give (Album, 1999), and year alone gives (1999).
				if (hasArtist || hasAlbum || hasYear) {
					nowPlaying += " (";
					
					if (hasArtist) {
						nowPlaying += artist;
						if (hasAlbum) {
							nowPlaying += ", " + album;
						}
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					}
					else if (hasAlbum) {
						nowPlaying += album;
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					}
					else if (hasYear) {
						nowPlaying += year;
					}
					
					nowPlaying += ")";
				}
				
				// Remote items also show their uri, separated from the text before it by a space.
				if (item.isRemote()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " " + item.uri;
					}
					else {
						nowPlaying += item.uri;
					}
				}
			}
			else {
				String uri = item.uri;
				if (uri != null && uri.length() > 0) {
					nowPlaying = item.uri;
				}
			}
		}
		
		return getString(R.string.listening_to, nowPlaying);
	}
	
	/**
	 * Storage step of the ringtone flow, reached once write-settings access is settled. It records
	 * the request, then applies it at once when external storage write is granted, shows a
	 * rationale dialog first when Android suggests one, or requests the permission directly; the
	 * last two finish in onRequestPermissionsResult with the recorded row. type is the playlist
	 * row, passed on as typePosition.
	 */
	private void requestPermissionForType(int requestCode, final int type)
	{
		permissionRequestCode = requestCode;
		permissionRequestType = type;
		
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			int ringtoneType = 0;
			switch (requestCode) {
				case PERMISSION_REQUEST_MODIFY_RINGTONE:
					ringtoneType = RingtoneManager.TYPE_RINGTONE;
					setRingtoneForType(type, ringtoneType);
					break;
				
				case PERMISSION_REQUEST_MODIFY_NOTIFICATION:
					ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
					setRingtoneForType(type, ringtoneType);
					break;
				
				case PERMISSION_REQUEST_MODIFY_ALARM:
					ringtoneType = RingtoneManager.TYPE_ALARM;
					setRingtoneForType(type, ringtoneType);
					break;
				
				default:
					break;
			}
			// Cleared only on the immediate path; the asynchronous paths keep the fields until the
			// permission result, or the dialog's negative button or cancel, arrives.
			permissionRequestCode = PERMISSION_REQUEST_NONE;
			permissionRequestType = PERMISSION_REQUEST_NONE;
		}
		else {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String fmt = getString(R.string.file_save_permission_request);
				showPermissionDialog(fmt, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// The request code is the recorded ringtone kind, which
								// onRequestPermissionsResult switches on.
								ActivityCompat.requestPermissions(Audioplayer_1578893106_ffb9831391_8205e2ae25.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;
							
							default:
							case DialogInterface.BUTTON_NEGATIVE:
								permissionRequestCode = PERMISSION_REQUEST_NONE;
								permissionRequestType = PERMISSION_REQUEST_NONE;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						permissionRequestCode = PERMISSION_REQUEST_NONE;
						permissionRequestType = PERMISSION_REQUEST_NONE;
					}
				});
			}
			else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						requestCode);
			}
		}
	}
	
	/**
	 * Asks the user to allow system settings writes, which canWriteSettings requires before a
	 * sound is set. OK opens the system screen for this package under
	 * REQUEST_PERMISS_WRITE_SETTINGS so onActivityResult can resume the recorded request; Cancel,
	 * any other button or dismissing the dialog drops it.
	 */
	private void requestWriteSettingsPermission(int requestCode, int type)
	{
		permissionRequestCode = requestCode;
		permissionRequestType = type;
		
		String fmt = getString(R.string.write_settings_permission_request);
		showPermissionDialog(fmt, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						// The data uri names this app's package so the settings screen opens on
						// this app's own toggle.
						intent.setData(Uri.parse("package:com.ixlerel.dev15933.app111694"));
						startActivityForResult(intent, REQUEST_PERMISS_WRITE_SETTINGS);
						break;
					
					default:
					case DialogInterface.BUTTON_NEGATIVE:
						permissionRequestCode = PERMISSION_REQUEST_NONE;
						permissionRequestType = PERMISSION_REQUEST_NONE;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				permissionRequestCode = PERMISSION_REQUEST_NONE;
				permissionRequestType = PERMISSION_REQUEST_NONE;
			}
		});
	}
	
	/**
	 * Asks the playlist manager service to load the saved playlist JSON file; the outcome arrives
	 * as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. maxAgeMillis is passed through as an
	 * extra: onCreate passes 0 when the track info dialog was showing and otherwise one day,
	 * 86,400,000 ms, as onRestart does.
	 */
	private void startPlaylistLoad(long maxAgeMillis)
	{
		Intent intent = new Intent("com.ixlerel.dev15933.app111694.Audioplayer_1578893106_ffb9831391_8205e2ae25.PlaylistManager.action.LOAD");
		intent.setClass(this, Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.class);
		String filename = "Audioplayer_1578893106_ffb9831391_8205e2ae25_playlist.json";
		intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		
		startService(intent);
	}
	
	/**
	 * Rebuilds the playlist from the resource arrays through the playlist manager service and
	 * starts the refresh progress display, which ends when PLAYLIST_EXPANDED or an ERROR_EXPANDING
	 * status arrives.
	 */
	private void startExpandingPlaylist()
	{
		Intent intent = new Intent("com.ixlerel.dev15933.app111694.Audioplayer_1578893106_ffb9831391_8205e2ae25.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.path = "Audioplayer_1578893106_ffb9831391_8205e2ae25/playlist_21";
		expander.sourceType = Playlist.PlaylistSourceType.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.id = getClass().getName();
		// The expander's result, carrying the current shuffle and repeat modes and this class name
		// as id, is stored as the manager's last playlist before the service is started.
		Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.setLastPlaylist(expander.build());
		intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audioplayer_1578893106_ffb9831391_8205e2ae25_track_files);
		intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audioplayer_1578893106_ffb9831391_8205e2ae25_track_titles);
		intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audioplayer_1578893106_ffb9831391_8205e2ae25_track_descriptions);
		intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audioplayer_1578893106_ffb9831391_8205e2ae25_track_types);
		intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME",
				"Audioplayer_1578893106_ffb9831391_8205e2ae25_playlist.json");
		intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startProgressUpdates();
	}
	
	/**
	 * Hands the current playlist to the manager as its last playlist, then asks the service to
	 * write it to the same JSON file the load path reads.
	 */
	private void savePlaylist()
	{
		Intent intent = new Intent("com.ixlerel.dev15933.app111694.Audioplayer_1578893106_ffb9831391_8205e2ae25.PlaylistManager.action.SAVE",
				null, this, Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME",
				"Audioplayer_1578893106_ffb9831391_8205e2ae25_playlist.json");
		Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.setLastPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Turns a finished lookup into the track info dialog. The task and pending item are cleared at
	 * once, and the dialog work is posted to the activity's handler so it runs on that handler's
	 * thread whichever thread delivers the callback.
	 */
	private void showTrackInfo(final AudioItem item, final ItemResult result)
	{
		trackInfoTask = null;
		pendingTrackItem = null;
		if (handler == null) {
			return;
		}
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				removeDialog(MEDIA_META_DIALOG);

				// An empty result shows just the title with no stream section. Otherwise the title
				// gains the result's description after a blank line, and the stream section lists
				// five lines: status, current and unique listeners, peak, maximum and bitrate.
				if (result == null || result == ItemResult.empty()) {
					trackInfoTitle = item.title;
					trackInfoShoutcast = "";
				}
				else {
					String lineSep = System.getProperty("line.separator");
					String titlePlusDescription = result.getDescription().length() > 0 ?
							item.title + lineSep + lineSep + result.getDescription() : item.title;
					trackInfoTitle = titlePlusDescription;
					int statusResId = result.online != 0 ? R.string.metadata_status_online :
							R.string.metadata_status_offline;
					String statusText = getString(statusResId);
					String currentListenString = getString(R.string.metadata_current_listeners,
							result.currentListeners, result.uniqueListeners);
					String peakListenString = getString(R.string.metadata_peak_listeners, result.peakListeners);
					String maxListenString = getString(R.string.metadata_max_listeners, result.maxListeners);
					String bitrateString = getString(R.string.metadata_bitrate, result.bitrate);
					String montage = statusText + lineSep +
							currentListenString + lineSep +
							peakListenString + lineSep +
							maxListenString + lineSep +
							bitrateString;

					trackInfoShoutcast = montage;
				}

				// Artist, album and year are blanked so onPrepareDialog hides those sections.
				trackInfoArtist = "";
				trackInfoAlbum = "";
				trackInfoYear = "";

				trackInfoDescription = item.description;
				trackInfoScrollY = 0;

				showingTrackInfo = true;
				showDialog(MEDIA_TRACK_INFO_DIALOG);

				// Records the uri of a lookup that gave nothing; for live streams onPrepareDialog
				// then skips the query for that same uri.
				if (isNewBadHtml(item.uri) && (result == null || result == ItemResult.empty())) {
					lastBadHtml = item.uri;
				}
			}
		});
	}
	
	/**
	 * Makes newPlaylist the service's playlist while keeping the service's position in it. If the
	 * service holds a playlist that neither equals the activity's nor isSameAs the new one,
	 * nothing is handed over. Otherwise the new list takes the service's playback state and is set
	 * on the service; with no service playlist it is set as is.
	 */
	private void syncWithServicePlaylist(Playlist newPlaylist)
	{
		if (audioService == null || newPlaylist == null) {
			return;
		}
		Playlist servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null) {
			Playlist.clearLoaderState();
			
			if (!servicePlaylist.isEqualTo((Object) playlist)) {
				if (!servicePlaylist.isSameAs(newPlaylist)) {
					return;
				}
				// keep the track the service is on selected in the new playlist
				int serviceIndex = servicePlaylist.getCurrentIndex();
				// The service's own index is trusted only when it points at the item the service
				// is on; otherwise that item is looked up in the new list with indexOf, first by
				// item and then by uri, giving -1 if neither matches.
				if (serviceIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(serviceIndex), audioService.getCurrentItem())) {
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null) {
						serviceIndex = newPlaylist.indexOf(currentItem);
						if (serviceIndex == -1) {
							serviceIndex = newPlaylist.indexOf(currentItem.uri);
						}
					}
					else {
						serviceIndex = -1;
					}
				}
				// An index of -1 or out of range leaves the new list's current index unchanged.
				if (newPlaylist.isValidIndex(serviceIndex)) {
					newPlaylist.setCurrentIndex(serviceIndex);
				}
			}
			newPlaylist.playbackState = audioService.getPlaybackState();
		}
		audioService.setPlaylist(newPlaylist);
		audioService.trackIndex = 0;
	}
	
	private void updateModeIndicators()
	{
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	/**
	 * SHUFFLE only retints the current icon with the primary colour; SEQUENTIAL and any other mode
	 * reset the shuffle icon in the secondary colour.
	 */
	private void updateShuffleIndicator(ShuffleMode newMode)
	{
		int imageResId = R.drawable.ic_shuffle_black_24dp;
		int colorResId = secondaryColor;

		ImageButton buttonView = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (buttonView != null) {
			switch (newMode) {
				default:
					buttonView.setImageDrawable(getResources().getDrawable(imageResId));
					buttonView.setColorFilter(colorResId, PorterDuff.Mode.SRC_IN);
					break;

				case SEQUENTIAL:
					imageResId = R.drawable.ic_shuffle_black_24dp;
					colorResId = secondaryColor;

					buttonView.setImageDrawable(getResources().getDrawable(imageResId));
					buttonView.setColorFilter(colorResId, PorterDuff.Mode.SRC_IN);
					break;

				case SHUFFLE:
					colorResId = primaryColor;
					buttonView.setColorFilter(colorResId, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}
	
	/**
	 * Applies a shuffle mode to the local playlist and, when bound, the service's playlist,
	 * updates the indicator, persists the mode name synchronously with commit, and toasts
	 * toastText if it is non-empty; menu paths pass null to stay silent. SHUFFLE reshuffles the
	 * local list, and the service list is reshuffled too only when isSameContent reports it
	 * differs from the local one.
	 */
	private void setShuffleMode(ShuffleMode mode, String toastText)
	{
		if (playlist != null) {
			playlist.shuffleMode = mode;
			if (mode == ShuffleMode.SHUFFLE)
				playlist.reshuffle();
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
			boolean doShuffle = mode == ShuffleMode.SHUFFLE;
			boolean sameContent = playlist != null ? servicePlaylist.isSameContent(playlist) : false;
			if (doShuffle && !sameContent) {
				servicePlaylist.reshuffle();
			}
		}
		
		updateShuffleIndicator(mode);

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFS_PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	/**
	 * OFF and any other mode show the plain repeat icon in the secondary colour; ONE_TRACK
	 * switches to the repeat-one icon and ALL_TRACKS keeps the plain icon, both in the primary
	 * colour, so colour alone tells OFF from ALL_TRACKS.
	 */
	private void updateRepeatIndicator(RepeatMode newMode)
	{
		int imageResId = R.drawable.ic_repeat_black_24dp;
		int colorResId = secondaryColor;
		
		ImageView imgView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imgView != null) {
			switch (newMode) {
				default:
					imgView.setImageDrawable(getResources().getDrawable(imageResId));
					imgView.setColorFilter(colorResId, PorterDuff.Mode.SRC_IN);
					break;
				
				case OFF:
					imageResId = R.drawable.ic_repeat_black_24dp;
					colorResId = secondaryColor;
					
					imgView.setImageDrawable(getResources().getDrawable(imageResId));
					imgView.setColorFilter(colorResId, PorterDuff.Mode.SRC_IN);
					break;
				
				case ONE_TRACK:
					imageResId = R.drawable.ic_repeat_one_black_24dp;
					colorResId = primaryColor;
					
					imgView.setImageDrawable(getResources().getDrawable(imageResId));
					imgView.setColorFilter(colorResId, PorterDuff.Mode.SRC_IN);
					break;
				
				case ALL_TRACKS:
					imageResId = R.drawable.ic_repeat_black_24dp;
					colorResId = primaryColor;
					
					imgView.setImageDrawable(getResources().getDrawable(imageResId));
					imgView.setColorFilter(ThemeUtils.getColor(this, R.attr.colorPrimary));
					imgView.setColorFilter(colorResId, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}
	
	/**
	 * Same pattern as setShuffleMode: the mode goes to the service and the local playlist, then to
	 * the indicator and the REPEAT_MODE preference, with an optional toast.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText)
	{
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		
		updateRepeatIndicator(mode);
		
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFS_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	/**
	 * Both buttons share one click listener, which tells them apart by its which argument; back
	 * presses and outside taps go to cancelListener instead.
	 */
	private void showPermissionDialog(String rationale, DialogInterface.OnClickListener listener,
	                                  DialogInterface.OnCancelListener cancelListener)
	{
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(rationale)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}
	
	/**
	 * Reuses one Toast so a quick series of mode changes replaces the message instead of queueing
	 * several; null or empty text is ignored.
	 */
	private void showToast(String text)
	{
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	/**
	 * The pause button shows only when asked and the service holds this activity's playlist; the
	 * two buttons are always opposite, one VISIBLE and one GONE, and each view is looked up once
	 * and then cached.
	 */
	private void updatePlayPauseButtons(boolean showPause)
	{
		showPause = showPause && isPlayingCurrentPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * False when the cache service is not bound or the path is null or empty. The path is a cache
	 * item's file path, checked as it is.
	 */
	private boolean cachedFileExists(String path)
	{
		return audioCacheService != null && path != null && path.length() > 0
				&& new File(path).exists();
	}
	
	/**
	 * True for any non-null uri other than the one recorded in lastBadHtml.
	 */
	private boolean isNewBadHtml(String html)
	{
		return html != null && !html.equals(lastBadHtml);
	}
	
	/**
	 * Starts SetRingtoneService for one playlist row after checks that each end in a long toast:
	 * external storage mounted, a playlist present, a valid row, a non-live stream, and telephony
	 * when the kind is TYPE_RINGTONE.
	 */
	private void setRingtoneForType(int typePosition, int type)
	{
		if (!isExternalStorageMounted()) {
			String ringtoneLabel = getRingtoneTypeLabel(type);
			String message = getString(R.string.unable_to_set_no_external_storage, ringtoneLabel);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}

		AudioItem selectedItem = playlist.isValidIndex(typePosition) ? playlist.getItem(typePosition) : null;
		if (selectedItem == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}

		// Rows whose stream type isLive are refused for every ringtone kind.
		if (selectedItem.streamType.isLive()) {
			String ringtoneLabel = getRingtoneTypeLabel(type);
			String message = getString(R.string.unable_to_set_live_stream, ringtoneLabel);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			return;
		}
		
		if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}

		Intent intent = new Intent(this, SetRingtoneService.class);
		intent.putExtra("com.ixlerel.dev15933.app111694.SetRingtoneService.AUDIO_ITEM", selectedItem);
		intent.putExtra("com.ixlerel.dev15933.app111694.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
		intent.putExtra("com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_TYPE", type);
		startService(intent);
	}
	
	/**
	 * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException,
	 * so callers must pass one of the three types.
	 */
	private String getRingtoneTypeLabel(int type)
	{
		int labelResId;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				labelResId = R.string.ringtone;
				break;
			
			case RingtoneManager.TYPE_NOTIFICATION:
				labelResId = R.string.notification_sound;
				break;
			
			case RingtoneManager.TYPE_ALARM:
				labelResId = R.string.alarm_sound;
				break;
			
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(labelResId);
	}
	
	private void setTotalTimeText(String text)
	{
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	
	private void setCurrentTimeText(String text)
	{
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	/**
	 * Also stores the text in statusText, which is saved across recreation and compared with the
	 * no_track string elsewhere.
	 */
	private void setTrackTitleText(String text)
	{
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * Selects a row and asks the service to play it: the playlist goes to the service and a play
	 * intent with TRACK_INDEX is sent through startService. Nothing is sent when the adapter has
	 * no item at that row or the service reference is null.
	 */
	private void playTrackAt(int position)
	{
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = adapter != null ? (AudioItem) adapter.getItem(position) : null;
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.trackIndex = 0;
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev15933.app111694.extra.TRACK_INDEX", position);
			startService(intent);
			// Dropping the cached title view makes updatePlayerUi treat the title as unset and
			// take the new track's title from the service.
			trackTitleView = null;
			// If the connection has not reported yet, a bind is started and the UI refresh is left
			// to onServiceConnected.
			if (!serviceConnected) {
				serviceBindingPending = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
				return;
			}
			updatePlayerUi();
		}
	}
	
	/**
	 * Creates the list adapter on first use or gives the existing one the playlist, scrolls to the
	 * saved row, then performs any pending autoplay. Autoplay fires only when the service is
	 * stopped, or paused on a different playlist, so a service that is playing is never taken
	 * over.
	 */
	private void refreshPlaylistAdapter()
	{
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
					R.layout.audio_list_row_audioplayer_1578893106_ffb9831391_8205e2ae25));
		}
		else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreListPosition();
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
				// && binds tighter than ||, so the test reads: stopped, or paused on another
				// playlist.
				if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
					playTrackAt(autoPlayTrack);
				}
				autoPlayTrack = -1;
			}
			else {
				if (!autoPlayPending) {
					return;
				}
				boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
					playTrackAt(0);
				}
			}
			autoPlayPending = false;
		}
	}
	
	/**
	 * Named preferences file holding shuffle and repeat; the list position lives in this
	 * activity's getPreferences file instead.
	 */
	private SharedPreferences getPrefs()
	{
		return getSharedPreferences("com.ixlerel.dev15933.app111694.AudioActivity", MODE_PRIVATE);
	}
	
	/**
	 * The stored preference wins: loadRepeatMode defaults to OFF whenever preferences exist, so
	 * the playlist, service and OFF fallbacks run only if no preferences object is returned.
	 */
	private RepeatMode getRepeatMode()
	{
		RepeatMode mode = loadRepeatMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.repeatMode;
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}
	
	/**
	 * Same order as getRepeatMode, with SEQUENTIAL as the stored default and final fallback.
	 */
	private ShuffleMode getShuffleMode()
	{
		ShuffleMode mode = loadShuffleMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			}
			else if (audioService != null) {
				mode = audioService.getShuffleMode();
			}
			else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	private RepeatMode loadRepeatMode()
	{
		SharedPreferences prefs = getPrefs();
		// valueOf throws IllegalArgumentException if the stored string is not a RepeatMode
		// constant name; the same holds for the shuffle key below.
		return prefs != null ? RepeatMode.valueOf(prefs.getString(PREFS_REPEAT_MODE, RepeatMode.OFF.name())) : null;
	}
	
	private ShuffleMode loadShuffleMode()
	{
		SharedPreferences prefs = getPrefs();
		return prefs != null
				? ShuffleMode.valueOf(prefs.getString(PREFS_PLAYLIST_MODE, ShuffleMode.SEQUENTIAL.name())) : null;
	}
	
	/**
	 * Scrolls to the row saved under listIndex, or row 0 when nothing was saved.
	 */
	private void restoreListPosition()
	{
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}
	
	/**
	 * Saves the first fully visible row, using 0 when none is fully visible and the manager
	 * returns -1, together with the playlist's playback state name and current index.
	 */
	private void saveListPosition()
	{
		if (layoutManager != null) {
			int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstVisible == -1) {
				firstVisible = 0;
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", firstVisible);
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
	 * Only compares playlists with isSameAs; it says nothing about whether the service is actually
	 * playing.
	 */
	private boolean isPlayingCurrentPlaylist()
	{
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}
	
	private boolean canWriteSettings()
	{
		// Settings.System.canWrite exists from API 23; before it there is no runtime check, so
		// true is returned.
		return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
	}
	
	private boolean hasTelephony()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE turns the
		// ringtone option off.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	private static boolean isExternalStorageMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * Expanding the refresh item's action view shows the progress; progressRunning records whether
	 * that still has to happen once the menu exists.
	 */
	private void startProgressUpdates()
	{
		boolean pending;
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			pending = false;
		}
		else {
			// no menu item yet, start once the options menu is created
			pending = true;
		}
		progressRunning = pending;
	}
	
	private void stopProgressUpdates()
	{
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressRunning = false;
	}
	
	/**
	 * Syncs the player area with the service. Bound to this playlist and ready, it sets the seek
	 * range to the duration, the elapsed and total times and the title if unset, starts the
	 * once-a-second updater while playing, and attaches the seek listener. Otherwise it disables
	 * the seek bar, resets both times to 0:00 with the no_track title, starts blinking and redraws
	 * the list.
	 */
	private void updatePlayerUi()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null) {
			return;
		}
		if (audioService != null && isPlayingCurrentPlaylist()) {
			seekBar.setEnabled(true);
			if (audioService.isReady()) {
				seekBar.setMax(audioService.getDuration());
				// The title is replaced only when nothing meaningful is shown, so a message set by
				// a broadcast, such as an error text, is kept.
				if (trackTitleView == null || statusText == null
						|| statusText.equals(getString(R.string.no_track))) {
					setTrackTitleText(audioService.getTrackTitle());
				}
				int position = audioService.getCurrentPosition();
				String timeText;
				// A position of -1 means none yet and shows 0:00; a duration of -1 below is
				// handled the same way.
				if (position != -1) {
					seekBar.setProgress(position);
					timeText = TimeFormat.format(position);
				}
				else {
					seekBar.setProgress(0);
					timeText = "0:00";
				}
				setCurrentTimeText(timeText);
				int duration = audioService.getDuration();
				setTotalTimeText(duration != -1 ? TimeFormat.format(duration) : "0:00");
				if (audioService.isPlaying()) {
					seekBar.postDelayed(seekBarUpdater, 1000L);
				}
			}
			else {
				seekBar.setProgress(0);
			}
			// The listener is replaced on every call. It acts only on user drags, seeking the
			// service only while it holds this playlist, but always updating the elapsed time
			// text.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
				{
					if (fromUser && audioService != null) {
						if (isPlayingCurrentPlaylist()) {
							audioService.seekTo(progress);
						}
						setCurrentTimeText(TimeFormat.format(progress));
					}
				}
				
				@Override
				public final void onStartTrackingTouch(SeekBar bar)
				{
				}
				
				@Override
				public final void onStopTrackingTouch(SeekBar bar)
				{
				}
			});
			updatePlayPauseButtons(audioService.isPlaying());
			return;
		}
		seekBar.setEnabled(false);
		seekBar.setProgress(0);
		updatePlayPauseButtons(false);
		setCurrentTimeText("0:00");
		setTotalTimeText("0:00");
		setTrackTitleText(getString(R.string.no_track));
		startTitleBlink();
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Blinking needs the cached elapsed time view, which setCurrentTimeText fills, so callers set
	 * the time text first.
	 */
	private void startTitleBlink()
	{
		if (titleBlinker != null && currentTimeView != null) {
			titleBlinker.start();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shows the current time steadily again, since the blinker may stop in its hidden phase.
	 */
	private void stopTitleBlink()
	{
		if (titleBlinker != null) {
			titleBlinker.stop();
		}
		if (currentTimeView != null) {
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Audioplayer_1578893106_ffb9831391_8205e2ae25_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Audio";
	}
	
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	
	@Override
	public String[] getParentClassNamesArray()
	{
		Resources res = getResources();
		return res.getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}
	
	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
	}
	
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the write-settings round trip is handled here. If access was granted and a ringtone
		// request is still recorded, the flow continues with the storage permission step; if
		// access was refused, the request is dropped.
		switch (requestCode) {
			case REQUEST_PERMISS_WRITE_SETTINGS:
				if (canWriteSettings()) {
					boolean requestNotFinished = permissionRequestCode != PERMISSION_REQUEST_NONE &&
							permissionRequestType != PERMISSION_REQUEST_NONE;
					if (requestNotFinished) {
						requestPermissionForType(permissionRequestCode, permissionRequestType);
					}
				}
				else {
					permissionRequestCode = PERMISSION_REQUEST_NONE;
					permissionRequestType = PERMISSION_REQUEST_NONE;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	/**
	 * Handles the player controls. Play, pause and stop become service intents; previous and next
	 * go to the service when it holds this playlist and otherwise only move the local selection
	 * and redraw the list; the two indicators cycle the shuffle and repeat modes.
	 */
	@Override
	public void onClick(View view)
	{
		if (view == null) {
			return;
		}

		final int viewId = view.getId();
		
		Intent intent = null;
		
		if (viewId == R.id.play) {
			if (audioService != null) {
				// Play first makes this playlist the service's, then starts at the playlist's
				// current index, or 0 without a playlist.
				audioService.setPlaylist(playlist);
				audioService.trackIndex = 0;
				String action = audioService.getPlayAction();
				intent = new Intent(action);
				intent.setClass(this, audioService.getClass());
				int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
				intent.putExtra("com.ixlerel.dev15933.app111694.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
				startService(intent);
				
				buildAnalyticsEventName();
				getActivityTitleForAnalytics();
			}
		}
		else if (viewId == R.id.pause) {
			if (audioService != null) {
				String action = audioService.getPauseAction();
				intent = new Intent(action);
				intent.setClass(this, audioService.getClass());
				startService(intent);
			}
		}
		else if (viewId == R.id.stop) {
			if (audioService != null) {
				String action = audioService.getStopAction();
				intent = new Intent(action);
				intent.setClass(this, audioService.getClass());
				startService(intent);
			}
		}
		else if (viewId == R.id.prev) {
			if (isPlayingCurrentPlaylist()) {
				String action = audioService.getPrevAction();
				intent = new Intent(action);
				intent.setClass(this, audioService.getClass());
				startService(intent);
			}
			else {
				if (playlist != null) {
					playlist.moveToPrevious();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}
		else if (viewId == R.id.next) {
			if (isPlayingCurrentPlaylist()) {
				String action = audioService.getNextAction();
				intent = new Intent(action);
				intent.setClass(this, audioService.getClass());
				startService(intent);
			}
			else {
				if (playlist != null) {
					PlaylistAdvanceReason reason = PlaylistAdvanceReason.MANUAL;
					playlist.advance(reason);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}
		else if (viewId == R.id.indicator_shuffle) {
			ShuffleMode shuffleMode = getShuffleMode();
			if (shuffleMode == ShuffleMode.SEQUENTIAL) {
				shuffleMode = ShuffleMode.SHUFFLE;
				setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_on));
			}
			else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
				setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (viewId == R.id.indicator_repeat) {
			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
			// step.
			RepeatMode currentMode = getRepeatMode();
			switch (currentMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
			}
		}
	}
	
	/**
	 * Builds the per-row menu. Every item is added with its action as group id and the row as item
	 * id; for example a long press on row 3 adds the track info item with group 6 and id 3.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, int position)
	{
		if (playlist == null || !playlist.isValidIndex(position)) {
			return;
		}

		AudioItem item = playlist.getItem(position);
		if (item != null) {
			menu.setHeaderTitle(item.title);
			menu.add(ID_CONTEXT_MENU_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
			// Each entry below is offered where its handler in onContextItemSelected acts on this row.
			boolean current = isPlayingCurrentPlaylist() && playlist.getCurrentIndex() == position;
			if (current && audioService.isPaused()) {
				menu.add(ID_CONTEXT_MENU_RESUME_PLAYBACK, position, 0, R.string.audio_context_menu_resume);
			}
			else if (!current || audioService.isStopped()) {
				menu.add(ID_CONTEXT_MENU_START_PLAYBACK, position, 0, R.string.audio_context_menu_play);
			}
			if (current && audioService.isPlaying() && playlist.canModify(position)) {
				menu.add(ID_CONTEXT_MENU_PAUSE_PLAYBACK, position, 0, R.string.audio_context_menu_pause);
			}
			if (current && !audioService.isStopped() && playlist.canModify(position)) {
				menu.add(ID_CONTEXT_MENU_STOP_PLAYBACK, position, 0, R.string.audio_context_menu_stop);
			}
			if (audioService != null && (current && playlist.canModify(position) || audioCacheService != null)) {
				menu.add(ID_CONTEXT_MENU_RESTORE_PLAYBACK, position, 0, R.string.audio_context_menu_restart);
			}
			// Download items depend on the cache entry: queued or downloading offers cancel,
			// cached offers delete, and anything else offers both download choices. Without a
			// bound cache service the state counts as NONE.
			if (item.isDownloadable() && !item.streamType.isLive()) {
				CacheState cacheState = audioCacheService != null ? audioCacheService.getItem(item.uri).state : CacheState.NONE;
				if (cacheState == CacheState.QUEUED || cacheState == CacheState.DOWNLOADING) {
					menu.add(ID_CONTEXT_MENU_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
				}
				else if (audioCacheService != null && audioCacheService.isCached(item.uri)) {
					menu.add(ID_CONTEXT_MENU_DELETE_DOWNLOAD, position, 0, R.string.audio_context_menu_delete_download);
				}
				else {
					menu.add(ID_CONTEXT_MENU_DOWNLOAD_AND_PLAY, position, 0, R.string.audio_context_menu_download_and_play);
					menu.add(ID_CONTEXT_MENU_START_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
				}
			}
		}
		else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		
		// The sound and share entries depend only on the allow flags, plus telephony for the
		// ringtone.
		boolean allowedAndHasTelephony = allowRingtone && hasTelephony();
		if (allowedAndHasTelephony) {
			menu.add(ID_CONTEXT_MENU_SET_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
		}
		if (allowNotificationSound) {
			menu.add(ID_CONTEXT_MENU_SET_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
		}
		if (allowAlarmSound) {
			menu.add(ID_CONTEXT_MENU_SET_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
		}
		if (allowShare) {
			menu.add(ID_CONTEXT_MENU_SHARE, position, 0, R.string.audio_context_menu_share);
		}
	}
	
	/**
	 * Reads the row back from the item id and the action from the group id. Ringtone kinds go
	 * through canWriteSettings first, so devices that need the system toggle take the
	 * requestWriteSettingsPermission detour before the storage permission step.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		final int position = item.getItemId();
		Intent intent = null;
		// An item id of -1 carries no row, so the item is left to the superclass.
		if (position == -1) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {
			case ID_CONTEXT_MENU_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						pendingTrackItem = audioItem;
						showDialog(MEDIA_META_DIALOG);
					}
				}
				break;
			
			default:
				return super.onContextItemSelected(item);
			
			case ID_CONTEXT_MENU_SET_RINGTONE:
				if (allowRingtone) {
					if (canWriteSettings()) {
						requestPermissionForType(PERMISSION_REQUEST_MODIFY_RINGTONE, position);
					}
					else {
						requestWriteSettingsPermission(PERMISSION_REQUEST_MODIFY_RINGTONE, position);
					}
				}
				break;
			
			case ID_CONTEXT_MENU_SET_NOTIFICATION:
				if (allowNotificationSound) {
					if (canWriteSettings()) {
						requestPermissionForType(PERMISSION_REQUEST_MODIFY_NOTIFICATION, position);
					}
					else {
						requestWriteSettingsPermission(PERMISSION_REQUEST_MODIFY_NOTIFICATION, position);
					}
				}
				break;
			
			case ID_CONTEXT_MENU_SET_ALARM:
				if (allowAlarmSound) {
					if (canWriteSettings()) {
						requestPermissionForType(PERMISSION_REQUEST_MODIFY_ALARM, position);
					}
					else {
						requestWriteSettingsPermission(PERMISSION_REQUEST_MODIFY_ALARM, position);
					}
				}
				break;
			
			case ID_CONTEXT_MENU_SHARE:
				if (allowShare) {
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(position);
						if (item2 != null) {
							// Share sends a plain-text ACTION_SEND with buildNowPlayingText, or
							// with the app name wrapped in listening_to when that text is empty.
							String shareText = buildNowPlayingText(item2);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, AppNameResolver.getAppName(this, accentColor));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			
			// Download and play: the cache service gets a PendingIntent that later starts
			// AudioService with this row, the playlist id, the manager's action prefix, the title,
			// and a nested PendingIntent that reloads the saved playlist JSON. The cache service
			// is called directly when bound, otherwise reached through a DOWNLOAD intent with
			// AUTOPLAY set.
			case ID_CONTEXT_MENU_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable()) {
						if (!audioItem.streamType.isLive()) {
							// With flags 0, getService hands back an existing PendingIntent whose
							// intent and request code match, keeping its old extras, so each
							// PendingIntent here gets a fresh code from UniqueIds.
							int requestCode = UniqueIds.next();
							Playlist currentPlaylist = playlist;
							String savedTitle = audioItem.title;
							Intent autoPlayIntent = new Intent("com.ixlerel.dev15933.app111694.audio.action.PLAY");
							autoPlayIntent.setClass(this, AudioService.class);
							autoPlayIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TRACK_INDEX", position);
							autoPlayIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
							if (currentPlaylist != null) {
								String playlistId = currentPlaylist.id;
								autoPlayIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYLIST_ID", playlistId);
							}
							String actionPrefix = Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.getActionPrefix();
							autoPlayIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYLIST_MANAGER_PREFIX", actionPrefix);
							String title = savedTitle;
							if (title != null && !title.isEmpty()) {
								autoPlayIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TITLE", title);
							}
							Intent loadIntent = Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.createLoadIntent(this, "Audioplayer_1578893106_ffb9831391_8205e2ae25_playlist.json");
							PendingIntent loadPending = PendingIntent.getService(this, UniqueIds.next(), loadIntent, 0);
							autoPlayIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYLIST_LOAD_INTENT", loadPending);
							PendingIntent playPending = PendingIntent.getService(this, requestCode, autoPlayIntent, 0);
							if (playPending != null) {
								if (audioCacheService != null) {
									audioCacheService.downloadFile(audioItem.uri, false, true, playPending);
								}
								else {
									Intent cacheIntent  = new Intent("com.ixlerel.dev15933.app111694.AudioCache.action.DOWNLOAD");
									cacheIntent.setClass(getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI", audioItem.uri);
									cacheIntent.putExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY", true);
									cacheIntent.putExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY_INTENT", playPending);
									startService(cacheIntent);
								}

								buildAnalyticsEventName();
								getActivityTitleForAnalytics();
							}
							else {
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				break;
			
			// Queues a download without autoplay, through the bound service or else a DOWNLOAD
			// intent with AUTOPLAY false.
			case ID_CONTEXT_MENU_START_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable()) {
						if (!audioItem.streamType.isLive()) {
							Intent cacheIntent = null;
							if (audioCacheService == null) {
								cacheIntent = new Intent("com.ixlerel.dev15933.app111694.AudioCache.action.DOWNLOAD");
								cacheIntent.setClass(getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI", audioItem.uri);
								cacheIntent.putExtra("com.ixlerel.dev15933.app111694.extra.AUTOPLAY", false);
								startService(cacheIntent);
							}
							else {
								audioCacheService.queueDownload(audioItem.uri);
							}
						}
					}
				}
				break;
			
			case ID_CONTEXT_MENU_CANCEL_DOWNLOAD:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.uri);
					}
				}
				break;
			
			case ID_CONTEXT_MENU_DELETE_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService == null) {
							intent = new Intent("com.ixlerel.dev15933.app111694.AudioCache.action.DELETE");
							intent.setClass(getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev15933.app111694.extra.FROM_URI", audioItem.uri);
							startService(intent);
						}
						else {
							audioCacheService.deleteCachedFile(audioItem.uri);
						}
					}
				}
				break;
			
			// Start and resume both go through playTrackAt, which sends the play intent for the
			// row.
			case ID_CONTEXT_MENU_START_PLAYBACK:
			case ID_CONTEXT_MENU_RESUME_PLAYBACK:
				playTrackAt(position);

				buildAnalyticsEventName();
				getActivityTitleForAnalytics();
				break;
			
			// Pause and stop act only when the service holds this playlist and canModify allows
			// the row.
			case ID_CONTEXT_MENU_PAUSE_PLAYBACK:
				if (audioService != null && playlist != null) {
					if (playlist.isSameAs(audioService.getPlaylist())) {
						if (playlist.canModify(position)) {
							audioService.trackIndex = 0;
							audioService.setAutoPlay(false);
							String action = audioService.getPauseAction();
							intent = new Intent(action);
							intent.setClass(this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			
			case ID_CONTEXT_MENU_STOP_PLAYBACK:
				if (audioService != null && playlist != null) {
					if (playlist.isSameAs(audioService.getPlaylist())) {
						if (playlist.canModify(position)) {
							audioService.trackIndex = 0;
							audioService.setAutoPlay(false);
							String action = audioService.getStopAction();
							intent = new Intent(action);
							intent.setClass(this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			
			// Restart seeks the service to 0 when it holds this playlist and canModify allows the
			// row, and in either case resets the row's cache count to 0 when the cache service is
			// bound; the list is redrawn only if one of these happened.
			case ID_CONTEXT_MENU_RESTORE_PLAYBACK:
				if (audioService != null && playlist != null) {
					boolean sameAsPlaylist = playlist.isSameAs(audioService.getPlaylist());
					boolean updateList = false;
					if (sameAsPlaylist && playlist.canModify(position)) {
						audioService.trackIndex = 0;
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						updateList = true;

						if (audioCacheService != null) {
							String uri = playlist.getUriAt(position);
							audioCacheService.setItemCount(uri, 0);
						}
					}
					else if (audioCacheService != null) {
						String uri = playlist.getUriAt(position);
						audioCacheService.setItemCount(uri, 0);
						updateList = true;
					}
					if (updateList) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
		}
		return true;
	}
	
	/**
	 * Sets up the screen: inflates the controls, wires button clicks, creates the list, restores
	 * saved dialog and progress state, reads the autoplay extra, then obtains the playlist. It is
	 * built straight from the resource arrays when no loading is needed, requested from the
	 * manager when the track list is expandable, and left to the manager's broadcast when it is
	 * already loading or expanding. Binding and receivers wait for onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1578893106_ffb9831391_8205e2ae25_activity_title);

		// With NO_ID the inflated controls keep the ids from music_controls; a failed inflate
		// hides the stub.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view == null) {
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
		
		ImageButton button = (ImageButton) findViewById(R.id.prev);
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

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (accentColor == -1) {
			accentColor = AppNameResolver.getAccentColor(this);
		}

		boolean wasShowingTrackInfo = false;

		// A saved pending track item means a lookup was running, which counts as showing track
		// info so the load below uses max age 0.
		if (savedInstanceState != null) {
			wasShowingTrackInfo = savedInstanceState.getBoolean(ACTIVITY_STATE_SHOWING_TRACK_INFO);
			showingTrackInfo = wasShowingTrackInfo;

			lastBadHtml = savedInstanceState.getString(ACTIVITY_STATE_LAST_BAD_7_HTML);

			pendingTrackItem = savedInstanceState.getParcelable(ACTIVITY_STATE_GETTING_TRACK_INFO);
			if (pendingTrackItem != null) {
				wasShowingTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString(ACTIVITY_STATE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(ACTIVITY_STATE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(ACTIVITY_STATE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(ACTIVITY_STATE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(ACTIVITY_STATE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(ACTIVITY_STATE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(ACTIVITY_STATE_TRACK_INFO_SCROLL_Y, 0);

			statusText = savedInstanceState.getString(ACTIVITY_STATE_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitleText(statusText);
			}

			progressRunning = savedInstanceState.getBoolean(ACTIVITY_STATE_START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(ACTIVITY_STATE_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(ACTIVITY_STATE_PLAYLIST_IS_EXPANDABLE);
		}

		Intent intent = getIntent();
		// The autoplay row is read only on a fresh start, so a recreated activity does not replay
		// it.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra(EXTRA_AUTOPLAY_TRACK, -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayPending = false;

		// When the manager is already loading or expanding, no new request is sent; its broadcast
		// delivers the playlist.
		final boolean loadingOrExpanding = Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.isLoadingOrExpanding(this);
		if (!loadingOrExpanding) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1578893106_ffb9831391_8205e2ae25_track_types, R.array.Audioplayer_1578893106_ffb9831391_8205e2ae25_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 0 while track info was showing, otherwise one day, 86,400,000 ms.
				long maxAge = showingTrackInfo || wasShowingTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS;
				startPlaylistLoad(maxAge);
			}
			else {
				// Lists that need no manager are built synchronously from the four resource arrays
				// with the saved modes, so the adapter can be filled right away.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.path = "Audioplayer_1578893106_ffb9831391_8205e2ae25/playlist_21";
				expander = expander.withSources(this, R.array.Audioplayer_1578893106_ffb9831391_8205e2ae25_track_files,
						R.array.Audioplayer_1578893106_ffb9831391_8205e2ae25_track_titles,
						R.array.Audioplayer_1578893106_ffb9831391_8205e2ae25_track_descriptions,
						R.array.Audioplayer_1578893106_ffb9831391_8205e2ae25_track_types);
				expander.sourceType = Playlist.PlaylistSourceType.AUTOMATIC;
				expander.shuffleMode = getShuffleMode();
				expander.repeatMode = getRepeatMode();
				expander.id = getClass().getName();
				playlist = expander.build();
				refreshPlaylistAdapter();
			}
		}
		else {
			// After recreation the saved flags already hold these values, so they are recomputed
			// only on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1578893106_ffb9831391_8205e2ae25_track_types, R.array.Audioplayer_1578893106_ffb9831391_8205e2ae25_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.isExpanding(this)) {
				startProgressUpdates();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdHelper.load(this, layout);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}

		// -1 makes applyThemeColors take colours from the toolbar theme; onToolbarSwatchReady may
		// retint later.
		applyThemeColors(-1);
	}
	
	/**
	 * Creates the two managed dialogs. The track info view is kept in trackInfoView so
	 * onPrepareDialog can fill it and onSaveInstanceState can read its scroll position.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id) {
			case MEDIA_TRACK_INFO_DIALOG:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

				dialog = new android.support.v7.app.AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog)
							{
								showingTrackInfo = false;
							}
						})
						.create();
				break;

			case MEDIA_META_DIALOG:
				dialog = new ProgressDialog(this);

				ProgressDialog pd = (ProgressDialog) dialog;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				// Cancelling acts only while a task is recorded; it interrupts the task and
				// removes the dialog, so the next showDialog builds a fresh one.
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog)
					{
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingTrackItem = null;

							removeDialog(MEDIA_META_DIALOG);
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
	 * Share is pinned to the toolbar when allowed; the refresh item is kept only when
	 * needRefreshAction is set, and a progress display deferred by startProgressUpdates starts
	 * here once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean superResult = false;
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (allowShareAction) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (menuItem != null) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressRunning) {
				startProgressUpdates();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		superResult = super.onCreateOptionsMenu(inflater, menu, false);
		
		return superResult;
	}
	
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdHelper.load(this, layout);
	}
	
	/**
	 * Cancels any lookup, drops the pending item and the service reference, and stops the blinker
	 * before the superclass teardown.
	 */
	@Override
	public void onDestroy()
	{
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrackItem = null;

		audioService = null;

		if (titleBlinker != null) {
			titleBlinker.stop();
		}

		super.onDestroy();
	}
	
	/**
	 * Options menu actions. Refresh saves the scroll position and rebuilds the playlist through
	 * the manager; share takes its text from the service's current track when the service is
	 * ready, else from the playlist's current row, else from the app name.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		
		String toastText = null;
		int duration = Toast.LENGTH_LONG;
		Intent intent = null;
		
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, duration).show();
				handled = true;
				break;
			
			case R.id.refresh:
				saveListPosition();

				startExpandingPlaylist();

				buildAnalyticsEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			
			case R.id.share:
				toastText = "";
				// For a ready service the text is the title inside listening_to, plus a space and
				// the uri for remote items; a title equal to no_track is not used.
				if (audioService != null && audioService.isReady()) {
					String trackTitle = audioService.getTrackTitle();
					if (trackTitle != null &&
							trackTitle.length() > 0 &&
							!trackTitle.equals(getString(R.string.no_track))) {
						toastText = getString(R.string.listening_to, trackTitle);
					}
					
					AudioItem item2 = audioService.getCurrentItem();
					if (item2 != null && item2.isRemote()) {
						if (toastText.length() > 0) {
							toastText += " ";
						}
						toastText += item2.uri;
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != -1) {
					AudioItem item2 = playlist.getCurrentItem();
					toastText = buildNowPlayingText(item2);
				}
				
				if (toastText.length() == 0) {
					String appName = AppNameResolver.getAppName(this, accentColor);
					toastText = getString(R.string.listening_to, appName);
				}
				
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, toastText);
				startActivity(intent);

				handled = true;
				break;
			
			case R.id.stop:
				if (audioService != null) {
					String action = audioService.getStopAction();
					intent = new Intent(action);
					intent.setClass(this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			
			case R.id.shuffle_mode_off:
				setShuffleMode(ShuffleMode.SEQUENTIAL, null);
				break;
			
			case R.id.shuffle_mode_on:
				setShuffleMode(ShuffleMode.SHUFFLE, null);
				break;
			
			// Repeat menu items act only when a playlist exists.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
		}
		
		return handled || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Saves the list position on every pause so refreshPlaylistAdapter can scroll back;
	 * retainingInstance is cleared here and set again in onRetainCustomNonConfigurationInstance.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		saveListPosition();

		retainingInstance = false;
	}
	
	/**
	 * Fills dialogs each time they are shown. The track info view takes the trackInfo fields,
	 * hiding each heading, divider and text whose value is empty; the progress dialog starts the
	 * lookup for pendingTrackItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if (id == MEDIA_TRACK_INFO_DIALOG) {
			boolean havePreviousInfo = showingTrackInfo && trackInfoView != null;
			if (havePreviousInfo) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				// A null or empty title shows track_has_no_title.
				if (titleView != null) {
                    boolean istitlenull = trackInfoTitle != null;
                    boolean istitlelength = istitlenull && trackInfoTitle.length() > 0;
                    String displaytitle="";
                    if(istitlenull && istitlelength){
                        displaytitle = trackInfoTitle;
                    }else{
                        displaytitle = getString(R.string.track_has_no_title);
                    }
                    titleView.setText(displaytitle);
                }

				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistDividerLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistDividerLineView != null) {
						artistDividerLineView.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistDividerLineView != null) {
						artistDividerLineView.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				
				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumDividerLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumDividerLineView != null) {
						albumDividerLineView.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumDividerLineView != null) {
						albumDividerLineView.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}

				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearDividerLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearDividerLineView != null) {
						yearDividerLineView.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearDividerLineView != null) {
						yearDividerLineView.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastDividerLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastDividerLineView != null) {
						shoutcastDividerLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastDividerLineView != null) {
						shoutcastDividerLineView.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}
				
				View descrHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descrDividerLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descrView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descrHeadingView != null) {
						descrHeadingView.setVisibility(View.VISIBLE);
					}
					if (descrDividerLineView != null) {
						descrDividerLineView.setVisibility(View.VISIBLE);
					}
					if (descrView != null) {
						descrView.setText(trackInfoDescription);
						descrView.setVisibility(View.VISIBLE);

						// The scroll is restored in a posted runnable, after the description has
						// been laid out, so the saved offset can be reached.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Runnable() {
								@Override
								public void run()
								{
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else {
					if (descrHeadingView != null) {
						descrHeadingView.setVisibility(View.GONE);
					}
					if (descrDividerLineView != null) {
						descrDividerLineView.setVisibility(View.GONE);
					}
					if (descrView != null) {
						descrView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == MEDIA_META_DIALOG) {
			// Picks the lookup by item kind: live streams use StreamInfoTask, assets
			// LocalInfoTask, and anything else RemoteInfoTask; each failure removes the progress
			// dialog and toasts. A null pending item takes the failure path at once.
			AudioItem item = pendingTrackItem;
			boolean haveNewInfo = item != null;
			if (haveNewInfo) {
				if (item.streamType.isLive()) {
					String uri = item.uri;
					// A stream whose last lookup came back empty skips the query and shows just
					// its title.
					if (isNewBadHtml(uri)) {
						pendingTrackItem = item;

						TrackInfoCallbacks streamCallbacks = new TrackInfoCallbacks() {
							@Override
							public void onFinishedSucceeded(AudioItem found, ItemResult result)
							{
								showTrackInfo(item, result);
							}

							@Override
							public void onFinishedFailed(AudioItem item)
							{
								trackInfoTask = null;
								pendingTrackItem = null;
								if (handler == null) {
									return;
								}
								handler.post(new Runnable() {
									@Override
									public void run()
									{
										removeDialog(MEDIA_META_DIALOG);
										Toast toast = Toast.makeText(Audioplayer_1578893106_ffb9831391_8205e2ae25.this, R.string.getting_track_info_failed, Toast.LENGTH_LONG);
										toast.show();
									}
								});
							}
						};

						StreamInfoTask task = new StreamInfoTask(streamCallbacks);
						trackInfoTask = task;

						task.execute(uri);
					}
					else {
						showTrackInfo(item, ItemResult.empty());
					}
				}
				else {
					pendingTrackItem = item;

					TrackInfoCallbacks callbacks = new TrackInfoCallbacks() {
						@Override
						public void onFinishedSucceeded(AudioItem found, ItemResult result)
						{
							showTrackInfo(item, result);
						}

						@Override
						public void onFinishedFailed(AudioItem item)
						{
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler == null) {
								return;
							}
							handler.post(new Runnable() {
								@Override
								public void run()
								{
									removeDialog(MEDIA_META_DIALOG);
									Toast toast = Toast.makeText(Audioplayer_1578893106_ffb9831391_8205e2ae25.this, R.string.getting_track_info_failed, Toast.LENGTH_LONG);
									toast.show();
								}
							});
						}
					};

					if (item.isAsset()) {
						LocalInfoTask task = new LocalInfoTask(callbacks);
						trackInfoTask = task;

						try {
							String uri = item.uri;
							String folder = playlist != null ? playlist.folder : null;
							// Assets under a playlist folder are opened as folder/uri; for example
							// folder audio and uri a.mp3 open audio/a.mp3.
							boolean haveFolder = folder != null && !"".equals(folder);
							if (haveFolder) {
								uri = folder + "/" + uri;
							}
							// openFd throws IOException when the asset is missing or stored
							// compressed; the catch clears the lookup and shows the failure toast.
							AssetFileDescriptor afd = getAssets().openFd(uri);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();

							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run()
									{
										removeDialog(MEDIA_META_DIALOG);
										Toast toast = Toast.makeText(Audioplayer_1578893106_ffb9831391_8205e2ae25.this, R.string.getting_track_info_failed, Toast.LENGTH_LONG);
										toast.show();
									}
								});
							}
						}
					}
					else {
						RemoteInfoTask task = new RemoteInfoTask(callbacks);
						trackInfoTask = task;

						String uri = item.uri;
						task.execute(uri);
					}
				}
			}
			else {
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run()
						{
							removeDialog(MEDIA_META_DIALOG);
							Toast toast = Toast.makeText(Audioplayer_1578893106_ffb9831391_8205e2ae25.this, R.string.getting_track_info_failed, Toast.LENGTH_LONG);
							toast.show();
						}
					});
				}
			}
		}
	}
	
	/**
	 * Checks the submenu entries that match the current shuffle and repeat modes before the menu
	 * opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int subId = getShuffleMode() == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem subItem = subMenu.findItem(subId);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int subId = R.id.repeat_mode_off;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
					case OFF:
						subId = R.id.repeat_mode_off;
						break;
					
					case ONE_TRACK:
						subId = R.id.repeat_mode_single;
						break;
					
					case ALL_TRACKS:
						subId = R.id.repeat_mode_all;
						break;
				}
				
				MenuItem subItem = subMenu.findItem(subId);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Finishes the storage permission step. A grant applies the recorded row and ringtone kind; a
	 * denial or an empty result does nothing. The recorded request is cleared in every case.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		int ringtoneType = 0;
		
		switch (requestCode) {
			case PERMISSION_REQUEST_MODIFY_RINGTONE:
				if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					break;
				}
				ringtoneType = RingtoneManager.TYPE_RINGTONE;
				setRingtoneForType(permissionRequestType, ringtoneType);
				break;
			
			case PERMISSION_REQUEST_MODIFY_NOTIFICATION:
				if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					break;
				}
				ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
				setRingtoneForType(permissionRequestType, ringtoneType);
				break;
			
			case PERMISSION_REQUEST_MODIFY_ALARM:
				if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					break;
				}
				ringtoneType = RingtoneManager.TYPE_ALARM;
				setRingtoneForType(permissionRequestType, ringtoneType);
				break;
			
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		permissionRequestCode = PERMISSION_REQUEST_NONE;
		permissionRequestType = PERMISSION_REQUEST_NONE;
	}
	
	/**
	 * On return to a stopped activity, an expandable list is refreshed by the manager's status:
	 * EXPANDED starts a new expansion and SAVED a reload with one-day max age; other statuses do
	 * nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (playlistExpandable) {
			AdHelper.resume();

			PlaylistStatus status = Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				startExpandingPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				long maxAge = DateUtils.DAY_IN_MILLIS;
				startPlaylistLoad(maxAge);
			}
		}
	}
	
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
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (pendingTrackItem != null) {
			outState.putParcelable(ACTIVITY_STATE_GETTING_TRACK_INFO, pendingTrackItem);
		}
		outState.putString(ACTIVITY_STATE_LAST_BAD_7_HTML, lastBadHtml);
		outState.putBoolean(ACTIVITY_STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll position is read from the live dialog view only while it is shown; otherwise
		// no scroll key is written and onCreate restores 0.
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(ACTIVITY_STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(ACTIVITY_STATE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(ACTIVITY_STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(ACTIVITY_STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(ACTIVITY_STATE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(ACTIVITY_STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(ACTIVITY_STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		
		outState.putBoolean(ACTIVITY_STATE_START_PROGRESS_WHEN_ACTION_READY, progressRunning);
		outState.putBoolean(ACTIVITY_STATE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(ACTIVITY_STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(ACTIVITY_STATE_STATUS_TEXT, statusText);
	}
	
	/**
	 * Binds both services once per start cycle, registers the three local receivers, then redraws
	 * the player. playerType is reloaded from PodcastPreferences on every start.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		
		playerType = PodcastPreferences.load(this);
		
		// One guard covers both bindings, and onStop unbinds both under the same flags.
		if (!serviceConnected && !serviceBindingPending) {
			serviceBindingPending = true;
			Intent serviceIntent = new Intent("com.ixlerel.dev15933.app111694.audio.action.START");
			serviceIntent.setClass(this, AudioService.class);
			serviceIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		}
		
		// Each receiver is created only if absent, so repeated starts do not register twice; all
		// three use LocalBroadcastManager, so only broadcasts sent within this app arrive.
		if (audioServiceReceiver == null) {
			String audioChanged = "com.ixlerel.dev15933.app111694.broadcast.STATE_CHANGED";
			IntentFilter filter = new IntentFilter(audioChanged);
			String nowPlayingChanged = "com.ixlerel.dev15933.app111694.broadcast.NOW_PLAYING_TEXT_CHANGED";
			filter.addAction(nowPlayingChanged);
			String positionChanged = "com.ixlerel.dev15933.app111694.broadcast.POSITION_CHANGED";
			filter.addAction(positionChanged);
			String trackChanged = "com.ixlerel.dev15933.app111694.broadcast.TRACK_CHANGED";
			filter.addAction(trackChanged);
			String error = "com.ixlerel.dev15933.app111694.broadcast.ERROR";
			filter.addAction(error);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			BroadcastReceiver receiver = audioServiceReceiver;
			if (receiver != null) {
				broadcastManager.registerReceiver(receiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			String ringtoneSet = "com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_SET";
			IntentFilter filter = new IntentFilter(ringtoneSet);
			String error = "com.ixlerel.dev15933.app111694.SetRingtoneService.ERROR";
			filter.addAction(error);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				broadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			String playlistLoaded = "com.ixlerel.dev15933.app111694.Audioplayer_1578893106_ffb9831391_8205e2ae25.PlaylistManager.broadcast.PLAYLIST_LOADED";
			IntentFilter filter = new IntentFilter(playlistLoaded);
			String notLoaded = "com.ixlerel.dev15933.app111694.Audioplayer_1578893106_ffb9831391_8205e2ae25.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
			filter.addAction(notLoaded);
			String playlistSaved = "com.ixlerel.dev15933.app111694.Audioplayer_1578893106_ffb9831391_8205e2ae25.PlaylistManager.broadcast.PLAYLIST_SAVED";
			filter.addAction(playlistSaved);
			String playlistExpanded = "com.ixlerel.dev15933.app111694.Audioplayer_1578893106_ffb9831391_8205e2ae25.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
			filter.addAction(playlistExpanded);
			String playlistManagerError = "com.ixlerel.dev15933.app111694.Audioplayer_1578893106_ffb9831391_8205e2ae25.PlaylistManager.broadcast.ERROR";
			filter.addAction(playlistManagerError);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				broadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		updatePlayerUi();
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache sync, unbinds, unregisters the receivers and stops the progress display.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		
		if (playlistExpandable && !Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		// cancel(true) may interrupt the worker; the task's loops also check isCancelled on each
		// row.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		
		// Unbinding happens only when a bind was made, since unbinding a connection that was never
		// bound throws IllegalArgumentException.
		if (serviceConnected || serviceBindingPending) {
			unbindService(cacheServiceConnection);
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBindingPending = false;
		}

		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			broadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are dropped so the next start looks them up again; a null trackTitleView
		// also lets updatePlayerUi reset the title.
		trackTitleView = null;
		seekBar = null;
		
		stopProgressUpdates();
	}
	
	/**
	 * -1 in either colour means the swatch has none: the controls keep their background, and
	 * applyThemeColors falls back to the theme.
	 */
	@Override
	protected void onToolbarSwatchReady(int backgroundColor, int textColor)
	{
		if (backgroundColor != -1) {
			toolbarColor = backgroundColor;
			LinearLayout buttonsLayout = (LinearLayout) findViewById(R.id.music_controls);
			if (buttonsLayout != null) {
				buttonsLayout.setBackgroundColor(toolbarColor);
			}
		}

		applyThemeColors(textColor);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
	}
	
	@Override
	public void onItemClick(int position)
	{
		// Negative positions, such as RecyclerView's NO_POSITION of -1, are ignored.
		if (position < 0) {
			return;
		}

		playTrackAt(position);

		buildAnalyticsEventName();
		getActivityTitleForAnalytics();
	}
	
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_main);
	}
	
	/**
	 * Mirrors playback broadcasts in the UI, ignoring all of them unless the service holds this
	 * activity's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			boolean playingCurrentPlaylist = isPlayingCurrentPlaylist();
			if (!playingCurrentPlaylist) {
				return;
			}
			
			if ("com.ixlerel.dev15933.app111694.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);
				// The STATE extra must be a PlaybackState name, as valueOf throws on null or an
				// unknown name. Preparing shows the service's title and the pause button, zeroes
				// the time and blinks it; Stopped zeroes it, shows play and blinks; Playing
				// redraws and stops blinking; Paused shows play and stops blinking. The list is
				// then redrawn.
				switch (PlaybackState.valueOf(stateName)) {
					case Preparing:
						if (audioService != null) {
							setTrackTitleText(audioService.getTrackTitle());
						}
						updatePlayPauseButtons(true);
						startTitleBlink();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						break;
					
					case Stopped:
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						updatePlayPauseButtons(false);
						startTitleBlink();
						
						boolean haveStatusText = statusText != null;
						String noTrack = getString(R.string.no_track);
						// After a stop, a real title is cleared to an empty line while the
						// no_track message is left as is.
						boolean replaceStatus = haveStatusText && !statusText.equals(noTrack);
						if (replaceStatus) {
							setTrackTitleText("");
						}
						
						break;
					
					case Playing:
						updatePlayerUi();
						updatePlayPauseButtons(true);
						stopTitleBlink();
						break;
					
					case Paused:
						updatePlayPauseButtons(false);
						stopTitleBlink();
						break;
					
					default:
						break;
				}
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.ixlerel.dev15933.app111694.broadcast.POSITION_CHANGED".equals(action)) {
				// Seek broadcasts move the bar and elapsed text straight from SEEK_POSITION, 0 if
				// absent.
				boolean haveProgressView = seekBar != null;
				if (haveProgressView) {
					int position = intent.getIntExtra("com.ixlerel.dev15933.app111694.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					String timeText = TimeFormat.format(position);
					setCurrentTimeText(timeText);
				}
			}
			else if ("com.ixlerel.dev15933.app111694.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// An empty or missing text shows no_track; a real title is blanked when the
				// service is stopped and something other than no_track is showing, matching the
				// Stopped handling.
				String trackTitle = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.NOW_PLAYING_TEXT");
				boolean haveTrackTitle = trackTitle != null && trackTitle.length() != 0;
				if (haveTrackTitle) {
					boolean isAudioStopped = audioService != null && audioService.getPlaybackState() == PlaybackState.Stopped;
					boolean needInfoTitle = statusText != null && !statusText.equals(getString(R.string.no_track));
					boolean updateMeta = isAudioStopped && needInfoTitle;
					if (updateMeta) {
						trackTitle = "";
					}
				}
				else {
					trackTitle = getString(R.string.no_track);
				}
				setTrackTitleText(trackTitle);
			}
			else if ("com.ixlerel.dev15933.app111694.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.ixlerel.dev15933.app111694.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.ixlerel.dev15933.app111694.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitleText(errorMessage);
				}
			}
		}
	}
	
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}
	
	/**
	 * Applies playlist manager results. LOADED and EXPANDED both adopt the manager's last playlist
	 * with the preferred modes and hand it to the service; NOT_LOADED falls back to expanding from
	 * resources; an ERROR carrying ERROR_EXPANDING ends the progress display.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			
			if ("com.ixlerel.dev15933.app111694.Audioplayer_1578893106_ffb9831391_8205e2ae25.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Whether the service held the old playlist, or none, must be computed before
				// playlist is replaced, since afterwards the comparison would be against the new
				// list.
				boolean playingCurrentPlaylist = audioService != null ?
						(audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist)) : false;
				RepeatMode repeatMode = getRepeatMode();
				ShuffleMode shuffleMode = getShuffleMode();
				
				Playlist lastPlaylist = Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.getLastPlaylist();
				if (lastPlaylist == null) {
					return;
				}
				
				playlist = lastPlaylist;
				playlist.repeatMode = repeatMode;
				playlist.shuffleMode = shuffleMode;
				
				syncWithServicePlaylist(playlist);
				
				refreshPlaylistAdapter();
				
				updateModeIndicators();

				// Only the load path saves the adopted list; the expand request already carries
				// SAVE_AFTER_EXPANDING.
				savePlaylist();

				if (playingCurrentPlaylist) {
					audioService.setPlaylist(playlist);
					audioService.trackIndex = 0;
				}

				updatePlayerUi();

				// A paused service keeps its time display steady rather than blinking.
				if (audioService != null && isPlayingCurrentPlaylist()) {
					PlaybackState playbackState = audioService.getPlaybackState();
					if (playbackState == PlaybackState.Paused) {
						if (titleBlinker != null) {
							titleBlinker.stop();
						}
					}
				}
			}
			else if ("com.ixlerel.dev15933.app111694.Audioplayer_1578893106_ffb9831391_8205e2ae25.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				startExpandingPlaylist();
			}
			else if ("com.ixlerel.dev15933.app111694.Audioplayer_1578893106_ffb9831391_8205e2ae25.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playingCurrentPlaylist = audioService != null ?
						(audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist)) : false;
				RepeatMode repeatMode = getRepeatMode();
				ShuffleMode shuffleMode = getShuffleMode();
				
				Playlist lastPlaylist = Audioplayer_1578893106_ffb9831391_8205e2ae25_PlaylistManager.getLastPlaylist();
				if (lastPlaylist != null) {
					playlist = lastPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					
					syncWithServicePlaylist(playlist);
					
					refreshPlaylistAdapter();
					
					updateModeIndicators();

					if (playingCurrentPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.trackIndex = 0;
					}
				}
				
				// Progress stops even when no playlist arrived.
				stopProgressUpdates();
			}
			else if ("com.ixlerel.dev15933.app111694.Audioplayer_1578893106_ffb9831391_8205e2ae25.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.ixlerel.dev15933.app111694.Audioplayer_1578893106_ffb9831391_8205e2ae25.PlaylistManager.broadcast.ERROR".equals(action)) {
				String stateName = intent.getStringExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.STATUS");
				if (stateName != null) {
					// valueOf throws if STATUS is not a PlaylistStatus name; only ERROR_EXPANDING
					// changes the UI.
					PlaylistStatus status = PlaylistStatus.valueOf(stateName);
					switch (status) {
						case ERROR_EXPANDING:
							stopProgressUpdates();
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
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.ixlerel.dev15933.app111694.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Reconciles the cache service's entries with the playlist on a background thread, reading the
	 * activity's fields through its activity reference. With the audio service bound it also marks
	 * the current item and turns stale PLAYING or STREAMING marks into STOPPED; the result tells
	 * onPostExecute whether to redraw the list.
	 */
	final class CacheSyncTask extends AsyncTask {
		Audioplayer_1578893106_ffb9831391_8205e2ae25 activity;

		@Override
		protected final Object doInBackground(Object[] objects)
		{
			boolean changed = false;
			// Returns Boolean false, which onPostExecute unboxes, when there is nothing to
			// reconcile.
			if (activity.playlist == null || activity.audioCacheService == null) {
				return changed;
			}

			// autoKeep decides whether downloaded files stay pinned; autoDownload re-queues
			// entries left QUEUED.
			boolean autoKeep = CacheSettings.keepCached();
			boolean autoDownload = CacheSettings.autoDownload();

			if (activity.audioService != null) {
				// With another playlist playing, currentItem is AudioItem.empty() and
				// playingCurrentList is false, so the marking step at the end of the loop is
				// skipped for every row.
				boolean playingCurrentList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
				AudioItem currentItem = playingCurrentList ?
						activity.audioService.getCurrentItem() : AudioItem.empty();

				int count = activity.playlist.size();

				for (int i = 0; i < count; i++) {
					if (isCancelled()) {
						break;
					}
					AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						String uri = item.uri;

						boolean currentIsSame = item.isSameAs(currentItem);
						if (activity.audioCacheService.isTracked(uri)) {
							CacheItem cacheItem = activity.audioCacheService.getItem(uri);
							// A pinned entry stays pinned only if autoKeep is on and its file
							// exists; a downloaded, unpinned entry becomes pinned under the same
							// test or drops to NONE. Example: autoKeep on but the file deleted
							// makes cachedFileExists false, so the pin is removed.
							if (cacheItem.pinned) {
								boolean shouldKeep = autoKeep && activity.cachedFileExists(cacheItem.filePath);
								if (!shouldKeep) {
									activity.audioCacheService.setItemFlag(uri, false);
									changed = true;
								}
							}
							else if (cacheItem.state == CacheState.DOWNLOADED) {
								boolean shouldKeep = autoKeep && activity.cachedFileExists(cacheItem.filePath);
								if (shouldKeep) {
									activity.audioCacheService.setItemFlag(uri, true);
								}
								else {
									activity.audioCacheService.setItemStatus(uri, CacheState.NONE);
								}
								changed = true;
							}
							
							// cacheState comes from the item read before the updates above.
							CacheState cacheState = cacheItem.state;
							if (autoDownload && cacheState == CacheState.QUEUED) {
								if (item.isDownloadable() && !item.streamType.isLive()) {
									activity.audioCacheService.queueDownload(item.uri);
								}
							}
							else if (cacheState == CacheState.PLAYING ||
									cacheState == CacheState.STREAMING) {
								// A PLAYING or STREAMING mark on any row other than the service's
								// current item becomes STOPPED.
								if (!playingCurrentList || !currentIsSame) {
									activity.audioCacheService.setItemStatus(uri, CacheState.STOPPED);
									changed = true;
								}
							}
						}
						
						// The current row is marked STREAMING or PLAYING while playing, PAUSED
						// while paused, and left untouched in any other state.
						if (playingCurrentList && currentIsSame) {
							CacheState status = null;
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									status = CacheState.STREAMING;
								}
								else {
									status = CacheState.PLAYING;
								}
							}
							else if (activity.audioService.isPaused()) {
								status = CacheState.PAUSED;
							}
							else {
								continue;
							}
							activity.audioCacheService.setItemStatus(uri, status);
							changed = true;
						}
					}
				}
			}
			else {
				// Without the audio service only pins are reconciled; kept pins and other states
				// are skipped without counting a change.
				int count = activity.playlist.size();
				for (int i = 0; i < count; i++) {
					if (isCancelled()) {
						break;
					}
					AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						String uri = item.uri;
						if (activity.audioCacheService.isTracked(uri)) {
							CacheItem cacheItem = activity.audioCacheService.getItem(uri);
							if (cacheItem.pinned) {
								boolean shouldKeep = autoKeep && activity.cachedFileExists(cacheItem.filePath);
								if (!shouldKeep) {
									activity.audioCacheService.setItemFlag(uri, false);
								}
								else {
									continue;
								}
							}
							else if (cacheItem.state == CacheState.DOWNLOADED) {
								boolean shouldKeep = autoKeep && activity.cachedFileExists(cacheItem.filePath);
								if (shouldKeep) {
									activity.audioCacheService.setItemFlag(uri, true);
								}
								else {
									activity.audioCacheService.setItemStatus(uri, CacheState.NONE);
								}
							}
							else {
								continue;
							}
							changed = true;
						}
					}
				}
			}

			return changed;
		}

		@Override
		protected final void onCancelled()
		{
		}

		/**
		 * Runs on the UI thread; a cancelled task leaves the list as is, otherwise the adapter
		 * redraws only when an entry changed.
		 */
		@Override
		protected final void onPostExecute(Object o)
		{
			Boolean changed = (Boolean) o;
			if (isCancelled()) {
				return;
			}
			if (changed) {
				if (activity.recyclerView != null) {
					RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
