/*
 * The live instance is kept in a static field so that playlist callbacks from other threads can
 * reach it once they are posted to the main thread. Control goes from start actions or binder
 * calls into play(index), which releases the old player, builds a new MediaPlayer and prepares it
 * asynchronously. onPrepared then starts it, onCompletion advances and calls play again, and
 * onError stops. Every state change passes through setState, which mirrors the state into the
 * playlist and broadcasts STATE_CHANGED.
 */
package com.ixlerel.dev15933.app111694;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Plays the current item of its playlist with a MediaPlayer: bundled tracks from the playlist's
 * asset folder, cached downloads from their file, remote files and the live stream by URL. Takes
 * play, pause, stop, previous and next actions (with TRACK_INDEX), moves on by the playlist's
 * repeat and shuffle modes when a track completes, and reports through local broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener
{
	public enum PlaybackState { Preparing, Playing, Paused, Stopped }

	private static final String PREFIX = "com.ixlerel.dev15933.app111694.";
	private static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
	private static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
	private static final String ACTION_STOP = PREFIX + "audio.action.STOP";
	private static final String ACTION_PREV = PREFIX + "audio.action.PREV";
	private static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
	private static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
	private static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";

	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to this service.
	 */
	private static AudioService instance;

	/** The index PLAY starts from when the request names none. */
	public int trackIndex;

	private Playlist playlist;
	private MediaPlayer player;
	/** The track the player holds. */
	private AudioItem playerItem;
	/**
	 * Written through setState everywhere but onDestroy; pause relies on Playing meaning a player
	 * exists.
	 */
	private PlaybackState state = PlaybackState.Stopped;
	private boolean autoPlay;
	private LocalBroadcastManager broadcastManager;
	/** A play request waiting for its playlist to be loaded: the playlist id and the index. */
	private String pendingPlaylistId;
	/**
	 * Meaningful only while pendingPlaylistId is non-null; it is not reset after use.
	 */
	private int pendingIndex = -1;

	/**
	 * A playlist the manager loaded: played when a request waits for it, or taken over when it
	 * is the one held. May be called from any thread.
	 */
	public static void onPlaylistLoaded(final Playlist loaded)
	{
		// Posting to the main looper runs this on the same thread as the start commands and player
		// callbacks, so the service's fields are touched from one thread.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				AudioService service = instance;
				if (service == null || loaded == null) {
					return;
				}
				// A matching pending request replaces the held playlist outright, without
				// takeOver's same-id check, and plays the waiting index.
				if (service.pendingPlaylistId != null && service.pendingPlaylistId.equals(loaded.id)) {
					int index = service.pendingIndex;
					service.pendingPlaylistId = null;
					service.playlist = loaded;
					service.play(index);
				}
				else {
					service.takeOver(loaded);
				}
			}
		});
	}

	/**
	 * A playlist the manager expanded: taken over when it is the one held. May be called from any
	 * thread.
	 */
	public static void onPlaylistExpanded(final Playlist expanded)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (instance != null) {
					instance.takeOver(expanded);
				}
			}
		});
	}

	/**
	 * Replaces the held playlist by a newer one with the same id, keeping the current track.
	 */
	private void takeOver(Playlist newer)
	{
		// Only a different object with the same id replaces the held playlist; null or unrelated
		// playlists are ignored.
		if (newer == null || newer == playlist || playlist == null || !playlist.isSameAs(newer)) {
			return;
		}
		AudioItem current = getCurrentItem();
		// The current track is found again by indexOf instead of copying the old index; with no
		// current item, -1 is set.
		newer.setCurrentIndex(current != null ? newer.indexOf(current) : -1);
		// The new object reports the playback state as setState would have written it.
		newer.playbackState = state;
		playlist = newer;
	}

	public PlaybackState getPlaybackState()
	{
		return state;
	}

	public Playlist getPlaylist()
	{
		return playlist;
	}

	public void setPlaylist(Playlist playlist)
	{
		// A playlist with another id stops playback first. The same object, one with the same id,
		// or a first playlist keeps the player as it is.
		if (playlist != this.playlist && this.playlist != null && !this.playlist.isSameAs(playlist)) {
			stop();
		}
		this.playlist = playlist;
		// With autoPlay set, a stopped service starts at trackIndex as soon as it gets a playlist.
		if (autoPlay && playlist != null && state == PlaybackState.Stopped) {
			play(trackIndex);
		}
	}

	public void setAutoPlay(boolean autoPlay)
	{
		this.autoPlay = autoPlay;
	}

	public int getCurrentPosition()
	{
		// -1 while preparing or stopped.
		return isReady() ? player.getCurrentPosition() : -1;
	}

	public int getDuration()
	{
		return isReady() ? player.getDuration() : -1;
	}

	public boolean isPlaying()
	{
		return state == PlaybackState.Playing;
	}

	public boolean isPaused()
	{
		return state == PlaybackState.Paused;
	}

	public boolean isStopped()
	{
		return state == PlaybackState.Stopped;
	}

	public boolean isReady()
	{
		return player != null && (state == PlaybackState.Playing || state == PlaybackState.Paused);
	}

	public boolean isStreaming()
	{
		AudioItem item = getCurrentItem();
		return item != null && item.streamType.isLive();
	}

	public AudioItem getCurrentItem()
	{
		return playlist != null ? playlist.getCurrentItem() : null;
	}

	public void setRepeatMode(Playlist.RepeatMode mode)
	{
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
	}

	public Playlist.RepeatMode getRepeatMode()
	{
		return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
	}

	public Playlist.ShuffleMode getShuffleMode()
	{
		return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
	}

	public String getPlayAction()
	{
		return ACTION_PLAY;
	}

	public String getPauseAction()
	{
		return ACTION_PAUSE;
	}

	public String getStopAction()
	{
		return ACTION_STOP;
	}

	public String getPrevAction()
	{
		return ACTION_PREV;
	}

	public String getNextAction()
	{
		return ACTION_NEXT;
	}

	/**
	 * The current track's title, "" when there is none.
	 */
	public String getTrackTitle()
	{
		AudioItem item = getCurrentItem();
		return item != null && item.title != null ? item.title : "";
	}

	public void seekTo(int position)
	{
		if (isReady()) {
			player.seekTo(position);
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
		instance = this;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return new ServiceBinder<>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent gives a null action, which matches no branch.
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_PLAY.equals(action)) {
			onPlayRequest(intent);
		}
		else if (ACTION_PAUSE.equals(action)) {
			pause();
		}
		else if (ACTION_STOP.equals(action)) {
			stop();
		}
		else if (ACTION_PREV.equals(action) && playlist != null) {
			// PREV always replays the index moveToPrevious leaves; NEXT plays only when advance
			// reports a next track.
			playlist.moveToPrevious();
			play(playlist.getCurrentIndex());
		}
		else if (ACTION_NEXT.equals(action) && playlist != null) {
			if (playlist.advance(Playlist.PlaylistAdvanceReason.MANUAL)) {
				play(playlist.getCurrentIndex());
			}
		}
		// Not sticky: the system does not restart a killed service to resume playback.
		return START_NOT_STICKY;
	}

	/**
	 * Resumes the paused track when TRACK_INDEX names it, or plays TRACK_INDEX (trackIndex when
	 * none). A request for another playlist that brings its load intent waits for that playlist
	 * to be loaded.
	 */
	private void onPlayRequest(Intent intent)
	{
		// Example: TRACK_INDEX absent gives -1, so with trackIndex 3 the request plays index 3.
		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
		if (index < 0) {
			index = trackIndex;
		}
		String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
		PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
		// Deferred only when another playlist is named and its load intent is given; without a
		// load intent the index plays from the held playlist.
		if (playlistId != null && loadIntent != null && (playlist == null || !playlistId.equals(playlist.id))) {
			pendingPlaylistId = playlistId;
			pendingIndex = index;
			try {
				// The playlist returns through onPlaylistLoaded, which matches pendingPlaylistId
				// and plays pendingIndex.
				loadIntent.send();
			} catch (PendingIntent.CanceledException e) {
				// Clearing the id drops the request, so a later load of that playlist is not
				// played.
				pendingPlaylistId = null;
				broadcastError(e.toString());
			}
			return;
		}
		// Resumes only when the requested index holds the very track in the player, the same type
		// and uri. Any other index restarts through play.
		if (state == PlaybackState.Paused && playlist != null && AudioItem.isSameItem(playlist.getItem(index), playerItem)) {
			player.start();
			setState(PlaybackState.Playing);
			return;
		}
		play(index);
	}

	private void play(int index)
	{
		// The old player is released first, so at most one MediaPlayer exists; an invalid index
		// therefore also ends the current playback.
		releasePlayer();
		AudioItem item = playlist != null ? playlist.getItem(index) : null;
		if (item == null) {
			setState(PlaybackState.Stopped);
			return;
		}
		// The playlist's current index follows the played track; getCurrentItem, advance and
		// moveToPrevious all work from it.
		playlist.setCurrentIndex(index);
		playerItem = item;
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnSeekCompleteListener(this);
		try {
			if (item.isAsset()) {
				// Closing the descriptor after setDataSource returns is fine, because the player
				// keeps its own reference.
				try (AssetFileDescriptor afd = getAssets().openFd(item.getAssetPath(playlist.folder))) {
					player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				}
			}
			else {
				player.setDataSource(getPlayableUri(item));
			}
			// Listeners learn of the new track before onPrepared starts it.
			setState(PlaybackState.Preparing);
			broadcast(new Intent(PREFIX + "broadcast.TRACK_CHANGED"));
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			releasePlayer();
			setState(PlaybackState.Stopped);
			broadcastError(getString(R.string.error_unable_to_play, item.title));
		}
	}

	/**
	 * The cached file of a downloaded item when it is on disk, otherwise its URL.
	 */
	private static String getPlayableUri(AudioItem item)
	{
		// Only REMOTE and EPISODE items are looked up in the shared cache. A cached entry whose
		// file is gone streams the URL instead.
		File cached = item.isDownloadable() ? AudioCacheMap.findSharedCachedFile(item.uri) : null;
		return cached != null ? cached.getPath() : item.uri;
	}

	private void pause()
	{
		// Ignored in any other state, so a null player is never touched here.
		if (state == PlaybackState.Playing) {
			player.pause();
			setState(PlaybackState.Paused);
		}
	}

	private void stop()
	{
		// Stopping twice sends STATE_CHANGED only once.
		if (state != PlaybackState.Stopped) {
			releasePlayer();
			setState(PlaybackState.Stopped);
		}
	}

	private void releasePlayer()
	{
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer)
	{
		// Playback begins as soon as preparation ends, then the title is broadcast as the
		// now-playing text.
		mediaPlayer.start();
		setState(PlaybackState.Playing);
		broadcast(new Intent(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED")
				.putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", getTrackTitle()));
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer)
	{
		// advance applies the repeat and shuffle modes; when it returns false, playback ends and
		// the player is released.
		if (playlist != null && playlist.advance(Playlist.PlaylistAdvanceReason.COMPLETED)) {
			play(playlist.getCurrentIndex());
		}
		else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
	{
		// Returning true marks the error as handled, so MediaPlayer does not follow it with
		// onCompletion.
		releasePlayer();
		setState(PlaybackState.Stopped);
		broadcastError(getString(R.string.error_unable_to_play, getTrackTitle()));
		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mediaPlayer)
	{
		broadcast(new Intent(PREFIX + "broadcast.POSITION_CHANGED")
				.putExtra(PREFIX + "extra.SEEK_POSITION", mediaPlayer.getCurrentPosition()));
	}

	@Override
	public void onDestroy()
	{
		releasePlayer();
		state = PlaybackState.Stopped;
		// A newer instance may already own the static field; clear it only if it still points
		// here.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void setState(PlaybackState newState)
	{
		state = newState;
		// Lets holders of the playlist read the state without listening for broadcasts.
		if (playlist != null) {
			playlist.playbackState = newState;
		}
		broadcast(new Intent(PREFIX + "broadcast.STATE_CHANGED")
				.putExtra(PREFIX + "extra.STATE", newState.name())
				.putExtra(PREFIX + "extra.PLAYER_TYPE", 0));
	}

	private void broadcastError(String message)
	{
		broadcast(new Intent(PREFIX + "broadcast.ERROR").putExtra(PREFIX + "extra.ERROR_MESSAGE", message));
	}

	private void broadcast(Intent intent)
	{
		// Every broadcast carries CATEGORY_DEFAULT, the same as the cache services' replies.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastManager.sendBroadcast(intent);
	}
}
