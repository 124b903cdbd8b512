package remote;

import android.content.Context;

import com.ixlerel.dev15933.app111694.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the remote side of the sample playlist: the podcast host and the live stream's
 * server, on 127.0.0.1 at the port the sample track URLs name. It serves /feed.xml (an RSS feed
 * with two episodes whose enclosures point back here), generated tones as /track.wav,
 * /episode1.wav and /episode2.wav, the live stream /stream, and the stream server's status page
 * /7.html (current listeners, online, peak, max, unique listeners, bitrate, song), counted from
 * the /stream requests it has answered.
 */
public final class RemoteServer implements AutoCloseable {
	private static final int SAMPLE_RATE = 8000;
	private static final int MAX_LISTENERS = 32;
	private static final String STREAM_SONG = "Tone Radio - Endless A";

	private final HttpServer server;
	private final String base;
	private final Set<String> listenerAddresses = new HashSet<>();
	private int currentListeners;
	private int peakListeners;

	private RemoteServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/feed.xml", exchange -> send(exchange, "application/rss+xml", feed()));
		server.createContext("/track.wav", exchange -> send(exchange, "audio/wav", tone(523, 1)));
		server.createContext("/episode1.wav", exchange -> send(exchange, "audio/wav", tone(262, 2)));
		server.createContext("/episode2.wav", exchange -> send(exchange, "audio/wav", tone(294, 2)));
		server.createContext("/stream", this::stream);
		server.createContext("/7.html", exchange -> send(exchange, "text/html", status()));
		server.start();
	}

	/**
	 * Starts the server at the port of the app's sample track URLs.
	 */
	public static RemoteServer startForSampleData(Context context) throws IOException {
		for (String file : context.getResources().getStringArray(
				R.array.Audioplayer_1578893106_ffb9831391_8205e2ae25_track_files)) {
			if (file.startsWith("http://127.0.0.1:")) {
				return new RemoteServer(URI.create(file).getPort());
			}
		}
		throw new IOException("The sample data names no server on this machine");
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private byte[] feed() {
		String rss = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<rss version=\"2.0\"><channel><title>Tone Podcast</title>"
				+ episode("Episode 1: Middle C", "Two seconds of C", "/episode1.wav")
				+ episode("Episode 2: D", "Two seconds of D", "/episode2.wav")
				+ "</channel></rss>\n";
		return rss.getBytes(StandardCharsets.UTF_8);
	}

	private String episode(String title, String description, String path) {
		return "<item><title>" + title + "</title><description>" + description
				+ "</description><author>Tone Studio</author><enclosure url=\"" + base + path
				+ "\" type=\"audio/wav\"/></item>";
	}

	private void stream(HttpExchange exchange) throws IOException {
		synchronized (this) {
			listenerAddresses.add(exchange.getRemoteAddress().getAddress().getHostAddress());
			peakListeners = Math.max(peakListeners, ++currentListeners);
		}
		try {
			send(exchange, "audio/wav", tone(440, 4));
		} finally {
			synchronized (this) {
				currentListeners--;
			}
		}
	}

	private synchronized byte[] status() {
		int bitrateKbps = SAMPLE_RATE * 16 / 1000;
		String values = currentListeners + ",1," + peakListeners + "," + MAX_LISTENERS + ","
				+ listenerAddresses.size() + "," + bitrateKbps + "," + STREAM_SONG;
		return ("<html><body>" + values + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * A mono 16-bit WAV file of a sine tone.
	 */
	private static byte[] tone(double frequency, int seconds) {
		int samples = SAMPLE_RATE * seconds;
		ByteArrayOutputStream out = new ByteArrayOutputStream(44 + 2 * samples);
		writeAscii(out, "RIFF");
		writeInt(out, 36 + 2 * samples, 4);
		writeAscii(out, "WAVEfmt ");
		writeInt(out, 16, 4);
		writeInt(out, 1, 2);
		writeInt(out, 1, 2);
		writeInt(out, SAMPLE_RATE, 4);
		writeInt(out, 2 * SAMPLE_RATE, 4);
		writeInt(out, 2, 2);
		writeInt(out, 16, 2);
		writeAscii(out, "data");
		writeInt(out, 2 * samples, 4);
		for (int i = 0; i < samples; i++) {
			writeInt(out, (int) (8000 * Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE)), 2);
		}
		return out.toByteArray();
	}

	private static void writeAscii(ByteArrayOutputStream out, String text) {
		out.write(text.getBytes(StandardCharsets.US_ASCII), 0, text.length());
	}

	private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write(value >> (8 * i));
		}
	}

	private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
