// Stand-in for Google Analytics (Play services): only the members this game calls; no network.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	public final String trackingId;
	/** Values given by set/setPage ("&dp" for the page). */
	public final Map<String, String> fields = new HashMap<String, String>();
	/** Every hit sent, as built by HitBuilders. */
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void setPage(String page) {
		set("&dp", page);
	}

	/**
	 * Keeps the hit alone without merging in the set fields, unlike Google Analytics.
	 */
	public void send(Map<String, String> hit) {
		hits.add(new HashMap<String, String>(hit));
	}
}
