package com.ixlerel.dev15933.app111694;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A server on 127.0.0.1 for the cache tests: /track.mp3 (audio), /page.html (an HTML answer) and
 * /hold.mp3 (or another hold path), which stops half way until hold is counted down.
 */
final class TestServer implements AutoCloseable {
	static final int TRACK_SIZE = 20000;
	final CountDownLatch hold = new CountDownLatch(1);
	private final HttpServer server;

	TestServer() throws IOException {
		this(0, "/hold.mp3");
	}

	/** A server at port whose holdPath stops half way until release. */
	TestServer(int port, String holdPath) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/track.mp3", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			exchange.sendResponseHeaders(200, TRACK_SIZE);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(new byte[TRACK_SIZE]);
			}
		});
		server.createContext("/page.html", exchange -> {
			byte[] page = "<html>moved</html>".getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(page);
			}
		});
		server.createContext(holdPath, exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			exchange.sendResponseHeaders(200, 2 * TRACK_SIZE);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(new byte[TRACK_SIZE]);
				out.flush();
				hold.await(10, TimeUnit.SECONDS);
				out.write(new byte[TRACK_SIZE]);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		server.start();
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		hold.countDown();
		server.stop(0);
	}
}
