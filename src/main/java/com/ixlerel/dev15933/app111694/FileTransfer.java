package com.ixlerel.dev15933.app111694;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * HTTP GET of a URL into a file, reporting the size and progress to a listener, which may abort.
 */
public final class FileTransfer
{
	public interface Listener
	{
		void setTotalBytes(long totalBytes);

		/**
		 * @return true to abort the transfer
		 */
		boolean reportProgress(long bytesSoFar);

		int getChunkSize();
	}

	private FileTransfer()
	{
	}

	/**
	 * An aborted transfer leaves no file behind. A refused content type or an HTTP error throws.
	 */
	public static void download(String uri, File to, String acceptHeader,
	                            Collection<String> unacceptableMimeTypes, Listener listener) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		try {
			if (acceptHeader != null) {
				connection.setRequestProperty("Accept", acceptHeader);
			}
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " for " + uri);
			}
			String contentType = connection.getContentType();
			if (contentType != null && unacceptableMimeTypes != null) {
				String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
				if (unacceptableMimeTypes.contains(mimeType)) {
					throw new IOException("Unacceptable content type " + mimeType + " for " + uri);
				}
			}
			listener.setTotalBytes(Math.max(connection.getContentLengthLong(), 0));
			if (!copy(connection.getInputStream(), to, listener)) {
				to.delete();
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Writes in chunks of the listener's size; false when the listener aborted.
	 */
	private static boolean copy(InputStream in, File to, Listener listener) throws IOException
	{
		byte[] buffer = new byte[8192];
		long total = 0;
		long reported = 0;
		try (InputStream input = in; OutputStream out = new FileOutputStream(to)) {
			int read;
			while ((read = input.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				total += read;
				if (total - reported >= listener.getChunkSize()) {
					reported = total;
					if (listener.reportProgress(total)) {
						return false;
					}
				}
			}
		} catch (IOException e) {
			to.delete();
			throw e;
		}
		return !listener.reportProgress(total);
	}
}
