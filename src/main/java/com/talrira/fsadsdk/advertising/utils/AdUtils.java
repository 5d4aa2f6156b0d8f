package com.talrira.fsadsdk.advertising.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.talrira.fsadsdk.advertising.BannerSize;

import java.util.HashMap;
import java.util.Map;

public class AdUtils {
	public static boolean logEnabled = false;
	
	/**
	 * Returns the first entry, in HashMap iteration order, whose key as a width in pixels is at
	 * most the screen width; that order is not fixed, so a wide screen can match any smaller
	 * threshold.
	 */
	public static BannerSize getBannerSize(Activity activity, int adWidth) {
		Map<String, BannerSize> adSizes = new HashMap<String, BannerSize>();
		
		adSizes.put("480", new BannerSize(320,50,15));
		adSizes.put("680", new BannerSize(480,60,15));
		adSizes.put("1000", new BannerSize(728,90,11));
		adSizes.put("10000", new BannerSize(768,90,11));

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		
		for (String key : adSizes.keySet()) {
			log("is " + metrics.widthPixels + " < " + Integer.parseInt(key));
			if (metrics.widthPixels >= Integer.parseInt(key)) {
				log("Returning: " + String.valueOf(adSizes.get(key)));
				return adSizes.get(key);
			}
		}	
		// Reached only when the screen is narrower than 480 pixels, which falls back to the
		// smallest banner.
		log("Returning thid: " + String.valueOf(adSizes.get("480")));

		return adSizes.get("480");
	}
	
	/**
	 * A null message is dropped; otherwise it is logged at debug level only while logEnabled is
	 * set.
	 */
	public static void log(String message) {
		if (message == null) return;
		
		if (logEnabled) {
			Log.d("fsad-sdk", message);
		}
	}
}
