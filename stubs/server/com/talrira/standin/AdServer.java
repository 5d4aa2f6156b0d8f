// Stands in for the in-house ad server at https://ads3.talrira.net:3000/ (startup request, campaigns, stats, counters, images),
// over TLS with the stand-ins' key store.
package com.talrira.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AdServer extends StandinServer {

	public static final int PORT = 3000;
	public static final String DEFAULT_FOLDER = "stubs/adserver";

	private static final byte[] IMAGE = png(0x3366cc, 64, 64);

	private volatile File folder;

	/** Answers from the files in stubs/adserver (relative to the working directory). */
	public AdServer() {
		this(new File(DEFAULT_FOLDER));
	}

	/** Answers from the files in the given folder. */
	public AdServer(File folder) {
		super(PORT);
		this.folder = folder;
	}

	@Override
	protected HttpServer create(InetSocketAddress address) throws IOException {
		return createTls(address, KEY_STORE, KEY_STORE_PASSWORD);
	}

	/** Later answers come from this folder's files. */
	public void setFolder(File folder) {
		this.folder = folder;
	}

	public File getFolder() {
		return folder;
	}

	@Override
	protected void handle(HttpExchange exchange, Request request) throws IOException {
		String path = request.path;
		if (path.equals("api/startup_request")) {
			sendFile(exchange, "startup_request.json");
		} else if (path.equals("api/campaigns")) {
			sendFile(exchange, "campaigns.json");
		} else if (path.equals("api/stats") || path.equals("api/increment_ad_requests")
				|| path.equals("api/increment_promotion_clicks")) {
			sendJson(exchange, "{\"status\":\"ok\"}");
		} else if (path.equals("api/get_advert_image") || path.equals("api/get_promotion_image")
				|| (path.startsWith("images/") && path.endsWith(".png"))) {
			send(exchange, 200, "image/png", IMAGE);
		} else {
			sendNotFound(exchange);
		}
	}

	/** The file's JSON on one line (the client reads one line); 404 when the file is missing. */
	private void sendFile(HttpExchange exchange, String name) throws IOException {
		File file = new File(folder, name);
		if (!file.isFile()) {
			sendNotFound(exchange);
			return;
		}
		sendJson(exchange, compact(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
	}
}
