/*
 * Static helpers for the account backend: storing the bucket ID, building hashed authentication
 * JSON, posting requests and downloading files. createAuthData reads the bucket ID that
 * setBucketId writes to the PREF_CLOUD preference file, so once an ID is stored it is included in
 * every later auth object. postJsonRequest appends a relative path to the production base URL,
 * while downloadFile takes a complete URL. Both return null on any non-200 status or caught
 * exception.
 */
package com.talrira.cloud;

import android.content.SharedPreferences;

import com.talrira.game.MainActivity;
import com.talrira.utils.Log;
import com.talrira.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

abstract class CloudManager {
	
	protected static final String TAG = "fscloud";
	protected static final String PREF_CLOUD = "cloudPrefs";
	protected static final String KEY_BUCKET_ID = "bid";
	
	protected static final String KEY_VERSION = "version";
	protected static final String KEY_KEYHASH = "keyhash";
	protected static final String KEY_TIME = "time";
	protected static final String KEY_FB_TOKEN = "fbtoken";
	protected static final String KEY_HMAC = "hmac";
	protected static final String PART_AUTH = "[auth]";
	protected static final String KEY_DATA_0 = "data_0";
	protected static final String KEY_DATA_1 = "data_1";
	protected static final String KEY_DATA_2 = "data_2";
	protected static final String KEY_DATA_3 = "data_3";

	protected static final String mBackendProduction = "https://account.backend.example:3006/";
	protected static final String mBackendStaging = "https://account-staging.backend.example:3006/";
	protected static final String mUpdatePath = "api/update";
	protected static final String mFetchPath = "api/fetch";
	
	protected static void setBucketId(String bid){
		// commit writes synchronously, so the new ID is already stored when the next
		// createAuthData reads it.
		SharedPreferences pref = MainActivity.getActivityInstance().getSharedPreferences(PREF_CLOUD, MainActivity.MODE_PRIVATE);

		SharedPreferences.Editor p = pref.edit();			
		p.putString(KEY_BUCKET_ID, bid);
		p.commit();
	}
	
	/**
	 * Generate authentication data
	 */
	protected static String createAuthData(String fbToken, String data) {

		// One timestamp feeds the time field and both hashes; for time 1000 and data "x", keyhash
		// hashes apiKey+"1000" and hmac hashes apiKey+"1000x".
		long time = Utils.getUnixTimeMillis();
		String apiKey = getApiKey();

		SharedPreferences pref = MainActivity.getActivityInstance().getSharedPreferences(PREF_CLOUD, MainActivity.MODE_PRIVATE);
		String bid = pref.getString(KEY_BUCKET_ID, null);

		JSONObject json = new JSONObject();
		try {
			json.put(KEY_KEYHASH, Utils.sha1Hash(apiKey + time));
			json.put(KEY_TIME, time);
			json.put(KEY_FB_TOKEN, fbToken);
			// The bucket ID field is left out entirely until setBucketId has stored one.
			if (bid != null)
				json.put(KEY_BUCKET_ID, bid );
			json.put(KEY_HMAC, Utils.sha1Hash(apiKey + time + data));
		} catch (JSONException e) {
			// On a JSONException, the fields put before the failure are still returned as JSON.
			e.printStackTrace();
		}
		return json.toString();
	}
	
	protected static String postJsonRequest(String urlPath, HttpEntity httpEntity) {

		try {
			HttpClient httpClient = new DefaultHttpClient();
			// urlPath is appended to the production base URL, so mUpdatePath gives that base
			// followed by "api/update".
			HttpPost httpPost = new HttpPost(mBackendProduction + urlPath);
			httpPost.setEntity(httpEntity);
			HttpResponse response = httpClient.execute(httpPost);
			Log.d(TAG, "Response status: " + response.getStatusLine().toString());

			// Any status other than 200 yields null, the same as a caught exception, so callers
			// cannot tell the two apart.
			if (response.getStatusLine().getStatusCode() == 200) {

				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String body = responseHandler.handleResponse(response);
				httpClient.getConnectionManager().shutdown();
				return body;
			}
			httpClient.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Unlike postJsonRequest, urlPath here must be a complete URL, not a path relative to the
	 * backend.
	 */
	protected static byte[] downloadFile(String urlPath) {
		
		try {
			Log.d(TAG, "Downloading file: " + urlPath);
			URL url = new URL(urlPath);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.connect();
			Log.d(TAG, "RESPONSE: " + c.getResponseCode() + " - " + c.getResponseMessage());
			
			if (c.getResponseCode() == 200) {
				InputStream input = c.getInputStream();
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				// available() is only an estimate and is used for logging; the loop below reads
				// until the end of the stream.
				Log.d(TAG, "Available bytes: " + input.available());
				byte[] buffer = new byte[2048];
				int bytesRead = 0;
				// Appends whatever each read returns, up to 2048 bytes per pass, so a 5000-byte
				// body needs at least three reads, for example 2048, 2048 and 904.
				while ((bytesRead = input.read(buffer)) != -1) {
					Log.d(TAG, "Writing bytes: " + bytesRead);
					output.write(buffer, 0, bytesRead);
				}
				
				output.flush();
				byte[] data = output.toByteArray();
				output.close();
				input.close();
				Log.d(TAG, "Response length: " + data.length);
				return data;
			}
			c.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}	
	
	/**
	 * Implemented in native code through JNI; the key it returns is prefixed to the input of both
	 * hashes in createAuthData.
	 */
	protected native static String getApiKey();
	
}
