/*
 * Runs one loopback-only HTTP server shared through the static server and executor fields, which
 * the class lock guards so that start, stop, isStarted and getBaseUrl see a consistent pair. Every
 * request goes to handle: /image and /clip return bytes or a file from LocalPages, and any other
 * path is rendered as an HTML page. Responses are written through send for in-memory bodies or
 * sendFile for streamed files with byte ranges, and the exchange is closed after each one.
 */
package com.brametix.core.web;

import com.brametix.entity.AMEntity;
import com.brametix.web.util.ParamUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program's local web server: the JDK's HTTP server on 127.0.0.1, on a port the system
 * picks, serving the pages of {@link LocalPages} (live view, timeline view, web table, cover
 * slide, sync search, actor image, VLC notice, image search) from what ParamContext holds.
 * Nothing is reachable from other machines. The server starts on first use; {@link #stop()}
 * ends it.
 */
public class WebBridge {
	private static final Logger logger = LoggerFactory.getLogger(WebBridge.class);

	/**
	 * Either group may be empty: "bytes=-500" asks for the last 500 bytes and "bytes=100-" for
	 * everything from offset 100. A header listing several ranges does not match, so the whole
	 * file is sent.
	 */
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	/**
	 * A null value means the server is not running; start and stop set and clear it together with
	 * the executor.
	 */
	private static HttpServer server;
	private static ExecutorService executor;

	private WebBridge() {
	}

	/** Starts the server unless it runs; true when it runs afterwards. */
	public static synchronized boolean start() {
		if(server != null) {
			return true;
		}
		try {
			// Port 0 lets the system pick a free port, and a backlog of 0 takes the system
			// default.
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			// The threads are daemons so that a running server never keeps the JVM alive.
			executor = Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "local-web");
				t.setDaemon(true);
				return t;
			});
			s.setExecutor(executor);
			s.createContext("/", WebBridge::handle);
			s.start();
			// The field is assigned only after a successful start, so a failed start leaves it
			// null and a later call tries again.
			server = s;
			// getBaseUrl calls start again, but the lock is reentrant and the server is already
			// set, so it simply returns true.
			logger.info("Local web server on " + getBaseUrl());
			return true;
		} catch(IOException e) {
			logger.error("Local web server did not start", e);
			return false;
		}
	}

	public static synchronized boolean isStarted() {
		return server != null;
	}

	public static synchronized void stop() {
		if(server != null) {
			// stop(0) does not wait for open exchanges, and shutdownNow interrupts handlers that
			// are still running.
			server.stop(0);
			executor.shutdownNow();
			server = null;
			executor = null;
		}
	}

	/** "http://127.0.0.1:port", starting the server when needed; "" when it can't start. */
	public static synchronized String getBaseUrl() {
		if(!start()) {
			return "";
		}
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	/** Hands an entity to a page by number (the pId of the page URL). */
	public static long setParamEntity(AMEntity entity) {
		return ParamUtils.setParamEntity(entity);
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			// The raw query is used so that parseQuery decodes each name and value separately, and
			// an encoded "&" inside a value cannot split it.
			Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
			String path = ex.getRequestURI().getPath();
			switch(path) {
			case "/image":
				sendImage(ex, LocalPages.image(q));
				break;
			case "/clip":
				sendFile(ex, LocalPages.clip(q), "video/mp4");
				break;
			default:
				String html = LocalPages.page(path, q);
				if(html == null) {
					send(ex, 404, "text/plain; charset=UTF-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch(Exception e) {
			logger.error("Local page " + ex.getRequestURI(), e);
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			// Closing in finally ends the exchange on success, on a 404 and after a 500 alike.
			ex.close();
		}
	}

	/** Query parameters, decoded; the first of repeated names wins. */
	static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
		Map<String, String> map = new LinkedHashMap<>();
		if(rawQuery == null || rawQuery.isEmpty()) {
			return map;
		}
		for(String pair : rawQuery.split("&")) {
			// For example, "a=1&a=2&&b" gives {a=1, b=""}: the empty piece is skipped and b has no
			// "=". URLDecoder also turns "+" into a space.
			if(pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			map.putIfAbsent(key, value);
		}
		return map;
	}

	private static void sendImage(HttpExchange ex, byte[] data) throws IOException {
		if(data == null || data.length == 0) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		send(ex, 200, imageType(data), data);
	}

	private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.getResponseHeaders().set("Cache-Control", "no-store");
		boolean head = "HEAD".equals(ex.getRequestMethod());
		// A length of -1 tells HttpExchange that no body follows, which covers both HEAD requests
		// and empty bodies.
		ex.sendResponseHeaders(status, head ? -1 : (body.length == 0 ? -1 : body.length));
		if(!head && body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	/** Sends a file, honouring a single "Range: bytes=a-b" (video elements seek with it). */
	private static void sendFile(HttpExchange ex, File file, String contentType) throws IOException {
		if(file == null || !file.isFile()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		long length = file.length();
		long from = 0;
		long to = length - 1;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if(range != null) {
			Matcher m = RANGE.matcher(range.trim());
			// "bytes=-" matches the pattern but names no range, so it falls through and the whole
			// file is sent with status 200.
			if(m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
				if(m.group(1).isEmpty()) {
					// A suffix range counts back from the end. For a 1000-byte file, "bytes=-300"
					// gives from=700 and to=999, and a suffix longer than the file starts at 0.
					from = Math.max(0, length - Long.parseLong(m.group(2)));
				} else {
					from = Long.parseLong(m.group(1));
					// The end is clamped to the last byte, so "bytes=900-5000" on a 1000-byte file
					// serves bytes 900 to 999.
					if(!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
				}
				// A start at or past the end, such as "bytes=1000-" on a 1000-byte file, gets 416
				// with the file's total length.
				if(from > to || from >= length) {
					ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
					send(ex, 416, "text/plain", new byte[0]);
					return;
				}
				status = 206;
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
			}
		}
		long count = to - from + 1;
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Cache-Control", "no-store");
		if("HEAD".equals(ex.getRequestMethod())) {
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, count);
		try (RandomAccessFile raf = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
			raf.seek(from);
			byte[] buf = new byte[64 * 1024];
			long left = count;
			while(left > 0) {
				// Each read is capped at what is left of the range; the cast is fine because the
				// value is at most 64 KiB.
				int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
				// If the file comes up shorter than expected, the loop stops instead of spinning.
				if(n < 0) break;
				out.write(buf, 0, n);
				left -= n;
			}
		}
	}

	/** Content type from the image's first bytes; JPEG when unknown. */
	static String imageType(byte[] d) {
		// The type is chosen from leading signature bytes, checked in order PNG, GIF, WebP and
		// BMP; anything else, including arrays too short to test, is reported as JPEG.
		if(d.length > 3 && (d[0] & 0xFF) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
		if(d.length > 2 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
		if(d.length > 11 && d[0] == 'R' && d[1] == 'I' && d[2] == 'F' && d[3] == 'F' && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P') return "image/webp";
		if(d.length > 1 && d[0] == 'B' && d[1] == 'M') return "image/bmp";
		return "image/jpeg";
	}
}
