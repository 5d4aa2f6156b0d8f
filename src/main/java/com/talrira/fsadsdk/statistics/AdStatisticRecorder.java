/*
 * Counts ad impressions and clicks per network name in memory and mirrors each set as a JSON
 * string in the AD_STATS preferences. sendStatistics posts everything as one JSON body to the
 * stats endpoint. init must run first, because it sets the context, endpoint, package name and
 * country/locale fields that the other methods read. One shared instance holds the counters and
 * the timestamp, while the configuration fields are static.
 */
package com.talrira.fsadsdk.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AdStatisticRecorder {
	private static final String AD_STATS = "AD_STATS";
	private static final String CLICKS = "clicks";
	private static final String IMPRESSIONS = "impressions";
	private static String packageName = "";
	private static String baseUrl = null;
	/**
	 * Maps network name to count. clearCounters replaces these objects rather than emptying them,
	 * and sendStatistics relies on that.
	 */
	private JSONObject impressionCounters = new JSONObject();
	private JSONObject clickCounters = new JSONObject();
	/**
	 * Seconds since the epoch of the last recorded click or impression. A value of 0 means nothing
	 * has been recorded since the last clear.
	 */
	private long timestamp = 0;
	protected static Context applicationContext;
	private static final AdStatisticRecorder recorderInstance = new AdStatisticRecorder();
	
	private static String networkCountry = null;
	private static String simCountry = null;
	private static String locale = null;
	private static String platform = null;
	
	public static void init(AdManager adManager, String appPackageName) {
		applicationContext = adManager.getActivity();
		// The path is appended with no separator, so the base address needs a trailing slash for
		// the path to read ".../api/stats".
		baseUrl = adManager.getBaseAddress() + "api/stats";
		packageName = appPackageName;
		networkCountry = adManager.getNetworkMcc();
		simCountry = adManager.getSimMcc();
		locale = adManager.Locale();
		platform = adManager.getPlatformName();
		
		AdUtils.log("Started AdStatisticsRecorder with locales; network: "+networkCountry+" sim: "+simCountry+" locale: "+locale);
	}
	
	/**
	 * Posts the JSON string given as the first argument off the main thread. The response is not
	 * read and any failure is only logged. The finally block shuts the connection manager down
	 * after every attempt.
	 */
	private class AdStatisticSender extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... stats) {
			AdUtils.log("Sending Ad Statistics to " + baseUrl);
			AdUtils.log("Recorded stats: " + stats[0]);
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(baseUrl);
			try {
				httppost.setHeader("Content-Type","application/json");
				StringEntity se = new StringEntity(stats[0]);
				se.setContentType("application/json");
				httppost.setEntity(se);
				httpclient.execute(httppost);
				
				
				
			} catch (Exception e) {
				AdUtils.log("Could not send ad statistic to ther server: "
						+ e.getMessage());
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}
		
	}
	
	
	public static AdStatisticRecorder instance() {
		return recorderInstance;
	}
	
	/**
	 * Resets the in-memory counters and the timestamp, then wipes every key in AD_STATS. It
	 * returns commit's result, or false if the context is unset or the commit throws.
	 */
	public boolean clearCounters() {
		boolean cleared = false;
		AdUtils.log("Clearing ad statistic counters");
		impressionCounters = new JSONObject();
		clickCounters = new JSONObject();
		timestamp = 0;
		try {
			cleared = applicationContext.getSharedPreferences(AD_STATS, Context.MODE_PRIVATE).edit().clear().commit();
		} catch (Exception e) {
			AdUtils.log("Could not clear ad statistic settings: "+e.getMessage());
		}
		return cleared;
	}
	
	public void recordClick(String networkName) {
		try {
			SharedPreferences settings = applicationContext.getSharedPreferences(AD_STATS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// A network seen for the first time starts at 1, and otherwise its count is raised by
			// one, so 3 becomes 4. The whole click map is then rewritten under one preference key.
			int count = 1;
			if (clickCounters.has(networkName))
				count = clickCounters.getInt(networkName)+1;
			clickCounters.put(networkName, count);
			editor.putString(CLICKS, clickCounters.toString());
			editor.commit();
			
			// Integer division drops the milliseconds, so 12345678 ms becomes 12345 s.
			timestamp = System.currentTimeMillis()/1000;
			
			AdUtils.log("Recording click for network: "+networkName+" with count: "+count);
		} catch(Exception e) {
			AdUtils.log("Could not record click for network: "+networkName+", error: "+e.getMessage());
		}
	}

	public void recordImpression(String networkName) {
		try {
			SharedPreferences settings = applicationContext.getSharedPreferences(AD_STATS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Counts the same way as recordClick, but uses a separate map and preference key.
			int count = 1;
			if (impressionCounters.has(networkName))
				count = impressionCounters.getInt(networkName)+1;
			impressionCounters.put(networkName, count);
			editor.putString(IMPRESSIONS, impressionCounters.toString());
			editor.commit();
			
			timestamp = System.currentTimeMillis()/1000;
			
			AdUtils.log("Recording impression for network: "+networkName+" with count: "+count);
		} catch(Exception e) {
			AdUtils.log("Could not record impression for network: "+networkName+", error: "+e.getMessage());
		}
	}
	
	/**
	 * Nests the payload under the package name as {package: {platform, timestamp, optional
	 * country/locale fields, impressions, clicks}}.
	 */
	public void sendStatistics() {
		JSONObject json = new JSONObject();
		
		JSONObject packageJson = new JSONObject();
		try {
			packageJson.put("platform", platform);
			
			packageJson.put("timestamp", timestamp);
			
			// Absent country and locale values are left out instead of being sent as null.
			if (networkCountry != null)
				packageJson.put("networkCountry", networkCountry);
			
			if (simCountry != null)
				packageJson.put("simCountry", simCountry);
			
			if (locale != null)
				packageJson.put("locale", locale);

			packageJson.put("impressions", impressionCounters);
			packageJson.put("clicks", clickCounters);
			json.put(packageName, packageJson);
		} catch (JSONException e) {
			AdUtils.log("Could not send statistics: " + e.getMessage());
		}

		try {
			// Clearing before the send does not empty the payload. clearCounters assigns new
			// JSONObjects, so json still holds the old maps. The counters and preferences are
			// reset whether or not the later POST succeeds.
			clearCounters();
		
			AdUtils.log("Sending statistics string to server: "+json.toString());
			AdStatisticSender sender = new AdStatisticSender();
			// The payload is turned into a string on the calling thread, and only the network send
			// runs asynchronously.
			sender.execute(json.toString());
		} catch (Exception e) {
			
		}
	}
}
