package com.talrira.fsadsdk.advertising.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.talrira.fsadsdk.advertising.BannerSize;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdUtils {
	public static boolean logEnabled = false;
	
	/**
	 * Returns the entry with the largest key, as a width in pixels, that is at most the screen
	 * width: the keys are put, and so iterated, from the largest down.
	 */
	public static BannerSize getBannerSize(Activity activity, int adWidth) {
		Map<String, BannerSize> adSizes = new LinkedHashMap<String, BannerSize>();
		
		adSizes.put("10000", new BannerSize(768,90,11));
		adSizes.put("1000", new BannerSize(728,90,11));
		adSizes.put("680", new BannerSize(480,60,15));
		adSizes.put("480", new BannerSize(320,50,15));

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
