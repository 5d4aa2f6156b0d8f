// Shared base of the stand-in servers: an HTTP(S) server on this machine that logs every request it gets.
package com.talrira.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public abstract class StandinServer {

	/** One request as the server received it. */
	public static class Request {
		public final String method;
		/** Path without the leading slash and without the query, e.g. "api/startup_request". */
		public final String path;
		/** Raw query text, "" when there is none. */
		public final String query;
		public final String body;
		/** The decoded fields of an x-www-form-urlencoded body, else empty. */
		public final Map<String, String> form;

		Request(String method, String path, String query, String body, Map<String, String> form) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
			this.form = form;
		}

		/** A query parameter's raw value, or null. */
		public String param(String name) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals(name))
					return pair.substring(eq + 1);
			}
			return null;
		}

		@Override
		public String toString() {
			return method + " " + path + (query.isEmpty() ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
		}
	}

	/** Every request received, oldest first; safe to read from any thread. */
	public final List<Request> requests = new CopyOnWriteArrayList<Request>();

	private final int port;
	private HttpServer server;
	private ExecutorService executor;

	protected StandinServer(int port) {
		this.port = port;
	}

	/** Makes the (not yet started) server; HttpsServer for a TLS stand-in. */
	protected HttpServer create(InetSocketAddress address) throws IOException {
		return HttpServer.create(address, 0);
	}

	/** The TLS stand-ins' key store: the system property standin.keystore, default target/standin.p12. */
	protected static final String KEY_STORE = System.getProperty("standin.keystore", "target/standin.p12");
	protected static final String KEY_STORE_PASSWORD = "standin";

	/** An HttpsServer with the key in the PKCS12 key store, for a TLS stand-in's create. */
	protected static HttpServer createTls(InetSocketAddress address, String keyStore, String password) throws IOException {
		try (InputStream in = new FileInputStream(keyStore)) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, password.toCharArray());
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, password.toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keys.getKeyManagers(), null, null);
			HttpsServer server = HttpsServer.create(address, 0);
			server.setHttpsConfigurator(new HttpsConfigurator(tls));
			return server;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot set up TLS from " + keyStore, e);
		}
	}

	/** Answers one request; the request is already in the log. */
	protected abstract void handle(HttpExchange exchange, Request request) throws IOException;

	/** Listens on 127.0.0.1 at the server's port; does nothing when already started. */
	public synchronized void start() throws IOException {
		if (server != null)
			return;
		server = create(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port));
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, getClass().getSimpleName());
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", exchange -> {
			try {
				handle(exchange, record(exchange));
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	public synchronized void stop() {
		if (server == null)
			return;
		server.stop(0);
		executor.shutdownNow();
		server = null;
	}

	public int getPort() {
		return port;
	}

	/** The logged requests whose path is the given one (a leading slash is ignored). */
	public List<Request> find(String path) {
		String p = path.startsWith("/") ? path.substring(1) : path;
		List<Request> found = new ArrayList<Request>();
		for (Request r : requests)
			if (r.path.equals(p))
				found.add(r);
		return found;
	}

	/** The newest logged request for the path, or null. */
	public Request last(String path) {
		List<Request> found = find(path);
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	/** Waits up to timeoutMs (in 10 ms steps) until the path has at least count requests. */
	public boolean await(String path, int count, long timeoutMs) throws InterruptedException {
		for (long waited = 0; find(path).size() < count; waited += 10) {
			if (waited >= timeoutMs)
				return false;
			Thread.sleep(10);
		}
		return true;
	}

	public void clearRequests() {
		requests.clear();
	}

	private Request record(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		if (path.startsWith("/"))
			path = path.substring(1);
		String query = exchange.getRequestURI().getRawQuery();
		// Without a declared charset the body is read as ISO-8859-1, what the game's Apache HttpClient
		// entities (StringEntity, UrlEncodedFormEntity) send by default.
		String charset = "ISO-8859-1";
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().contains("charset="))
			charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].replace("\"", "").trim();
		String body = new String(exchange.getRequestBody().readAllBytes(), charset);
		Map<String, String> form = Collections.emptyMap();
		if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded"))
			form = Collections.unmodifiableMap(decodeForm(body, charset));
		Request request = new Request(exchange.getRequestMethod(), path, query == null ? "" : query, body, form);
		requests.add(request);
		return request;
	}

	private static Map<String, String> decodeForm(String body, String charset) throws UnsupportedEncodingException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
		}
		return form;
	}

	protected static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			exchange.getResponseBody().write(body);
	}

	protected static void sendJson(HttpExchange exchange, String json) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	protected static void sendNotFound(HttpExchange exchange) throws IOException {
		send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	/** A small PNG of one solid colour (0xRRGGBB). */
	protected static byte[] png(int rgb, int width, int height) {
		try {
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++)
					image.setRGB(x, y, rgb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** JSON text on one line: white space outside strings dropped. */
	public static String compact(String json) {
		StringBuilder out = new StringBuilder(json.length());
		boolean inString = false;
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (inString) {
				out.append(c);
				if (c == '\\' && i + 1 < json.length())
					out.append(json.charAt(++i));
				else if (c == '"')
					inString = false;
			} else if (c == '"') {
				inString = true;
				out.append(c);
			} else if (!Character.isWhitespace(c)) {
				out.append(c);
			}
		}
		return out.toString();
	}
}
