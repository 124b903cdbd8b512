/*
 * Drives an audio playlist screen. It binds to a playback service, mirrors that service's state
 * into transport buttons, a seek bar, time labels and a RecyclerView of tracks, and forwards taps
 * to the service as intents. The playlist is either built directly from resource arrays or
 * produced by a separate playlist manager service, which answers through local broadcasts handled
 * by PlaylistManagerReceiver. AudioServiceReceiver turns playback broadcasts into UI updates, but
 * only while isPlaylistActive reports that the service holds the same playlist as this screen.
 * onStart binds and registers the receivers; onStop saves, unbinds and unregisters them. Shuffle
 * and repeat modes persist in a private preferences file and are copied onto every newly loaded
 * playlist.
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

public class Audioplayer_1578928447_75baa8a418_928d31acb0 extends AndromoActivity
		implements View.OnClickListener, PlaylistAdapter.OnItemClickListener,
		PlaylistAdapter.OnItemContextListener {
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		public AudioCacheServiceReceiver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Receives the playback service's local broadcasts for state, position, now-playing text and
	 * errors. It is registered in onStart and unregistered in onStop, so it only updates views
	 * while the activity is started.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		public AudioServiceReceiver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Every broadcast is dropped unless the service's playlist isSameAs this screen's
			// playlist, so playback of some other playlist on the shared service never changes
			// this screen's title, buttons or seek bar.
			if (!isPlaylistActive()) {
				return;
			}

			if ("com.ixlerel.dev15933.app111694.broadcast.STATE_CHANGED".equals(action)) {
				final String state = intent
						.getStringExtra("com.ixlerel.dev15933.app111694.extra.STATE");
				intent.getIntExtra(
						"com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE", 0);

				// valueOf throws IllegalArgumentException for a name outside PlaybackState and
				// NullPointerException when the STATE extra is missing, so the sender must put a
				// valid enum name in every STATE_CHANGED broadcast.
				switch (AudioService.PlaybackState.valueOf(state)) {
				// Playing refreshes the whole control area through updatePlayerUi, which also
				// restarts the once-a-second progress polling, and stops any pause blinking so the
				// time label stays visible.
				case Playing:
					updatePlayerUi();
					updatePlayPauseButtons(true);
					showCurrentTime();
					break;

				// A track is starting: its title comes from the service, the pause button is
				// shown, and the position display is reset to 0:00 until the first
				// POSITION_CHANGED arrives.
				case Preparing:
					if (audioService != null) {
						setTrackTitle(audioService.getTitle());
					}
					updatePlayPauseButtons(true);
					showCurrentTime();
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTimeText("0:00");
					break;

				case Stopped:
					// seekBar is nulled in onStop, so it is looked up again before being reset.
					if (seekBar == null) {
						seekBar = (SeekBar) findViewById(R.id.seekbar);
					}
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTimeText("0:00");
					updatePlayPauseButtons(false);
					showCurrentTime();
					// A real title is blanked on stop, but the no-track placeholder is left in
					// place; the NOW_PLAYING_TEXT_CHANGED branch keeps the same rule for text that
					// arrives while stopped.
					if ((statusText != null)
							&& !statusText
									.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;

				case Paused:
					// Paused shows the play button and starts the Blinker, which toggles the time
					// label until showCurrentTime stops it on the next Playing or Stopped.
					updatePlayPauseButtons(false);
					startBlinking();
					break;

				default:
					break;
				}

				// Row appearance depends on the playback state, so every state change redraws the
				// whole list.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev15933.app111694.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// The position is in the same units as the seek bar's max, which
					// updatePlayerUi sets from the service's duration, and TimeFormatter turns it
					// into the label text.
					int seekPos = intent.getIntExtra(
							"com.ixlerel.dev15933.app111694.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPos);
					setCurrentTimeText(TimeFormatter.format(seekPos));
				}
			} else if ("com.ixlerel.dev15933.app111694.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String line = intent
						.getStringExtra("com.ixlerel.dev15933.app111694.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to the no-track string. A non-empty text is
				// replaced by an empty title when the service is stopped and a real title is
				// already shown, matching what the Stopped case leaves on screen.
				if ((line == null) || (line.length() == 0)) {
					line = getString(R.string.no_track);
				} else {
					if ((audioService != null)
							&& (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped)
							&& (statusText != null)
							&& !statusText
									.equals(getString(R.string.no_track))) {
						line = "";
					}
				}
				setTrackTitle(line);
			} else if ("com.ixlerel.dev15933.app111694.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.ixlerel.dev15933.app111694.broadcast.ERROR".equals(action)) {
				String message = intent
						.getStringExtra("com.ixlerel.dev15933.app111694.extra.ERROR_MESSAGE");
				// An error message replaces the track title; a broadcast without the message extra
				// changes nothing.
				if (message != null) {
					setTrackTitle(message);
				}
			}
		}
	}

	/**
	 * Handles the playlist manager's replies. A loaded or expanded playlist replaces the
	 * `playlist` field, a failed load starts an expansion, and an expansion error ends the refresh
	 * animation. The new playlist is read from the manager's static getPlaylist, not from the
	 * intent.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev15933.app111694.Audioplayer_1578928447_75baa8a418_928d31acb0.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Decided before `playlist` is replaced: the service is switched to the new
				// playlist only if it is bound and either has no playlist or holds one isSameAs
				// the old local playlist. A service playing a different list is left alone.
				boolean syncService = true;
				if ((audioService == null)
						|| ((audioService.getPlaylist() != null)
								&& !audioService.getPlaylist().isSameAs(playlist))) {
					syncService = false;
				}
				// The current modes are read before the field changes, because getShuffleMode and
				// getRepeatMode can fall back to the playlist's own modes. The loaded playlist's
				// stored modes are then overwritten with them.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist loaded = Audioplayer_1578928447_75baa8a418_928d31acb0_PlaylistManager
						.getPlaylist();
				if (loaded != null) {
					playlist = loaded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					setPlaylistOnService(playlist);
					refreshPlaylistView();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					// Hands the playlist to the manager and asks it to save to PLAYLIST_FILENAME,
					// so the file carries the modes just applied.
					savePlaylist();
					if (syncService) {
						audioService.setPlaylist(playlist);
						audioService.trackIndex = 0;
					}
					updatePlayerUi();
					// Restores the blinking label when the service is paused on this playlist,
					// since updatePlayerUi alone only swaps the buttons.
					if (audioService != null && isPlaylistActive()
							&& audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
						startBlinking();
					}
				}
				return;
			}
			if ("com.ixlerel.dev15933.app111694.Audioplayer_1578928447_75baa8a418_928d31acb0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// When no saved playlist could be loaded, the playlist is rebuilt from the
				// resource arrays through the manager; its answer comes back as PLAYLIST_EXPANDED.
				expandPlaylist();
				return;
			}
			if ("com.ixlerel.dev15933.app111694.Audioplayer_1578928447_75baa8a418_928d31acb0.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Same steps as the loaded case, except for the save: the expand request already
				// asks the manager to save after expanding. The refresh animation ends even when
				// the manager returned no playlist.
				boolean syncService = true;
				if ((audioService == null)
						|| ((audioService.getPlaylist() != null)
								&& !audioService.getPlaylist().isSameAs(playlist))) {
					syncService = false;
				}
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist expanded = Audioplayer_1578928447_75baa8a418_928d31acb0_PlaylistManager
						.getPlaylist();
				if (expanded != null) {
					playlist = expanded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					setPlaylistOnService(playlist);
					refreshPlaylistView();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					if (syncService) {
						audioService.setPlaylist(playlist);
						audioService.trackIndex = 0;
					}
				}
				stopRefreshAnimation();
				return;
			}
			// Only the manager's ERROR action passes this test; PLAYLIST_SAVED and any other
			// action fall through with no effect.
			if (!"com.ixlerel.dev15933.app111694.Audioplayer_1578928447_75baa8a418_928d31acb0.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)
					&& "com.ixlerel.dev15933.app111694.Audioplayer_1578928447_75baa8a418_928d31acb0.PlaylistManager.broadcast.ERROR"
							.equals(action)) {
				String status = intent
						.getStringExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.STATUS");
				if (status != null) {
					// valueOf throws if STATUS holds a name outside PlaylistStatus. Only
					// ERROR_EXPANDING has an effect: it stops the refresh spinner that
					// expandPlaylist started.
					switch (PlaylistStatus.valueOf(status)) {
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
	 * Background pass that reconciles each playlist item's cache record with the files on disk and
	 * with what the player service is playing. It returns whether any record changed so
	 * onPostExecute can redraw the list. The `activity` field must be set before execute, because
	 * every step dereferences it.
	 */
	final class CacheSyncTask extends AsyncTask {
		Audioplayer_1578928447_75baa8a418_928d31acb0 activity;

		@Override
		protected final Object doInBackground(Object[] params) {
			// Set to true whenever a cache record is changed, and returned as the task result.
			boolean needNotify = false;

			// Without a playlist or a bound cache service no record is touched and the result is
			// false.
			if ((activity.playlist != null) && (activity.cacheService != null)) {
				final boolean autoDownload = CachePrefs.isAutoDownload();
				final boolean autoClean = CachePrefs.isDeleteOnRemove();

				if (activity.audioService != null) {
					// When the service plays another playlist, nowPlaying is the empty item, so no
					// row matches it and every PLAYING or STREAMING record below is set to
					// STOPPED.
					final boolean matchPlaylist = activity.playlist
							.isSameAs(activity.audioService.getPlaylist());
					final AudioItem nowPlaying = matchPlaylist ? activity.audioService
							.getCurrentItem() : AudioItem.empty();
					final int n = activity.playlist.size();
					// isCancelled is checked before each item, so the cancel in onStop ends the
					// loop part-way.
					for (int i = 0; (i < n) && !isCancelled(); i++) {
						AudioItem item = activity.playlist.itemAt(i);
						if (item != null) {
							final String path = item.path;
							final boolean itemPlaying = item
									.isSameAs(nowPlaying);
							if (activity.cacheService.isTracked(path)) {
								final CacheItem record = activity.cacheService
										.getItem(path);
								// A locked record keeps its flag only while auto-download is on
								// and its file still exists; otherwise the flag is cleared.
								// Example: auto-download off means fileExists is false, so the
								// flag is cleared.
								if (record.locked) {
									boolean fileExists = autoDownload
											&& activity
													.hasCachedFile(record.fileName);
									if (!fileExists) {
										activity.cacheService.setItemFlag(path,
												false);
										needNotify = true;
									}
								} else if (record.state == CacheItem.CacheState.DOWNLOADED) {
									boolean fileExists = autoDownload
											&& activity
													.hasCachedFile(record.fileName);
									if (fileExists) {
										activity.cacheService.setItemFlag(path,
												true);
									} else {
										activity.cacheService.setItemStatus(
												path,
												CacheItem.CacheState.NONE);
									}
									needNotify = true;
								}
								CacheItem.CacheState status = record.state;
								// With delete-on-remove on, a QUEUED item that is playable and not
								// a live stream is queued for download again. A PLAYING or
								// STREAMING record that is not the service's current item on this
								// playlist becomes STOPPED.
								if (autoClean
										&& (status == CacheItem.CacheState.QUEUED)) {
									if (item.isPlayable()
											&& !item.trackType.isLiveStream()) {
										activity.cacheService.queueDownload(item.path);
									}
								} else if ((status == CacheItem.CacheState.PLAYING)
										|| (status == CacheItem.CacheState.STREAMING)) {
									if (!matchPlaylist || !itemPlaying) {
										activity.cacheService
												.setItemStatus(
														path,
														CacheItem.CacheState.STOPPED);
										needNotify = true;
									}
								}
							}
							// The service's current item becomes STREAMING or PLAYING while the
							// service plays and PAUSED while it is paused. In any other service
							// state `continue` leaves it unchanged and does not set needNotify.
							if (matchPlaylist && itemPlaying) {
								CacheItem.CacheState s;
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										s = CacheItem.CacheState.STREAMING;
									} else {
										s = CacheItem.CacheState.PLAYING;
									}
									activity.cacheService.setItemStatus(path, s);
								} else if (activity.audioService.isPaused()) {
									s = CacheItem.CacheState.PAUSED;
									activity.cacheService.setItemStatus(path, s);
								} else {
									continue;
								}
								needNotify = true;
							}
						}
					}
				} else {
					// Without a bound player service only the lock and DOWNLOADED checks run;
					// playback states are left untouched.
					final int n = activity.playlist.size();
					for (int i = 0; (i < n) && !isCancelled(); i++) {
						AudioItem item = activity.playlist.itemAt(i);
						if (item != null) {
							final String path = item.path;
							if (!activity.cacheService.isTracked(path)) {
								continue;
							}
							final CacheItem record = activity.cacheService
									.getItem(path);
							if (record.locked) {
								boolean fileExists = autoDownload
										&& activity
												.hasCachedFile(record.fileName);
								if (!fileExists) {
									activity.cacheService.setItemFlag(path,
											false);
									needNotify = true;
								}
							} else if (record.state == CacheItem.CacheState.DOWNLOADED) {
								boolean fileExists = autoDownload
										&& activity
												.hasCachedFile(record.fileName);
								if (fileExists) {
									activity.cacheService.setItemFlag(path,
											true);
								} else {
									activity.cacheService.setItemStatus(path,
											CacheItem.CacheState.NONE);
								}
								needNotify = true;
							}
						}
					}
				}
			}
			return needNotify;
		}

		@Override
		protected final void onCancelled() {

		}

		@Override
		protected final void onPostExecute(Object result) {
			// The cast relies on doInBackground returning a Boolean. A change redraws the list
			// only if the task was not cancelled and the adapter exists.
			final boolean needNotify = (Boolean) result;
			if (!isCancelled() && needNotify) {
				if (activity.recyclerView != null) {
					RecyclerView.Adapter adapter = activity.recyclerView
							.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Broadcast receiver for ringtone settings.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		/**
		 * Constructor.
		 */
		public SetRingtoneReceiver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.ixlerel.dev15933.app111694.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Keys in the player preferences file under which the ShuffleMode and RepeatMode enum names
	 * are stored.
	 */
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE", PREF_REPEAT_MODE = "REPEAT_MODE";
	/**
	 * File name the playlist manager loads from and saves to, passed in each LOAD, SAVE and EXPAND
	 * request.
	 */
	private static final String PLAYLIST_FILENAME = "Audioplayer_1578928447_75baa8a418_928d31acb0_playlist.json";
	/**
	 * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
	 */
	private static final int DIALOG_TRACKINFO = 2;
	private static final int DIALOG_PROGRESS = 3;
	/**
	 * Request code for the system write-settings screen; its result is handled in
	 * onActivityResult.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;
	/**
	 * Request codes for the storage permission. They are also stored in permissionRequestCode, and
	 * setSoundWithPermission maps them to RingtoneManager types.
	 */
	private static final int REQUEST_PERMISSION_RINGTONE = 1;
	private static final int REQUEST_PERMISSION_NOTIFICATION = 2;
	private static final int REQUEST_PERMISSION_ALARM = 3;
	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000), passed to loadPlaylist as the maximum age of
	 * a saved playlist.
	 */
	private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;

	private static boolean firstRun = true;
	private static ParentChecker parentChecker = new ParentChecker();

	/**
	 * Returns metadata display text.
	 *
	 * @param item Audio item.
	 * @return String.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlayingText = "";
		if (item != null) {
			String info = item.title;
			if ((info != null) && (info.length() > 0)) {
				String groupName = item.artist;
				String albumName = item.album;
				String date = item.year;
				boolean haveAuthor = (groupName != null)
						&& (groupName.length() > 0);
				boolean haveAlbum = (albumName != null)
						&& (albumName.length() > 0);
				boolean haveDate = (date != null) && (date.length() > 0);
				// The bracket holds whichever of artist, album and year are non-empty,
				// comma-separated. Example: title "Song", artist "Band", no album, year "1999"
				// gives "Song (Band, 1999)"; album and year only gives "Song (Album, 1999)".
				if (haveAuthor || haveAlbum || haveDate) {
					info += " (";
					if (haveAuthor) {
						info += groupName;
						if (haveAlbum) {
							info += ", ";
							info += albumName;
						}
						if (haveDate) {
							info += ", ";
							info += date;
						}
					} else {
						if (haveAlbum) {
							info += albumName;
							if (haveDate) {
								info += ", ";
								info += date;
							}
						} else {
							if (haveDate) {
								info += date;
							}
						}
					}
					info += ")";
				}
				// Named tracks also get their path appended after a space.
				if (item.isNamedTrack()) {
					if (info.length() > 0) {
						info += " ";
					}
					info += item.path;
				}
				nowPlayingText = info;
			} else if (item.path != null && item.path.length() > 0) {
				nowPlayingText = item.path;
			}
		}

		// The text is always wrapped in the listening_to format, even when it is empty.
		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * -1 means the accent color is not resolved yet; onCreate fills it from AppInfo, and it is
	 * passed to AppInfo.getDisplayName when share text falls back to the app name.
	 */
	int accentColor = -1;
	/**
	 * Contents of the track-info dialog, filled by showTrackInfo or the file-info listener and
	 * kept in the instance state so the dialog shows the same text after recreation.
	 */
	int infoScrollY;
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;

	/**
	 * On connect, takes the service instance out of the binder's serviceRef, sets audio_cache.dat
	 * as its current file and merges this screen's own cache file into it.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name,
				IBinder service) {
			cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef
					.get();
			cacheBound = true;

			cacheService.setCurrentFile("audio_cache.dat");
			cacheService.mergeCacheFile("Audioplayer_1578928447_75baa8a418_928d31acb0_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			pendingMetadata = null;
		}
	};
	/**
	 * On connect, stores the service and refreshes the controls, then reconciles playlists. If the
	 * service holds a non-empty playlist isSameAs ours, ours is replaced by the service's
	 * instance; if the service has none or an empty one, ours is handed to it. A pending auto-play
	 * is then carried out once.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName name,
				IBinder service) {
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			serviceBound = true;
			updatePlayerUi();
			if (audioService != null && isPlaylistActive()
					&& audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
				startBlinking();
			}
			if ((playlist != null) && (audioService != null)) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if ((servicePlaylist != null)
						&& (servicePlaylist.size() != 0)) {
					if (playlist.isSameAs(servicePlaylist)) {
						// Adopting the service's instance means later index or state changes made
						// on either side are seen by both the list and the service.
						playlist = servicePlaylist;
						audioService.trackIndex = 0;
						audioService.setAutoPlay(false);

						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView
								.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.trackIndex = 0;
					audioService.setAutoPlay(false);
				}
				// An explicit track from the launching intent takes priority over pendingAutoPlay,
				// which starts track 0. Both are reset so the play happens only once.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					pendingAutoPlay = false;
				} else if (pendingAutoPlay) {
					playTrack(0);
					pendingAutoPlay = false;
				}
			}

			// The indicators are refreshed even without a playlist, because getShuffleMode and
			// getRepeatMode read the saved preferences first.
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; audioService keeps its reference until onDestroy.
			serviceBound = false;
		}
	};

	/**
	 * Default tints used until applyThemeColors resolves the theme's colors.
	 */
	private int primaryColor = 0xDFFFFFFF;
	private int secondaryColor = 0xDFFFFFFF;
	private int toolbarColor;

	// UI references
	private SeekBar seekBar;
	private TextView titleView;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View trackInfoView;
	protected LinearLayoutManager layoutManager;
	protected RecyclerView recyclerView;

	// state data
	private LocalBroadcastManager broadcastManager;
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * Copy of the title text. It is compared with the no_track string to tell a real title from
	 * the placeholder, and it is saved in the instance state.
	 */
	private String statusText;
	private Playlist playlist;
	/**
	 * True when the track arrays describe a playlist the manager must build. It decides between
	 * loading and a static build in onCreate, and it drives reloads in onRestart and saves in
	 * onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Path of the last live stream whose metadata lookup returned nothing; isNewHtml then skips a
	 * repeat lookup for that path.
	 */
	volatile String lastBadHtml;
	/**
	 * Whether the options menu keeps the refresh item; saved in the instance state.
	 */
	private boolean needRefresh;
	private boolean pendingAutoPlay;
	boolean showingTrackInfo;
	/**
	 * Set when a refresh animation was asked for before the menu item existed; onCreateOptionsMenu
	 * then starts it once the item is found.
	 */
	private boolean refreshAnimating;
	private boolean configChanging;

	/**
	 * Item whose info the progress dialog is fetching. It is saved as a Parcelable so the lookup
	 * can restart after recreation.
	 */
	AudioItem pendingItem;
	/**
	 * Running info lookup; it is cancelled when the progress dialog is cancelled or the activity
	 * is destroyed.
	 */
	TrackInfoTask pendingTask;
	private boolean cacheBound;
	private boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, before onServiceConnected runs. It lets onStart skip a
	 * second bind and lets onStop unbind a connection that has not connected yet.
	 */
	private boolean bindRequested = false;
	private Audioplayer_1578928447_75baa8a418_928d31acb0.CacheSyncTask cacheTask;
	/**
	 * Flags that decide which context-menu entries onItemContextMenu adds and whether
	 * onContextItemSelected acts on them; shareActionEnabled controls the toolbar share item.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	/**
	 * Visibility the blinker applies to the time label on its next tick; flipped after each tick.
	 */
	private boolean labelVisible = false;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the main thread.
	 */
	private final Handler handler = new Handler();

	private AudioService audioService;
	private AudioCacheService cacheService;
	/**
	 * Each tick flips the current-time label between visible and invisible. startBlinking starts
	 * it on pause and showCurrentTime stops it.
	 */
	private Blinker blinker = new Blinker(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {
				if (labelVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				labelVisible = !labelVisible;
			}
		}
	});

	private AdHelper pendingMetadata;
	/**
	 * Track index from the launching intent's AutoPlayTrack extra; -1 means no auto-play was
	 * requested.
	 */
	private int autoPlayTrack = -1;

	private int displayRotation = -1;

	private MenuItem refreshMenuItem;

	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * Sound request code and row index kept across the permission dialogs and the system screens;
	 * both are -1 when nothing is pending.
	 */
	private int permissionRequestCode = -1;
	private int permissionItemIndex = -1;
	/**
	 * Copies the service's position to the seek bar and label, showing 0:00 when the service
	 * returns -1. It reschedules itself one second later on the seek bar only while the service is
	 * still playing, so the loop ends on its own at pause or stop.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					final int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						String timeText = TimeFormatter.format(seekPosition);
						setCurrentTimeText(timeText);
					} else {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	/**
	 * True for a non-null path that differs from the last path whose stream lookup found nothing.
	 * Example: after a failed lookup on X, X gives false and Y gives true.
	 */
	private boolean isNewHtml(String html) {
		return (html != null) && !html.equals(lastBadHtml);
	}

	/**
	 * Clears the pending lookup, then on the main thread fills the info fields from the item and
	 * any stream metadata and shows the info dialog. When the lookup found nothing, the path is
	 * remembered in lastBadHtml so it is not fetched again.
	 */
	private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
		pendingTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					removeDialog(DIALOG_PROGRESS);

					String details = "";
					// Compared by reference with the shared empty instance that marks a lookup
					// without data.
					if ((metadata != null)
							&& (metadata != StreamMetadata.empty())) {
						String newLine = System.getProperty("line.separator");
						infoTitle = item.title;
						String description = metadata.getDescription();
						if (description.length() > 0) {
							infoTitle += newLine;
							infoTitle += newLine;
							infoTitle += description;
						}
						// A non-zero online field selects the online status text. Listener counts,
						// peak, maximum and bitrate follow on separate lines.
						details = getString(metadata.online != 0 ? R.string.metadata_status_online
								: R.string.metadata_status_offline);
						details += newLine;
						details += getString(
								R.string.metadata_current_listeners,
								metadata.currentListeners,
								metadata.uniqueListeners);
						details += newLine;
						details += getString(R.string.metadata_peak_listeners,
								metadata.peakListeners);
						details += newLine;
						details += getString(R.string.metadata_max_listeners,
								metadata.maxListeners);
						details += newLine;
						details += getString(R.string.metadata_bitrate,
								metadata.bitrate);
					} else {
						infoTitle = item.title;
					}

					infoShoutcast = details;
					// Stream info has no artist, album or year, so these are cleared and
					// onPrepareDialog hides those sections.
					infoArtist = "";
					infoAlbum = "";
					infoYear = "";
					infoDescription = item.description;

					infoScrollY = 0;
					showingTrackInfo = true;

					showDialog(DIALOG_TRACKINFO);

					if (isNewHtml(item.path) && (metadata == null || metadata == StreamMetadata.empty())) {
						lastBadHtml = item.path;
					}
				}
			});
		}
	}

	private void startBlinking() {
		if (blinker != null) {
			blinker.start();
		}
	}

	/**
	 * A color of -1 means the toolbar theme's primary color is used. If no toolbar theme resolves,
	 * primaryColor keeps its previous value. The secondary color is derived from the theme and the
	 * primary color. The shuffle and repeat icons get the secondary tint; the other buttons and
	 * texts get the primary.
	 */
	private void applyThemeColors(int color) {
		if (color == -1) {
			int themeResId = ThemeUtils.resolveResourceId(this,
					R.attr.toolbar_theme);
			if (themeResId != 0) {
				color = ThemeUtils.getPrimaryColor(ThemeUtils.wrapTheme(this,
						themeResId));
				primaryColor = color;
			}
		} else {
			primaryColor = color;
		}
		secondaryColor = primaryColor;
		int themeResId = ThemeUtils.resolveResourceId(this,
				R.attr.toolbar_theme);
		if (themeResId != 0) {
			secondaryColor = ThemeUtils.getSecondaryColor(
					ThemeUtils.wrapTheme(this, themeResId), primaryColor);
		}
		ImageView imageView = (ImageView) findViewById(R.id.play);
		if (imageView != null) {
			imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.pause);
		if (imageView != null) {
			imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		TextView textView = (TextView) findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(primaryColor);
		}
		textView = (TextView) findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(primaryColor);
		}
		imageView = (ImageView) findViewById(R.id.prev);
		if (imageView != null) {
			imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.next);
		if (imageView != null) {
			imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}
		textView = (TextView) findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(primaryColor);
		}
	}

	/**
	 * SHUFFLE gets the primary tint and SEQUENTIAL the secondary tint. Any other mode resets the
	 * icon with the secondary tint and returns early.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
		ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (button != null) {
			int color;
			switch (mode) {
			case SEQUENTIAL:
				button.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_shuffle_black_24dp));
				color = secondaryColor;
				break;
			case SHUFFLE:
				color = primaryColor;
				break;
			default:
				button.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_shuffle_black_24dp));
				button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
				return;
			}
			button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * OFF shows the repeat icon with the secondary tint, ONE_TRACK the repeat-one icon with the
	 * primary tint, and ALL_TRACKS the repeat icon with the primary tint. The filter set inside
	 * the ALL_TRACKS case is replaced by the SRC_IN filter after the switch.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode mode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
		if (view != null) {
			int color;
			switch (mode) {
			case OFF:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_black_24dp));
				color = secondaryColor;
				break;
			case ONE_TRACK:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_one_black_24dp));
				color = primaryColor;
				break;
			case ALL_TRACKS:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_black_24dp));
				view.setColorFilter(ThemeUtils.resolveColor(this,
						R.attr.colorPrimary));
				color = primaryColor;
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_repeat_black_24dp));
				view.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
				return;
			}
			view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Applies the mode to both the local and the service playlist, shuffles them when switching to
	 * SHUFFLE, updates the indicator, stores the mode name and shows the toast when one is given.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, final String toastMessage) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = audioService != null ? audioService
				.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;

			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				// The service's playlist is shuffled on its own only when sameTracksAs says it
				// differs from the local playlist that was just shuffled.
				boolean needShuffle = true;
				if (playlist != null) {
					needShuffle = !servicePlaylist.sameTracksAs(playlist);
				}
				if (needShuffle) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences prefs = getPlayerPreferences();
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_PLAYLIST_MODE, mode.name());
				// commit writes synchronously, so the next getSavedShuffleMode call already sees
				// the new value.
				editor.commit();
			}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	/**
	 * The service, the local playlist, the indicator and the preferences all receive the same
	 * mode, so getRepeatMode and what plays stay in agreement.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, final String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getPlayerPreferences();
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	private void showConfirmDialog(String message,
			DialogInterface.OnClickListener listener,
			DialogInterface.OnCancelListener cancelListener) {
		// Both buttons share one listener, which tells them apart by the which argument; back or a
		// tap outside the dialog goes to cancelListener.
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create()
				.show();
	}

	private SharedPreferences getPlayerPreferences() {
		// Separate from the activity's own getPreferences file, which holds the list position and
		// the player state.
		return getSharedPreferences(
				"com.ixlerel.dev15933.app111694.AudioActivity",
				MODE_PRIVATE);
	}

	/**
	 * A missing key gives OFF; a stored string that is not a RepeatMode name makes valueOf throw.
	 * The result is null only when no preferences object is returned.
	 */
	private Playlist.RepeatMode getSavedRepeatMode() {
		Playlist.RepeatMode mode = null;
		SharedPreferences prefs = getPlayerPreferences();
		if (prefs != null) {
			mode = Playlist.RepeatMode.valueOf(prefs.getString(PREF_REPEAT_MODE,
					Playlist.RepeatMode.OFF.name()));
		}
		return mode;
	}

	/**
	 * Same rules as getSavedRepeatMode, with SEQUENTIAL as the default.
	 */
	private Playlist.ShuffleMode getSavedShuffleMode() {
		Playlist.ShuffleMode mode = null;
		SharedPreferences prefs = getPlayerPreferences();
		if (prefs != null) {
			mode = Playlist.ShuffleMode.valueOf(prefs.getString(PREF_PLAYLIST_MODE,
					Playlist.ShuffleMode.SEQUENTIAL.name()));
		}
		return mode;
	}

	private Playlist.ShuffleMode getShuffleMode() {
		// The saved preference wins. The fallbacks run only when no preferences object exists.
		// Example: with SHUFFLE stored, SHUFFLE is returned even if the playlist says SEQUENTIAL.
		Playlist.ShuffleMode mode = getSavedShuffleMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			} else if (audioService != null) {
				mode = audioService.getSavedShuffleMode();
			} else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	private Playlist.RepeatMode getRepeatMode() {
		// Same order as getShuffleMode: the saved preference, then the playlist, then the service,
		// then OFF.
		Playlist.RepeatMode mode = getSavedRepeatMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.repeatMode;
			} else if (audioService != null) {
				mode = audioService.getSavedRepeatMode();
			} else {
				mode = Playlist.RepeatMode.OFF;
			}
		}
		return mode;
	}

	private void restoreListPosition() {
		SharedPreferences p = getPreferences(MODE_PRIVATE);
		if (p != null) {
			// Scrolls back to the first row recorded by saveListPosition; 0 when nothing was
			// saved.
			int pos = p.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(pos);
			}
		}
	}

	private void saveListPosition() {
		if (layoutManager != null) {
			// -1 means no row is fully visible, so 0 is stored instead. The player state name and
			// current index are stored alongside the position.
			int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (pos == -1) {
				pos = 0;
			}
			SharedPreferences p = getPreferences(MODE_PRIVATE);
			if (p != null) {
				SharedPreferences.Editor editor = p.edit();
				if (editor != null) {
					editor.putInt("listIndex", pos);
					if (playlist != null) {
						editor.putString("playerState",
								playlist.playerState.name());
						editor.putInt("currentTrack",
								playlist.currentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	private boolean isPlaylistActive() {
		// Most UI updates and all AudioServiceReceiver handling depend on this check.
		return (audioService != null)
				&& (playlist != null)
				&& (playlist.isSameAs(audioService.getPlaylist()));
	}

	private boolean hasCachedFile(String path) {
		// The cache service maps a record's file name to a full path; empty or null names, or no
		// service, count as not cached.
		return (cacheService != null) && (path != null)
				&& (path.length() > 0)
				&& new File(cacheService.getFilePath(path)).exists();
	}

	private void updatePlayPauseButtons(boolean isPlaying) {
		// Exactly one of play and pause is visible. Pause shows only when playing on the active
		// playlist. The buttons are looked up again if their fields are null.
		boolean playing = isPlaying && isPlaylistActive();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void showCurrentTime() {
		// Stops the pause blinking and forces the time label visible, whatever state the last tick
		// left it in.
		if (blinker != null && currentTimeView != null) {
			blinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	private void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	private void setTrackTitle(String title) {
		// statusText is updated even when the view cannot be found, so the saved state and the
		// placeholder checks still see the title.
		statusText = title;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	private boolean canWriteSettings() {
		// Before API 23 the permission is granted at install time, so the answer is true.
		boolean yes = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			yes = Settings.System.canWrite(this);
		}
		return yes;
	}

	/**
	 * Stores the pending request, asks the user, and on OK opens the system write-settings screen
	 * for this package. onActivityResult then retries with the stored code and index, or clears
	 * them if permission is still missing.
	 */
	private void requestWriteSettingsThenSet(final int requestCode,
			final int whichItem) {
		permissionRequestCode = requestCode;
		permissionItemIndex = whichItem;

		showConfirmDialog(
				getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							Intent intent = new Intent(
									Settings.ACTION_MANAGE_WRITE_SETTINGS);
							Uri uri = Uri.parse("package:com.ixlerel.dev15933.app111694");
							intent.setData(uri);
							startActivityForResult(intent,
									REQUEST_WRITE_SETTINGS);
							return;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							permissionRequestCode = -1;
							permissionItemIndex = -1;
							return;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						permissionRequestCode = -1;
						permissionItemIndex = -1;
					}
				});
	}

	/**
	 * With storage permission granted, the sound is set at once and the pending request is
	 * cleared. Otherwise a rationale dialog is shown if the system advises one, or the permission
	 * is requested directly. The result reaches onRequestPermissionsResult, which uses the stored
	 * row index.
	 */
	private void setSoundWithPermission(final int requestCode,
			final int whichItem) {
		permissionRequestCode = requestCode;
		permissionItemIndex = whichItem;

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat
					.shouldShowRequestPermissionRationale(
							this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(
						getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat
											.requestPermissions(
													Audioplayer_1578928447_75baa8a418_928d31acb0.this,
													new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
													permissionRequestCode);
									return;
								case DialogInterface.BUTTON_NEGATIVE:
								default:
									permissionRequestCode = -1;
									permissionItemIndex = -1;
									return;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								permissionRequestCode = -1;
								permissionItemIndex = -1;
							}
						});
			} else {
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						requestCode);
			}
		} else {
			switch (requestCode) {
			case REQUEST_PERMISSION_RINGTONE:
				setAsSound(whichItem, RingtoneManager.TYPE_RINGTONE);
				break;
			case REQUEST_PERMISSION_NOTIFICATION:
				setAsSound(whichItem, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case REQUEST_PERMISSION_ALARM:
				setAsSound(whichItem, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
			}
			permissionRequestCode = -1;
			permissionItemIndex = -1;
		}
	}

	/**
	 * Rejects missing external storage, no playlist, an invalid index, live streams, and ringtones
	 * on devices without telephony, each with a toast. Otherwise it starts SetRingtoneService with
	 * the item, the playlist folder and the RingtoneManager type.
	 */
	private void setAsSound(int whichItem, int type) {
		if (Audioplayer_1578928447_75baa8a418_928d31acb0.hasExternalStorage()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(whichItem)) {
					item = playlist.itemAt(whichItem);
				}
				if (item != null) {
					if (item.trackType.isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
						return;
					} else {
						if (!hasTelephony()
								&& (type == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
							return;
						}
					}
					Intent serviceIntent = new Intent(
							Audioplayer_1578928447_75baa8a418_928d31acb0.this,
							SetRingtoneService.class);
					serviceIntent.putExtra(
							"com.ixlerel.dev15933.app111694.SetRingtoneService.AUDIO_ITEM", item);
					serviceIntent.putExtra(
							"com.ixlerel.dev15933.app111694.SetRingtoneService.AUDIO_FOLDER",
							playlist.folder);
					serviceIntent.putExtra(
							"com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_TYPE", type);
					startService(serviceIntent);
				} else {
					Toast.makeText(
							this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(
							R.string.unable_to_set_no_external_storage,
							getSoundTypeName(type)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Throws for any type other than the three RingtoneManager constants; every caller here passes
	 * one of those three.
	 */
	private String getSoundTypeName(int type) {
		int resId;
		switch (type) {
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
			throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
		}
		return getString(resId);
	}

	private boolean hasTelephony() {
		// A missing TelephonyManager counts as telephony present; otherwise PHONE_TYPE_NONE means
		// none.
		boolean has = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			has = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return has;
	}

	private static boolean hasExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * If the menu item does not exist yet, the request is kept in refreshAnimating, and
	 * onCreateOptionsMenu starts the animation when it finds the item.
	 */
	private void startRefreshAnimation() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			refreshAnimating = false;
		} else {
			refreshAnimating = true;
		}
	}

	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshAnimating = false;
	}

	/**
	 * Re-reads the seek bar. When the playlist is active, it sets the range to the track duration,
	 * restores the title and time labels, starts the progress polling if playing and installs a
	 * seek listener. When the playlist is not active, everything resets to the no-track state and
	 * the list is redrawn.
	 */
	private void updatePlayerUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlaylistActive()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					// The service's title is used only when no title or the placeholder is shown,
					// so an error message set by the receiver is kept.
					if ((titleView == null) || (statusText == null)
							|| statusText.equals(getString(R.string.no_track))) {
						String trackTitle = audioService.getTitle();
						setTrackTitle(trackTitle);
					}
					String currentTime;
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						currentTime = TimeFormatter.format(seekPosition);
					} else {
						seekBar.setProgress(0);
						currentTime = "0:00";
					}
					setCurrentTimeText(currentTime);

					int total = audioService.getDuration();
					// -1 from getDuration shows as 0:00.
					setTotalTimeText(total != -1 ? TimeFormatter.format(total) : "0:00");

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public final void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Only user drags seek. The setProgress calls made by the updater arrive
						// with fromUser false and are ignored, so polling never triggers a seek.
						if (fromUser) {
							if (audioService != null) {
								if (isPlaylistActive()) {
									audioService.seekTo(progress);
								}
								String ts = TimeFormatter.format(progress);
								setCurrentTimeText(ts);
							}
						}
					}

					@Override
					public final void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public final void onStopTrackingTouch(SeekBar seekBar) {

					}
				});
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitle(getString(R.string.no_track));
				showCurrentTime();

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Asks the playlist manager to load PLAYLIST_FILENAME with livePeriod as the maximum age; the
	 * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long livePeriod) {
		Intent serviceIntent = new Intent(
				"com.ixlerel.dev15933.app111694.Audioplayer_1578928447_75baa8a418_928d31acb0.PlaylistManager.action.LOAD",
				null, this,
				Audioplayer_1578928447_75baa8a418_928d31acb0_PlaylistManager.class);
		serviceIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		serviceIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.MAX_AGE_MILLISECS",
				livePeriod);
		startService(serviceIntent);
	}

	/**
	 * The playlist goes through the manager's static setter before the SAVE intent is sent, so the
	 * service must read it from there.
	 */
	private void savePlaylist() {
		Intent serviceIntent = new Intent(
				"com.ixlerel.dev15933.app111694.Audioplayer_1578928447_75baa8a418_928d31acb0.PlaylistManager.action.SAVE",
				null, this,
				Audioplayer_1578928447_75baa8a418_928d31acb0_PlaylistManager.class);
		serviceIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		Audioplayer_1578928447_75baa8a418_928d31acb0_PlaylistManager
				.setPlaylist(playlist);
		startService(serviceIntent);
	}

	/**
	 * Seeds the manager with an empty playlist carrying the path, source, modes and class name. It
	 * then asks the manager to fill it from the four resource arrays and save afterwards. The
	 * refresh animation runs until PLAYLIST_EXPANDED or an ERROR broadcast arrives.
	 */
	private void expandPlaylist() {
		Intent serviceIntent = new Intent(
				"com.ixlerel.dev15933.app111694.Audioplayer_1578928447_75baa8a418_928d31acb0.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audioplayer_1578928447_75baa8a418_928d31acb0_PlaylistManager.class);
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.path = "Audioplayer_1578928447_75baa8a418_928d31acb0/playlist_20";
		builder.source = Playlist.Source.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.className = getClass().getName();
		Audioplayer_1578928447_75baa8a418_928d31acb0_PlaylistManager
				.setPlaylist(builder.build());
		serviceIntent
				.putExtra(
						"com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILES_RES_ID",
						R.array.Audioplayer_1578928447_75baa8a418_928d31acb0_track_files);
		serviceIntent
				.putExtra(
						"com.ixlerel.dev15933.app111694.PlaylistManager.extra.TITLES_RES_ID",
						R.array.Audioplayer_1578928447_75baa8a418_928d31acb0_track_titles);
		serviceIntent
				.putExtra(
						"com.ixlerel.dev15933.app111694.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
						R.array.Audioplayer_1578928447_75baa8a418_928d31acb0_track_descriptions);
		serviceIntent
				.putExtra(
						"com.ixlerel.dev15933.app111694.PlaylistManager.extra.TRACK_TYPES_RES_ID",
						R.array.Audioplayer_1578928447_75baa8a418_928d31acb0_track_types);
		serviceIntent.putExtra("com.ixlerel.dev15933.app111694.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		serviceIntent.putExtra(
				"com.ixlerel.dev15933.app111694.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(serviceIntent);

		startRefreshAnimation();
	}

	/**
	 * Creates the adapter on first use, with this activity as context and both listeners, or swaps
	 * the playlist into the existing adapter, then restores the scroll position. A pending
	 * auto-play runs only when the service is loading, or is paused on a different playlist.
	 */
	private void refreshPlaylistView() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView
					.setAdapter(new PlaylistAdapter(
							this,
							this,
							this,
							playlist,
							R.layout.audio_list_row_audioplayer_1578928447_75baa8a418_928d31acb0));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView
					.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreListPosition();

		if ((playlist == null) || (audioService == null)) {
			return;
		}
		if (autoPlayTrack >= 0) {
			boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
			// Example: autoPlayTrack 3 with the service paused on this same playlist plays
			// nothing, but autoPlayTrack is still reset to -1.
			if (audioService.isLoading() || (audioService.isPaused() && !samePlaylist)) {
				playTrack(autoPlayTrack);
			}
			autoPlayTrack = -1;
		} else {
			if (!pendingAutoPlay) {
				return;
			}
			boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
			if (audioService.isLoading() || (audioService.isPaused() && !samePlaylist)) {
				playTrack(0);
			}
		}
		pendingAutoPlay = false;
	}

	/**
	 * Sets the index on the local playlist, gives the playlist to the service and sends its play
	 * action with TRACK_INDEX. If the service is not bound, it binds with the same intent.
	 * titleView is cleared so the next setTrackTitle looks it up again.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// recyclerView is set in onCreate; the item comes from the adapter, so an index the
		// adapter cannot resolve does nothing.
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index)
				: null;
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.trackIndex = 0;
			audioService.setAutoPlay(false);
			Intent serviceIntent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			serviceIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TRACK_INDEX", index);
			startService(serviceIntent);
			titleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(serviceIntent, playerConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updatePlayerUi();
			}
		}
	}

	/**
	 * Before the service gets a new playlist, the track it is on is carried over. If the service's
	 * list isSameAs the new one but is not equal to the field, the service's current item is found
	 * in the new playlist, first as an item and then by path, and that index is set. The player
	 * state is copied as well.
	 */
	private void setPlaylistOnService(Playlist playlist) {
		if ((audioService != null) && (playlist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.sync();
				// this.playlist is the field, which both callers have already set to the same
				// object as the parameter.
				if (!servicePlaylist.isEqualTo(this.playlist)) {
					// A different list on the service makes the method return without changing the
					// service.
					if (!servicePlaylist.isSameAs(playlist)) {
						return;
					}
					// find the service's current track in the new playlist
					int index = servicePlaylist.currentIndex();
					// The service's own index is used only when the item at that index is the
					// service's current item; otherwise the item is searched for in the new
					// playlist.
					if (index == -1
							|| !AudioItem.areSame(servicePlaylist.itemAt(index),
									audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = playlist.indexOf(current);
							if (index == -1) {
								index = playlist.indexOf(current.path);
							}
						} else {
							index = -1;
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				playlist.playerState = audioService.getPlaybackState();
			}
			audioService.setPlaylist(playlist);
			audioService.trackIndex = 0;
		}
	}

	private static String getEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the write-settings screen is handled here. If permission is now granted and a
		// request is pending, the sound flow resumes; otherwise the pending request is dropped.
		if (requestCode == REQUEST_WRITE_SETTINGS) {
			if (canWriteSettings()) {
				if ((permissionRequestCode != -1)
						&& (permissionItemIndex != -1)) {
					setSoundWithPermission(permissionRequestCode,
							permissionItemIndex);
				}
			} else {
				permissionRequestCode = -1;
				permissionItemIndex = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.play:
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.trackIndex = 0;
				Intent serviceIntent = new Intent(
						audioService.getPlayAction(), null, this,
						audioService.getClass());
				int playlistIndex = playlist != null ? playlist
						.currentIndex() : 0;
				serviceIntent.putExtra("com.ixlerel.dev15933.app111694.extra.TRACK_INDEX",
						playlistIndex);
				serviceIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE",
						0);
				startService(serviceIntent);
				getEventName();
				getActivityTitleForAnalytics();
			}
			break;

		case R.id.pause:
			if (audioService != null) {
				Intent serviceIntent = new Intent(
						audioService.getPauseAction(), null, this,
						audioService.getClass());
				startService(serviceIntent);
			}
			break;

		case R.id.stop:
			if (audioService != null) {
				Intent serviceIntent = new Intent(
						audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(serviceIntent);
			}
			break;

		case R.id.prev:
			if (isPlaylistActive()) {
				Intent serviceIntent = new Intent(
						audioService.getPrevAction(), null, this,
						audioService.getClass());
				startService(serviceIntent);
			} else {
				if (playlist != null) {
					playlist.playPrevious();
					RecyclerView.Adapter adapter = recyclerView
							.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
			break;

		case R.id.next:
			if (isPlaylistActive()) {
				Intent serviceIntent = new Intent(
						audioService.getNextAction(), null, this,
						audioService.getClass());
				startService(serviceIntent);
			} else {
				if (playlist != null) {
					playlist.advance(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView
							.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
			break;

		case R.id.indicator_shuffle:
			// Toggles between SEQUENTIAL and SHUFFLE; any non-sequential mode counts as on.
			Playlist.ShuffleMode mode = getShuffleMode();
			if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
				setShuffleMode(
						Playlist.ShuffleMode.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
			}
			break;

		case R.id.indicator_repeat:
			// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast for each
			// step.
			Playlist.RepeatMode repeatMode = getRepeatMode();
			switch (repeatMode) {
			case OFF:
				setRepeatMode(
						Playlist.RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song));
				break;

			case ONE_TRACK:
				setRepeatMode(
						Playlist.RepeatMode.ALL_TRACKS,
						getString(R.string.repeating_all_songs));
				break;

			case ALL_TRACKS:
				setRepeatMode(
						Playlist.RepeatMode.OFF,
						getString(R.string.repeat_is_off));
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int index = item.getItemId();
		if (index != -1) {
			switch (item.getGroupId()) {
			case 1: // set as ringtone
				// Each sound group first checks the system write-settings permission, then the
				// storage permission, before setAsSound runs.
				if (ringtoneEnabled) {
					if (canWriteSettings()) {
						setSoundWithPermission(REQUEST_PERMISSION_RINGTONE,
								index);
					} else {
						requestWriteSettingsThenSet(
								REQUEST_PERMISSION_RINGTONE, index);
					}
				}
				break;

			case 2: // set as notification sound
				if (notificationEnabled) {
					if (canWriteSettings()) {
						setSoundWithPermission(
								REQUEST_PERMISSION_NOTIFICATION, index);
					} else {
						requestWriteSettingsThenSet(
								REQUEST_PERMISSION_NOTIFICATION, index);
					}
				}
				break;

			case 3: // set as alarm sound
				if (alarmEnabled) {
					if (canWriteSettings()) {
						setSoundWithPermission(REQUEST_PERMISSION_ALARM, index);
					} else {
						requestWriteSettingsThenSet(REQUEST_PERMISSION_ALARM,
								index);
					}
				}
				break;

			case 4: // share
				if (shareEnabled) {
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem playlistItem = playlist.itemAt(index);
						if (playlistItem != null) {
							String playText = buildNowPlayingText(playlistItem);
							if (playText.length() == 0) {
								String title = AppInfo.getDisplayName(this,
										accentColor);
								playText = getString(R.string.listening_to,
										title);
							}
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, playText);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;

			case 6: // track info
				if (playlist != null) {
					AudioItem tmp = playlist.itemAt(index);
					if (tmp != null) {
						// Setting pendingItem before showDialog lets onPrepareDialog start the
						// lookup for this item.
						pendingItem = tmp;
						showDialog(DIALOG_PROGRESS);
					}
				}
				break;

			// Builds a PendingIntent that plays this index on AudioService, carrying this
			// playlist's id and a load intent for the playlist file, and hands it to the cache
			// download so playback can start when it finishes. Without a bound cache service, the
			// same data goes through a DOWNLOAD intent.
			case 11: // download and play
				if (playlist != null) {
					AudioItem playlistItem = playlist.itemAt(index);
					if ((playlistItem != null) && playlistItem.isPlayable()
							&& !playlistItem.trackType.isLiveStream()) {
						// Distinct request codes from IdGenerator keep one PendingIntent from
						// replacing another whose intent matches it.
						int requestCode = IdGenerator.next();
						Playlist playlist2 = playlist;
						String playlistTitle = playlistItem.title;
						Intent serviceIntent = new Intent(
								"com.ixlerel.dev15933.app111694.audio.action.PLAY", null, this,
								AudioService.class);
						serviceIntent.putExtra(
								"com.ixlerel.dev15933.app111694.extra.TRACK_INDEX",
								index);
						serviceIntent.putExtra(
								"com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE",
								0);
						if (playlist2 != null) {
							serviceIntent.putExtra(
									"com.ixlerel.dev15933.app111694.extra.PLAYLIST_ID",
									playlist2.id);
						}
						serviceIntent
								.putExtra(
										"com.ixlerel.dev15933.app111694.extra.PLAYLIST_MANAGER_PREFIX",
										Audioplayer_1578928447_75baa8a418_928d31acb0_PlaylistManager
												.getPrefix());
						if (playlistTitle != null
								&& !playlistTitle.isEmpty()) {
							serviceIntent.putExtra(
									"com.ixlerel.dev15933.app111694.extra.TITLE",
									playlistTitle);
						}
						Intent loadIntent = Audioplayer_1578928447_75baa8a418_928d31acb0_PlaylistManager
								.createLoadIntent(this, PLAYLIST_FILENAME);
						serviceIntent
								.putExtra(
										"com.ixlerel.dev15933.app111694.extra.PLAYLIST_LOAD_INTENT",
										PendingIntent.getService(this,
												IdGenerator.next(), loadIntent, 0));
						PendingIntent autoPlayIntent = PendingIntent.getService(
								this, requestCode, serviceIntent,
								0);
						if (autoPlayIntent != null) {
							if (cacheService != null) {
								cacheService.downloadFile(
										playlistItem.path, false, true,
										autoPlayIntent);
							} else {
								Intent serviceIntent2 = new Intent(
										"com.ixlerel.dev15933.app111694.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								serviceIntent2.putExtra(
										"com.ixlerel.dev15933.app111694.extra.FROM_URI",
										playlistItem.path);
								serviceIntent2.putExtra(
										"com.ixlerel.dev15933.app111694.extra.AUTOPLAY", true);
								serviceIntent2.putExtra(
										"com.ixlerel.dev15933.app111694.extra.AUTOPLAY_INTENT",
										autoPlayIntent);
								startService(serviceIntent2);
							}
							getEventName();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(
									this,
									R.string.error_unable_to_start_audio_service,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				break;

			case 12: // start download
				if (playlist != null) {
					AudioItem playlistItem = playlist.itemAt(index);
					if ((playlistItem != null) && playlistItem.isPlayable()
							&& !playlistItem.trackType.isLiveStream()) {
						// Without a bound cache service the download is requested through an
						// intent with AUTOPLAY false; otherwise it is queued directly.
						if (cacheService == null) {
							Intent serviceIntent = new Intent(
									"com.ixlerel.dev15933.app111694.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							serviceIntent.putExtra(
									"com.ixlerel.dev15933.app111694.extra.FROM_URI",
									playlistItem.path);
							serviceIntent.putExtra(
									"com.ixlerel.dev15933.app111694.extra.AUTOPLAY", false);
							startService(serviceIntent);
						} else {
							cacheService.queueDownload(playlistItem.path);
						}
					}
				}
				break;

			case 13: // cancel download
				if ((playlist != null) && (cacheService != null)) {
					AudioItem playlistItem2 = playlist.itemAt(index);
					if (playlistItem2 != null) {
						cacheService.cancelDownload(playlistItem2.path);
					}
				}
				break;

			case 14:
			case 15: // play
				playTrack(index);
				getEventName();
				getActivityTitleForAnalytics();
				break;

			case 16: // pause
				// Pause and stop act only when the service is on this playlist and the row is
				// available; other rows are ignored.
				if ((audioService != null) && (playlist != null)
						&& playlist.isSameAs(audioService.getPlaylist())
						&& playlist.isAvailable(index)) {
					audioService.trackIndex = 0;
					audioService.setAutoPlay(false);
					Intent serviceIntent = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(serviceIntent);
				}
				break;

			case 17: // stop
				if ((audioService != null) && (playlist != null)
						&& playlist.isSameAs(audioService.getPlaylist())
						&& playlist.isAvailable(index)) {
					audioService.trackIndex = 0;
					audioService.setAutoPlay(false);
					Intent serviceIntent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(serviceIntent);
				}
				break;

			case 18: // rewind to start
				// When the service is on this playlist it seeks to 0. In either case a bound cache
				// service has the row's count set to 0, and the list is redrawn only if something
				// changed.
				if ((audioService != null) && (playlist != null)) {
					boolean changed = false;
					if (playlist.isSameAs(audioService.getPlaylist())
							&& playlist.isAvailable(index)) {
						audioService.trackIndex = 0;
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setItemCount(
									playlist.pathAt(index), 0);
						}
						changed = true;
					} else if (cacheService != null) {
						cacheService.setItemCount(playlist.pathAt(index), 0);
						changed = true;
					}
					if (changed) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19: // delete cached file
				// Deletion goes through an intent when the cache service is not bound; otherwise
				// it is called directly.
				if (playlist != null) {
					AudioItem playlistItem = playlist.itemAt(index);
					if (playlistItem != null) {
						if (cacheService == null) {
							Intent serviceIntent = new Intent(
									"com.ixlerel.dev15933.app111694.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							serviceIntent.putExtra(
									"com.ixlerel.dev15933.app111694.extra.FROM_URI",
									playlistItem.path);
							startService(serviceIntent);
						} else {
							cacheService.deleteFile(playlistItem.path);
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

	private void showToast(String text) {
		// One Toast is reused, so quick repeated messages replace each other instead of queuing.
		if ((text != null) && (text.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Cancels any info lookup and drops the service reference, so late callbacks do not reach
		// a destroyed screen through these fields.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		pendingItem = null;
		audioService = null;

		if (blinker != null) {
			blinker.stop();
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean done = false;
		int menuItemId = item.getItemId();
		switch (menuItemId) {
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			done = true;
			break;

		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			getEventName();
			getActivityTitleForAnalytics();
			done = true;
			break;

		case R.id.stop:
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(serviceIntent);
			}
			done = true;
			break;

		case R.id.share:
			String playText = "";
			// Share text comes from the service's prepared track title, with the path added for
			// named tracks. Otherwise it comes from the local current item, and if still empty
			// from the app name.
			if ((audioService != null) && audioService.isPrepared()) {
				String title = audioService.getTitle();
				if ((title != null) && (title.length() > 0)
						&& !title.equals(getString(R.string.no_track))) {
					playText = getString(R.string.listening_to, title);
				}
				AudioItem item2 = audioService.getCurrentItem();
				if ((item2 != null) && item2.isNamedTrack()) {
					if (playText.length() > 0) {
						playText += " ";
					}
					playText += item2.path;
				}
			} else {
				if ((playlist != null)
						&& (playlist.currentIndex() != -1)) {
					AudioItem item2 = playlist.currentItem();
					playText = buildNowPlayingText(item2);
				}
			}
			if (playText.length() == 0) {
				String title = AppInfo.getDisplayName(this, accentColor);
				playText = getString(R.string.listening_to, title);
			}

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, playText);
			startActivity(sendIntent);
			done = true;
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			break;

		case R.id.shuffle_mode_on:
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				done = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				done = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				done = true;
			}
			break;

		default:
			break;
		}
		if (!done) {
			done = super.onOptionsItemSelected(item);
		}
		return done;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_PERMISSION_RINGTONE:
			if ((grantResults.length > 0)
					&& (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				setAsSound(permissionItemIndex, RingtoneManager.TYPE_RINGTONE);
			}
			break;

		case REQUEST_PERMISSION_NOTIFICATION:
			if ((grantResults.length > 0)
					&& (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				setAsSound(permissionItemIndex,
						RingtoneManager.TYPE_NOTIFICATION);
			}
			break;

		case REQUEST_PERMISSION_ALARM:
			if ((grantResults.length > 0)
					&& (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				setAsSound(permissionItemIndex, RingtoneManager.TYPE_ALARM);
			}
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		}
		permissionRequestCode = -1;
		permissionItemIndex = -1;
	}

	@Override
	public void onPause() {

		super.onPause();

		// Stores the list position, player state and current index whenever the screen leaves the
		// foreground.
		saveListPosition();
		configChanging = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// For a manager-built playlist, the manager's stored status decides: EXPANDED expands
		// again, SAVED loads with the one-day age limit, and any other status does nothing.
		if (playlistExpandable) {
			AdManager.onRestart();
			PlaylistStatus status = Audioplayer_1578928447_75baa8a418_928d31acb0_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(PLAYLIST_MAX_AGE_MILLISECS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the mark.
		configChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				infoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", infoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", infoTitle);
		outState.putString("TrackInfoAlbum", infoAlbum);
		outState.putString("TrackInfoArtist", infoArtist);
		outState.putString("TrackInfoYear", infoYear);
		outState.putString("TrackInfoShoutcast", infoShoutcast);
		outState.putString("TrackInfoDescription", infoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
				refreshAnimating);
		outState.putBoolean("NeedRefreshAction", needRefresh);
		outState.putBoolean("PlaylistIsExpandable",
				playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent serviceIntent = new Intent("com.ixlerel.dev15933.app111694.audio.action.START", null,
					this, AudioService.class);
			serviceIntent.putExtra("com.ixlerel.dev15933.app111694.extra.PLAYER_TYPE",
					0);
			bindService(serviceIntent, playerConnection,
					Context.BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ixlerel.dev15933.app111694.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev15933.app111694.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev15933.app111694.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev15933.app111694.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev15933.app111694.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver,
						filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ixlerel.dev15933.app111694.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev15933.app111694.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver,
						filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ixlerel.dev15933.app111694.Audioplayer_1578928447_75baa8a418_928d31acb0.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
							"com.ixlerel.dev15933.app111694.Audioplayer_1578928447_75baa8a418_928d31acb0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
							"com.ixlerel.dev15933.app111694.Audioplayer_1578928447_75baa8a418_928d31acb0.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
							"com.ixlerel.dev15933.app111694.Audioplayer_1578928447_75baa8a418_928d31acb0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction(
							"com.ixlerel.dev15933.app111694.Audioplayer_1578928447_75baa8a418_928d31acb0.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver,
						filter);
			}
		}

		updatePlayerUi();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable && !Audioplayer_1578928447_75baa8a418_928d31acb0_PlaylistManager
				.isSaved(this)) {
			savePlaylist();
		}
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		// Unbinding also covers a bind that has not connected yet, since bindService registered
		// the connection when it was called.
		if (serviceBound || bindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		titleView = null;
		seekBar = null;

		stopRefreshAnimation();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1578928447_75baa8a418_928d31acb0_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void onToolbarSwatchReady(int primaryColor, int accentColor) {
		if (primaryColor != -1) {
			toolbarColor = primaryColor;

			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(toolbarColor);
			}
		}
		applyThemeColors(accentColor);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Called when subclass needs to load and display an ad delayed.
	 */
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadAd(this, adLayout);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1578928447_75baa8a418_928d31acb0_activity_title);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// The inflated layout keeps its own ids, so the buttons inside it are found by their
			// ids below.
			stub.setInflatedId(-1);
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

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// playTrack and the receivers use recyclerView without a null check, so the layout must
		// contain this view.
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (accentColor == -1) {
			accentColor = AppInfo.getAccentColor(this);
		}

		// true when a track info dialog was shown or being fetched
		boolean trackInfoPending = false;
		if (savedInstanceState != null) {
			trackInfoPending = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoPending;
			lastBadHtml = savedInstanceState
					.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				trackInfoPending = true;
			}
			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			infoYear = savedInstanceState.getString("TrackInfoYear");
			infoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			infoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			infoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);
			statusText = savedInstanceState
					.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshAnimating = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		Intent i = getIntent();
		if (i != null && savedInstanceState == null) {
			// The launch extra is read only on a fresh start, so recreation does not replay the
			// auto-play request.
			autoPlayTrack = i.getIntExtra("AutoPlayTrack", -1);
			i.getBooleanExtra("fromNotification", false);
		}

		pendingAutoPlay = false;

		if (!Audioplayer_1578928447_75baa8a418_928d31acb0_PlaylistManager
				.isActive(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audioplayer_1578928447_75baa8a418_928d31acb0_track_types,
					R.array.Audioplayer_1578928447_75baa8a418_928d31acb0_track_files);
			if (playlistExpandable) {
				needRefresh = true;
				long minValidPlaylistAge = PLAYLIST_MAX_AGE_MILLISECS;
				// While track info is showing or being fetched, the maximum age passed to the load
				// becomes 0 instead of one day.
				if (showingTrackInfo || trackInfoPending) {
					minValidPlaylistAge = 0L;
				}
				loadPlaylist(minValidPlaylistAge);
			} else {
				// create static playlist
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(
						this);
				builder.path = "Audioplayer_1578928447_75baa8a418_928d31acb0/playlist_20";
				Playlist.PlaylistExpander expander = builder.loadTracks(
						this,
						R.array.Audioplayer_1578928447_75baa8a418_928d31acb0_track_files,
						R.array.Audioplayer_1578928447_75baa8a418_928d31acb0_track_titles,
						R.array.Audioplayer_1578928447_75baa8a418_928d31acb0_track_descriptions,
						R.array.Audioplayer_1578928447_75baa8a418_928d31acb0_track_types);
				expander.source = Playlist.Source.AUTOMATIC;
				expander.shuffleMode = getShuffleMode();
				expander.repeatMode = getRepeatMode();
				expander.className = getClass().getName();
				// A static playlist is built and shown at once; no manager broadcast follows.
				playlist = expander.build();
				refreshPlaylistView();
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audioplayer_1578928447_75baa8a418_928d31acb0_track_types,
						R.array.Audioplayer_1578928447_75baa8a418_928d31acb0_track_files);
				// Without a saved state the flags are rebuilt from the arrays; with one they were
				// restored above.
				needRefresh = playlistExpandable;
			}
			if (Audioplayer_1578928447_75baa8a418_928d31acb0_PlaylistManager
					.isExpanding(this)) {
				startRefreshAnimation();
			}
		}

		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
		applyThemeColors(-1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_TRACKINFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info,
					null);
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
					}).create();
			break;

		case DIALOG_PROGRESS:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (pendingTask != null) {
								pendingTask.cancel(true);
								pendingTask = null;
								pendingItem = null;
								removeDialog(DIALOG_PROGRESS);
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareActionEnabled) {
			MenuItem mi = menu.findItem(R.id.share);
			if (mi != null) {
				mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (mi != null) {
					mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					mi.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		if (needRefresh) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshAnimating) {
				startRefreshAnimation();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menuInflater, menu, false);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Playlist.ShuffleMode shuffleMode;
		Playlist.RepeatMode repeatMode;

		MenuItem subMenuItem = menu.findItem(R.id.shuffle_mode);
		if (subMenuItem != null) {
			SubMenu subMenu = subMenuItem.getSubMenu();
			if (subMenu != null) {
				shuffleMode = getShuffleMode();
				int itemId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem shuffleItem = subMenu.findItem(itemId);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}

		subMenuItem = menu.findItem(R.id.repeat_mode);
		if (subMenuItem != null) {
			SubMenu subMenu = subMenuItem.getSubMenu();
			if (subMenu != null) {
				repeatMode = getRepeatMode();
				int itemId;
				switch (repeatMode) {
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;

				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;

				case OFF:
				default:
					itemId = R.id.repeat_mode_off;
					break;
				}
				MenuItem repeatItem = subMenu.findItem(itemId);
				if (repeatItem != null) {
					repeatItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACKINFO) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView textView;
				View view1;
				View view2;
				View view3;
				View view4;
				View view5;
				View view6;
				View view7;
				View view8;
				View view9;
				View view10;

				textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (textView != null) {
					String text = infoTitle;
					if ((text == null) || (text.length() == 0)) {
						text = getString(R.string.track_has_no_title);
					}
					textView.setText(text);
				}

				view1 = trackInfoView.findViewById(R.id.artist_heading);
				view2 = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((infoArtist != null) && (infoArtist.length() > 0)) {
					if (view1 != null) {
						view1.setVisibility(View.VISIBLE);
					}
					if (view2 != null) {
						view2.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(infoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (view1 != null) {
						view1.setVisibility(View.GONE);
					}
					if (view2 != null) {
						view2.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				view3 = trackInfoView.findViewById(R.id.album_heading);
				view4 = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((infoAlbum != null) && (infoAlbum.length() > 0)) {
					if (view3 != null) {
						view3.setVisibility(View.VISIBLE);
					}
					if (view4 != null) {
						view4.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(infoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (view3 != null) {
						view3.setVisibility(View.GONE);
					}
					if (view4 != null) {
						view4.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				view5 = trackInfoView.findViewById(R.id.year_heading);
				view6 = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((infoYear != null) && (infoYear.length() > 0)) {
					if (view5 != null) {
						view5.setVisibility(View.VISIBLE);
					}
					if (view6 != null) {
						view6.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(infoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (view5 != null) {
						view5.setVisibility(View.GONE);
					}
					if (view6 != null) {
						view6.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				view7 = trackInfoView.findViewById(R.id.shoutcast_heading);
				view8 = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if ((infoShoutcast != null) && (infoShoutcast.length() > 0)) {
					if (view7 != null) {
						view7.setVisibility(View.VISIBLE);
					}
					if (view8 != null) {
						view8.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(infoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (view7 != null) {
						view7.setVisibility(View.GONE);
					}
					if (view8 != null) {
						view8.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				view9 = trackInfoView.findViewById(R.id.description_heading);
				view10 = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if ((infoDescription != null) && (infoDescription.length() > 0)) {
					if (view9 != null) {
						view9.setVisibility(View.VISIBLE);
					}
					if (view10 != null) {
						view10.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(infoDescription);
						textView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the dialog has laid out its text; an
							// earlier scroll would be clamped to the empty view.
							scrollView.post(new Runnable() {
								@Override
								public final void run() {
									scrollView.scrollTo(0, infoScrollY);
								}
							});
						}
					}
				} else {
					if (view9 != null) {
						view9.setVisibility(View.GONE);
					}
					if (view10 != null) {
						view10.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_PROGRESS) {
			final AudioItem audioItem = pendingItem;
			if (audioItem != null) {
				if (audioItem.trackType.isLiveStream()) {
					if (isNewHtml(audioItem.path)) {
						pendingItem = audioItem;
						StreamInfoTask.Listener listener = new StreamInfoTask.Listener() {
							@Override
							public final void onComplete(StreamMetadata metadata) {
								showTrackInfo(audioItem, metadata);
							}
						};
						StreamInfoTask streamTask = new StreamInfoTask(listener);
						pendingTask = streamTask;
						streamTask.execute(new String[] { audioItem.path });
						return;
					}
					// A stream whose earlier lookup found nothing goes straight to the info dialog
					// with empty metadata.
					showTrackInfo(audioItem, StreamMetadata.empty());
					return;
				}
				pendingItem = audioItem;
				FileInfoTask.Listener listener = new FileInfoTask.Listener() {
					@Override
					public final void onComplete(final FileMetadata metadata) {
						// The pending fields are cleared first, and the view work is posted
						// through handler so it runs on the main thread.
						pendingTask = null;
						pendingItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public final void run() {
									removeDialog(DIALOG_PROGRESS);
									if ((metadata != null) && (metadata.title != null)
											&& (metadata.title.length() > 0)) {
										infoTitle = metadata.title;
									} else {
										infoTitle = audioItem.title;
									}
									infoArtist = metadata != null ? metadata.artist : "";
									infoAlbum = metadata != null ? metadata.album : "";
									infoYear = metadata != null ? metadata.year : "";
									infoShoutcast = "";
									infoDescription = audioItem.description;
									infoScrollY = 0;
									showingTrackInfo = true;
									showDialog(DIALOG_TRACKINFO);
								}
							});
						}
					}
				};
				if (audioItem.isAsset()) {
					AssetInfoTask assetTask = new AssetInfoTask(listener);
					pendingTask = assetTask;
					try {
						String path = audioItem.path;
						String folder = playlist != null ? playlist.folder : null;
						// Example: folder "music" and path "a.mp3" give "music/a.mp3"; a null or
						// empty folder leaves the path as is.
						String assetPath = (folder != null) && !"".equals(folder)
								? folder + "/" + path : path;
						assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
					} catch (IOException e) {
						// openFd throws for a missing or unreadable asset; the lookup is dropped
						// and a toast is posted instead of the dialog.
						e.printStackTrace();
						pendingTask = null;
						pendingItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public final void run() {
									Toast.makeText(
											Audioplayer_1578928447_75baa8a418_928d31acb0.this,
											R.string.error_unable_to_get_track_info,
											Toast.LENGTH_LONG).show();
								}
							});
						}
					}
					return;
				}
				FileInfoTask fileTask = new FileInfoTask(listener);
				pendingTask = fileTask;
				fileTask.execute(new String[] { audioItem.path });
			} else {
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public final void run() {
							Toast.makeText(
									Audioplayer_1578928447_75baa8a418_928d31acb0.this,
									R.string.error_unable_to_get_track_info,
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
	}

	@Override
	public final void onItemClick(int position) {
		// Negative positions are ignored; any other position is passed to playTrack.
		if (position < 0) {
			return;
		}

		playTrack(position);

		getEventName();
		getActivityTitleForAnalytics();
	}

	@Override
	public final void onItemContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem playlistItem = playlist.itemAt(position);
			if (playlistItem != null) {
				menu.setHeaderTitle(playlistItem.title);
				menu.add(6, position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}
}
