package com.ixlerel.dev15933.app111694;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads a live stream's state from its server's status page, /7.html beside the stream: current
 * listeners, online, peak, max and unique listeners, bitrate and the song playing.
 */
public class StreamInfoTask extends TrackInfoTask<String>
{
	public StreamInfoTask(TrackInfoCallbacks callbacks)
	{
		super(callbacks);
	}

	@Override
	protected ItemResult fetch(String streamUrl) throws IOException
	{
		item = new AudioItem(streamUrl, "", "", AudioItem.StreamType.LIVE);
		URL url = new URL(streamUrl);
		HttpURLConnection connection = (HttpURLConnection) new URL(url.getProtocol(), url.getHost(), url.getPort(),
				"/7.html").openConnection();
		StringBuilder page = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),
				StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null; ) {
				page.append(line);
			}
		} finally {
			connection.disconnect();
		}
		return parseStatusPage(page.toString());
	}

	/**
	 * The values of a status page's body, "current,online,peak,max,unique,bitrate,song"; the song
	 * may hold commas. Null when the page has fewer values.
	 */
	static ItemResult parseStatusPage(String page)
	{
		String body = page.replaceAll("(?s)<[^>]*>", "").trim();
		String[] values = body.split(",", 7);
		if (values.length < 7) {
			return null;
		}
		try {
			ItemResult result = new ItemResult(values[6].trim());
			result.currentListeners = Integer.parseInt(values[0].trim());
			result.online = Integer.parseInt(values[1].trim());
			result.peakListeners = Integer.parseInt(values[2].trim());
			result.maxListeners = Integer.parseInt(values[3].trim());
			result.uniqueListeners = Integer.parseInt(values[4].trim());
			result.bitrate = Integer.parseInt(values[5].trim());
			return result;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
