// Stand-in for the AdColony SDK: only the members this game calls; no network.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdColony {
	// Test switches: noFill reports no videos; skip makes a shown video end unrewarded
	public static boolean noFill = false;
	public static boolean skip = false;

	static final List<String> sZones = new ArrayList<String>();
	static final List<AdColonyAdAvailabilityListener> sAvailability = new ArrayList<AdColonyAdAvailabilityListener>();
	static final List<AdColonyV4VCListener> sV4VC = new ArrayList<AdColonyV4VCListener>();

	// Test hook: clears the switches, zones and listeners
	public static void reset() {
		noFill = skip = false;
		sZones.clear();
		sAvailability.clear();
		sV4VC.clear();
	}

	public static void configure(Activity activity, String clientOptions, String appId, final String... zoneIds) {
		sZones.addAll(Arrays.asList(zoneIds));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (String zone : zoneIds)
					for (AdColonyAdAvailabilityListener l : new ArrayList<AdColonyAdAvailabilityListener>(sAvailability))
						l.onAdColonyAdAvailabilityChange(isAvailable(zone), zone);
			}
		});
	}

	static boolean isAvailable(String zone) {
		return !noFill && sZones.contains(zone);
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
		sAvailability.add(listener);
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
		sV4VC.add(listener);
	}

	public static void resume(Activity activity) {
	}

	public static void pause() {
	}
}
