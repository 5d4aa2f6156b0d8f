// Stands in for the game's backend, https://account.backend.example:3006/ (api/update and api/fetch of the cloud save).
package com.talrira.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class BackendServer extends StandinServer {

	public static final int PORT = 3006;

	/** What one user (one fbtoken) has stored. */
	public static class Bucket {
		public final String fbtoken;
		public final String bid;
		/** The posted data_0 as JSON text, or null. */
		public volatile String data0;
		/** The posted sync_data exactly as sent (Base64 of GZIP), or null. */
		public volatile String syncData;

		Bucket(String fbtoken, String bid) {
			this.fbtoken = fbtoken;
			this.bid = bid;
		}
	}

	private final String keyStore;
	private final String password;
	private final Map<String, Bucket> buckets = new LinkedHashMap<String, Bucket>();
	private int lastBid = 0;

	/** The stand-ins' key store (KEY_STORE). */
	public BackendServer() {
		this(KEY_STORE, KEY_STORE_PASSWORD);
	}

	public BackendServer(String keyStore, String password) {
		super(PORT);
		this.keyStore = keyStore;
		this.password = password;
	}

	@Override
	protected HttpServer create(InetSocketAddress address) throws IOException {
		return createTls(address, keyStore, password);
	}

	/** The user's bucket, or null when that fbtoken never reached the server. */
	public synchronized Bucket getBucket(String fbtoken) {
		return buckets.get(fbtoken);
	}

	/** The bucket with that bucket id, or null. */
	public synchronized Bucket getBucketById(String bid) {
		for (Bucket b : buckets.values())
			if (b.bid.equals(bid))
				return b;
		return null;
	}

	/** Stores data as an api/update from that user would (e.g. a friend's data_0); returns the bucket id. */
	public synchronized String store(String fbtoken, String data0Json, String syncData) {
		Bucket b = bucket(fbtoken);
		if (data0Json != null)
			b.data0 = data0Json;
		if (syncData != null)
			b.syncData = syncData;
		return b.bid;
	}

	/** Forgets every bucket and request; bucket ids start again at bid-1. */
	public synchronized void reset() {
		buckets.clear();
		lastBid = 0;
		clearRequests();
	}

	private synchronized Bucket bucket(String fbtoken) {
		Bucket b = buckets.get(fbtoken);
		if (b == null) {
			b = new Bucket(fbtoken, "bid-" + (++lastBid));
			buckets.put(fbtoken, b);
		}
		return b;
	}

	@Override
	protected void handle(HttpExchange exchange, Request request) throws IOException {
		boolean update = request.path.equals("api/update");
		if (!update && !request.path.equals("api/fetch")) {
			sendNotFound(exchange);
			return;
		}
		JSONObject auth;
		JSONObject payload;
		try {
			auth = (JSONObject) new JSONParser().parse(request.form.get("[auth]"));
			payload = (JSONObject) new JSONParser().parse(request.form.get("[submarine]"));
		} catch (ParseException | ClassCastException | NullPointerException e) {
			send(exchange, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Object token = auth.get("fbtoken");
		if (!"POST".equals(request.method) || token == null) {
			send(exchange, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
			return;
		}
		sendJson(exchange, update ? update(token.toString(), payload) : fetch(token.toString(), payload));
	}

	private synchronized String update(String fbtoken, JSONObject payload) {
		Bucket b = bucket(fbtoken);
		if (payload.containsKey("data_0"))
			b.data0 = JSONValue.toJSONString(payload.get("data_0"));
		if (payload.get("sync_data") instanceof String)
			b.syncData = (String) payload.get("sync_data");
		return "{\"submarine\":{\"bid\":" + JSONValue.toJSONString(b.bid) + "}}";
	}

	/** data_0 answers a JSON text: an array of {"bid", "id", "data_0"} for each requested friend who stored data_0. */
	private synchronized String fetch(String fbtoken, JSONObject payload) {
		Bucket b = bucket(fbtoken);
		StringBuilder friends = new StringBuilder("[");
		if (payload.get("data_0") instanceof JSONArray) {
			for (Object o : (JSONArray) payload.get("data_0")) {
				if (!(o instanceof JSONObject))
					continue;
				JSONObject friend = (JSONObject) o;
				Bucket fb = friend.get("bid") == null ? null : getBucketById(friend.get("bid").toString());
				if (fb == null || fb.data0 == null)
					continue;
				if (friends.length() > 1)
					friends.append(',');
				friends.append("{\"bid\":").append(JSONValue.toJSONString(fb.bid))
						.append(",\"id\":").append(JSONValue.toJSONString(friend.get("id")))
						.append(",\"data_0\":").append(fb.data0).append('}');
			}
		}
		friends.append(']');
		StringBuilder answer = new StringBuilder("{\"submarine\":{\"bid\":").append(JSONValue.toJSONString(b.bid))
				.append(",\"data_0\":").append(JSONValue.toJSONString(friends.toString()));
		if (b.syncData != null && Boolean.TRUE.equals(payload.get("sync_data")))
			answer.append(",\"sync_data\":").append(JSONValue.toJSONString(b.syncData));
		return answer.append("}}").toString();
	}
}
