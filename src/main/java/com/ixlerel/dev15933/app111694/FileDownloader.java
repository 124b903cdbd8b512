/*
 * Downloads a file from a URI to a local path on the IntentService worker thread and reports its
 * stages as in-process broadcasts such as DOWNLOADING, PROGRESS, DOWNLOADED, ERROR and CANCELLED,
 * each carrying the request's own extras. Requests run one at a time through onHandleIntent, which
 * records the current URI and timestamp in volatile fields. Cancel requests are acted on at once
 * on the main thread in onStartCommand, which checks them against those fields and sets the
 * cancelled flags on the service and on the current ProgressListener. The listener returns its
 * flag from every progress report, and onDestroy sets the same flags.
 */
package com.ixlerel.dev15933.app111694;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class FileDownloader extends IntentService {
	/** Broadcast action constants. */
	private static final String FILE_DOWNLOADER_PREFIX = FileDownloader.class.getName();
	/**
	 * Requests with this action are handled in onStartCommand and skipped when they later reach
	 * onHandleIntent.
	 */
	public static final String ACTION_CANCEL = FILE_DOWNLOADER_PREFIX + ".action.CANCEL";
	public static final String BROADCAST_CANCELLED = FILE_DOWNLOADER_PREFIX + ".broadcast.CANCELLED";
	public static final String BROADCAST_DOWNLOADED = FILE_DOWNLOADER_PREFIX + ".broadcast.DOWNLOADED";
	public static final String BROADCAST_DOWNLOADING = FILE_DOWNLOADER_PREFIX + ".broadcast.DOWNLOADING";
	public static final String BROADCAST_ERROR = FILE_DOWNLOADER_PREFIX + ".broadcast.ERROR";
	public static final String BROADCAST_PROGRESS = FILE_DOWNLOADER_PREFIX + ".broadcast.PROGRESS";

	/** Extra data constants. */
	public static final String EXTRA_ACCEPT_HEADER = "com.ixlerel.dev15933.app111694.extra.ACCEPT_HEADER";
	public static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev15933.app111694.extra.ERROR_MESSAGE";
	public static final String EXTRA_FROM_URI = "com.ixlerel.dev15933.app111694.extra.FROM_URI";
	public static final String EXTRA_OVERWRITE = "com.ixlerel.dev15933.app111694.extra.OVERWRITE";
	public static final String EXTRA_PROGRESS_BYTES = "com.ixlerel.dev15933.app111694.extra.PROGRESS_BYTES";
	public static final String EXTRA_TIMESTAMP = "com.ixlerel.dev15933.app111694.extra.TIMESTAMP";
	public static final String EXTRA_TOTAL_BYTES = "com.ixlerel.dev15933.app111694.extra.TOTAL_BYTES";
	public static final String EXTRA_TO_PATH = "com.ixlerel.dev15933.app111694.extra.TO_PATH";
	public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.ixlerel.dev15933.app111694.extra.UNACCEPTABLE_MIME_TYPES";

	/**
	 * Written by the worker thread for each request and read on the main thread by onStartCommand,
	 * hence volatile.
	 */
	private volatile String sourceUri;
	private volatile long timestamp;
	/**
	 * Checked after downloadFile returns, so that a cancelled download reports CANCELLED instead
	 * of DOWNLOADED.
	 */
	private volatile boolean cancelled;
	/**
	 * Replaced for every download, so that a cancel or onDestroy can flag the transfer that is
	 * running now.
	 */
	ProgressListener progressListener;
	LocalBroadcastManager broadcastManager;

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// All status broadcasts go through this manager, so it must exist before any request is
		// handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			// A cancel is acted on here because the worker thread is busy with the current
			// download and would reach a queued cancel only after that download ends.
			if (ACTION_CANCEL.equals(intent.getAction())) {
				final String uri = intent.getStringExtra(EXTRA_FROM_URI);
				final long downloadTimestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
				boolean timestampOk = false;
				// A zero on either side skips the check; otherwise the cancel must not be older
				// than the running request, e.g. running timestamp 500 with cancel 600 passes,
				// with cancel 400 it fails.
				if (downloadTimestamp == 0 || timestamp == 0 || downloadTimestamp >= timestamp) {
					timestampOk = true;
				}
				// A null URI cancels whatever is running; an empty URI never matches, and a
				// non-empty one must equal the current URI.
				if (uri == null || (uri.length() > 0 && uri.equals(this.sourceUri) && timestampOk)) {
					cancelled = true;
					if (progressListener != null)
						progressListener.cancelled = true;
					broadcastCancelled(sourceUri, intent);
					stopSelf();
				}
			}
		}
		// The cancel intent is still queued here, and onHandleIntent returns early for it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (ACTION_CANCEL.equals(intent.getAction()))
			return;
		sourceUri = intent.getStringExtra(EXTRA_FROM_URI);
		timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
		final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
		final String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
		final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
		// A missing overwrite extra counts as true, so an existing file is downloaded again.
		final boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        /*
                                NOTE
         *  All parameters must be valid (non-null), otherwise it's a bug.
         */
		if (sourceUri == null || toPath == null)
			broadcastError(sourceUri, getString(R.string.error_invalid_parameters), intent);
        else {  //  We can safely continue.
			final File downloadedFile = downloadFile(sourceUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
			// Tested before the result, since a cancelled transfer may still have returned a file.
			if (cancelled) {
				broadcastCancelled(sourceUri, intent);
				return;
			}
			// Null means downloadFile caught an IOException and has already sent ERROR.
			if (downloadedFile != null) {
				// Build an intent to inform the UI about file download success.
				final Intent downloadedIntent = new Intent();
				downloadedIntent.setAction(BROADCAST_DOWNLOADED);
				downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The request's extras go in first so that FROM_URI and TO_PATH below replace
				// them; TO_PATH becomes the resolved file, which differs from the request when it
				// named a directory.
				if (intent != null)
					downloadedIntent.putExtras(intent.getExtras());
				downloadedIntent.putExtra(EXTRA_FROM_URI, sourceUri);
				downloadedIntent.putExtra(EXTRA_TO_PATH, downloadedFile.getAbsolutePath());
				// Broadcast download.
				broadcastManager.sendBroadcast(downloadedIntent);
			}
		}
	}

	/**
	 * Downloads a file and returns the local {@link File} reference, if any.
	 */
	private File downloadFile(final String uri, final String toPath, final String acceptHeader,
	                          final Collection<String> unacceptableMimeTypes, final boolean overwrite, final Intent originalIntent) {
		File toFile = null;
		if (uri == null || toPath == null)
			return toFile;
		File downloadedFile = new File(toPath);
		// When the target is a directory, the file name is guessed from the URI alone and placed
		// inside it; if no name comes back the method throws instead of returning null.
		if (downloadedFile.isDirectory()) {
			/** Since there is no file name specified, we'll let the {@link URLUtil} guess it. */
			final String guessedFileName = URLUtil.guessFileName(uri, null, null);
			if (guessedFileName != null)
				downloadedFile = new File(downloadedFile, guessedFileName);
			else
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
		}

		// An existing file is returned untouched, with no DOWNLOADING or PROGRESS broadcast, and
		// the caller then reports DOWNLOADED.
		if (!overwrite && downloadedFile.exists())
			return downloadedFile;
		// Acquire the WiFi lock if available.
		final WifiManager wfm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		final WifiLock wfl = wfm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-" + FileDownloader.class.getSimpleName());
		if (wfl != null) {
			// Without reference counting, the single release in the finally block frees the lock
			// however acquire went.
			wfl.setReferenceCounted(false);
			try {
				wfl.acquire();
			} catch (final UnsupportedOperationException uoe) {
				uoe.printStackTrace();
			}
		}
		try {
			toFile = downloadedFile;
			// Build an intent to inform the UI about file download process.
			final Intent downloadingIntent = new Intent();
			downloadingIntent.setAction(BROADCAST_DOWNLOADING);
			downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
			if (originalIntent != null)
				downloadingIntent.putExtras(originalIntent.getExtras());
			downloadingIntent.putExtra(EXTRA_FROM_URI, uri);
			downloadingIntent.putExtra(EXTRA_TO_PATH, toFile.getAbsolutePath());
			// Broadcast download.
			broadcastManager.sendBroadcast(downloadingIntent);
			// Assigned before the transfer starts so that a cancel arriving meanwhile can set its
			// flag; the request is copied for the progress broadcasts.
			progressListener = new ProgressListener(uri, new Intent(originalIntent));
			FileTransfer.download(uri, toFile, acceptHeader, unacceptableMimeTypes, progressListener);
		} catch (final IOException ioe) {
			ioe.printStackTrace();
			broadcastError(uri, ioe.getMessage(), originalIntent);
			// Null tells onHandleIntent that the download failed and ERROR has been sent.
			toFile = null;
		} finally {
			// Runs on success, on IOException and on any other exception, so the lock is not left
			// held.
			if (wfl != null && wfl.isHeld())
				wfl.release();
		}
		return toFile;
	}

	private void broadcastError(final String originalUri, final String errorMessage, final Intent originalIntent) {
		// Build an intent to inform the UI about the error status.
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (originalIntent != null)
			intent.putExtras(originalIntent.getExtras());
		intent.putExtra(EXTRA_FROM_URI, originalUri);
		intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
		// Broadcast error.
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastCancelled(final String originalUri, final Intent originalIntent) {
		// Build an intent to inform the UI about the cancellation.
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_CANCELLED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (originalIntent != null)
			intent.putExtras(originalIntent.getExtras());
		intent.putExtra(EXTRA_FROM_URI, originalUri);
		// Broadcast cancelled.
		broadcastManager.sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		// Flagging the listener lets a transfer still in progress learn of the shutdown at its
		// next progress report.
		cancelled = true;
		if (progressListener != null)
			progressListener.cancelled = true;
		super.onDestroy();
	}

	/**
	 * Embedded {@link FileTransfer.Listener}
	 */
	final class ProgressListener implements FileTransfer.Listener {
		private long totalBytes;
		private String sourceUri;
		private Intent requestIntent;
		/**
		 * Set from the main thread by a cancel or onDestroy while the transfer reads it on the
		 * worker thread, hence volatile.
		 */
		volatile boolean cancelled;

		ProgressListener(final String sourceUri, final Intent requestIntent) {
			this.sourceUri = sourceUri;
			this.requestIntent = requestIntent;
		}

		@Override
		public final void setTotalBytes(final long totalBytes) {
			this.totalBytes = totalBytes;
		}

		@Override
		public final boolean reportProgress(final long progressBytes) {
			// No PROGRESS broadcast is sent once cancelled.
			if (!cancelled) {
				// Build an intent to inform the UI about the download progress.
				final Intent intent = new Intent();
				intent.setAction(BROADCAST_PROGRESS);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				if (requestIntent != null)
					intent.putExtras(requestIntent.getExtras());
				intent.putExtra(EXTRA_FROM_URI, sourceUri);
				intent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
				intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
				FileDownloader.this.broadcastManager.sendBroadcast(intent);
			}
			// Returns the cancelled flag to FileTransfer after every report.
			return cancelled;
		}

		/**
		 * Uses 5% of totalBytes but never less than 2 MiB (2,097,152 bytes): 100 MiB gives
		 * 5,242,880, 10 MiB gives 524,288 and so 2,097,152, and an unset total of zero also gives
		 * 2,097,152.
		 */
		@Override
		public final int getChunkSize() {
			// NOTE: 5% of the total file size seems OK.
			return Math.max((int) ((double) totalBytes * .05), 2 * 0x100000);
		}
	}
}
