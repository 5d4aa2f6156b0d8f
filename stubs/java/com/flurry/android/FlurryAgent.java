// Stand-in for the Flurry Analytics SDK: records what the game passes in, for tests to read; no network.
package com.flurry.android;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FlurryAgent {
	public static class Event {
		public final String name;
		// null when logged without parameters
		public final Map<String, String> params;

		Event(String name, Map<String, String> params) {
			this.name = name;
			this.params = params;
		}

		@Override
		public String toString() {
			return params == null ? name : name + " " + params;
		}
	}

	// Test hooks: what the game logged and set; sessions counts open sessions (start +1, end -1)
	public static final List<Event> events = new CopyOnWriteArrayList<Event>();
	public static volatile int sessions;
	public static volatile String apiKey;
	public static volatile boolean logEnabled, logEvents;
	public static volatile int logLevel;

	public static synchronized void reset() {
		events.clear();
		sessions = 0;
		apiKey = null;
		logEnabled = logEvents = false;
		logLevel = 0;
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void setLogEvents(boolean enabled) {
		logEvents = enabled;
	}

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static synchronized void onStartSession(Context context, String key) {
		apiKey = key;
		sessions++;
	}

	public static synchronized void onEndSession(Context context) {
		sessions--;
	}

	public static void logEvent(String eventId) {
		events.add(new Event(eventId, null));
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		events.add(new Event(eventId, parameters == null ? null : new HashMap<String, String>(parameters)));
	}
}
