/*
 * Exchanges game data with a backend through form-encoded HTTP POSTs authenticated from the
 * Facebook session token. Each start method runs its request on a new thread and only logs when no
 * token is available. Updates send shared data as embedded JSON and sync data as gzip-compressed
 * Base64 text. Fetches send each friend's bucket id and id hash and ask for sync data back.
 * Replies are read from the object under the submarine key: the bucket id is saved, and fetched
 * shared and sync data go into SynchronizedDataContainer.
 */
package com.talrira.cloud;

import android.util.Base64;

import com.talrira.utils.Log;
import com.talrira.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmarineCloudManager extends CloudManager {
	/**
	 * Key under which a server reply carries this game's object; both reply parsers read only that
	 * object.
	 */
	private static final String		APPID									= "submarine";
	/**
	 * Form field name for the JSON payload, sent beside the auth field.
	 */
	private static final String		PART_SUBMARINE							= "[submarine]";
	private static final int		PROTOCOL_VERSION						= 1;
	private static final String KEY_SYNC_DATA = "sync_data";
	private static final String KEY_ID = "id";
	
	public static void startUpdateRequest(final String syncData, final String sharedData) {
		// Each call starts its own thread and returns at once; postUpdateRequest catches its own
		// exceptions.
		Thread t = new Thread() {
			@Override
			public void run() {
				Log.d(TAG, "Starting update request");
				Log.d(TAG, "-- Shared data: " + sharedData);
				Log.d(TAG, "-- Sync data: " + syncData);
				
				String fbSession = FacebookHandler.getSessionToken();
				if (fbSession != null) {
					postUpdateRequest(fbSession, syncData, sharedData);
				}
				else {
					Log.d(TAG, "Unable to send update request, FB session token is null");
				}
			}
		};

		t.start();
	}
	
	public static void startFetchRequest(final String friendsJson) {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					Log.d(TAG, "Starting fetch request: " + friendsJson);
					
					String fbSession = FacebookHandler.getSessionToken();
					if (fbSession != null) {
						postFetchRequest(fbSession, friendsJson);
					}
					else {
						Log.d(TAG, "Unable to send update request, FB session token is null");
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		t.start();
	}
	
	private static void postUpdateRequest(String fbToken, String syncDataJson, String sharedDataJson) {
		try {
			Log.d(TAG, "Posting update to FingerBackend");

			// Generoidaan str json objekti
			String payload = createUpdatePayload(syncDataJson, sharedDataJson);		
			
			// Generoidaan POST parametrit
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair> (2);
			// The auth field is built from the token and the finished payload string, and that
			// same string is then sent unchanged as the second field.
			nameValuePairs.add(new BasicNameValuePair(PART_AUTH, createAuthData(fbToken, payload)));
			nameValuePairs.add(new BasicNameValuePair(PART_SUBMARINE, payload));

			// Posting
			final HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs);
			// A null response skips parsing; only the bucket id is taken from an update reply.
			final String response = postJsonRequest(mUpdatePath, entity);
			Log.d(TAG, "UPDATE RESPONSE: " + response);
			
			// Analysoidaan saatu response
			if (response != null) {
				// Replies without the submarine key are ignored; a malformed reply throws into the
				// catch below after the post has already been made.
				final JSONObject resultJson = new JSONObject(response);				
				if (resultJson.has(APPID)) {
					JSONObject submarine = resultJson.getJSONObject(APPID);
					if (submarine.has(KEY_BUCKET_ID)) {
						setBucketId(submarine.getString(KEY_BUCKET_ID));
					}
				}				
			}
			
			Log.d(TAG, "Update post done!");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void postFetchRequest(String fbToken, String friendsJson) {
		try {
			Log.d(TAG, "Fetching data from FingerBackend");
			
			// Generoidaan str json objekti. Pyydetään myös synkdata.
			String payload = createFetchPayload(friendsJson, true);

			// Luodaan POST parametrit
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair> (2);
			nameValuePairs.add(new BasicNameValuePair(PART_AUTH, createAuthData(fbToken, payload)));
			nameValuePairs.add(new BasicNameValuePair(PART_SUBMARINE, payload));
			
			// Posting
			final HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs);
			final String response = postJsonRequest(mFetchPath, entity);
			Log.d(TAG, "FETCH RESPONSE: " + response);
			
			// Analysoidaan saatu response
			if (response != null) {
				final JSONObject resultJson = new JSONObject(response);				
				if (resultJson.has(APPID)) {
					JSONObject submarine = resultJson.getJSONObject(APPID);
					// Bucket id and shared data are stored before sync data is decoded, so they
					// are kept even if decoding fails.
					if (submarine.has(KEY_BUCKET_ID)) {
						setBucketId(submarine.getString(KEY_BUCKET_ID));
					}
					if (submarine.has(KEY_DATA_0)) {
						SynchronizedDataContainer.setData0(submarine.getString(KEY_DATA_0));
					}
					if (submarine.has(KEY_SYNC_DATA)) {
						// Has its own try block, so a bad Base64 or gzip sync blob is logged and
						// dropped without losing the values stored above or the previous sync
						// data.
						try {
							String dataBase64 = submarine.getString(KEY_SYNC_DATA);
							// Reverses the update encoding: Base64 text to gzip bytes, then
							// decompressed to the JSON string.
							byte[] dataGzip = Base64.decode(dataBase64, Base64.DEFAULT);
							String dataJson = Utils.decompress(dataGzip);
						
							Log.d(TAG, "Downloaded sync data in Base64: " + dataBase64.length());
							Log.d(TAG, "Downloaded sync data in GZIP: " + dataGzip.length);
							Log.d(TAG, "Downloaded sync data in JSON: " + dataJson.length());

							SynchronizedDataContainer.setSyncData(dataJson);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			Log.d(TAG, "Fetch data done!");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * If sharedDataJson fails to parse, the catch leaves only the version field, and that object
	 * is still returned and sent.
	 */
	private static String createUpdatePayload(String syncDataJson, String sharedDataJson) {
		JSONObject payloadObj = new JSONObject();
		try {
			// Luodaan str json objekti, lisätään siihen kamaa
			payloadObj.put(KEY_VERSION, PROTOCOL_VERSION);
			
			// Shared data
			JSONObject jsonData0 = new JSONObject(sharedDataJson);
			payloadObj.put(KEY_DATA_0, jsonData0);
			
			// Priiviä sisältä, kompressoidaan
			if (syncDataJson != null) {				
				// Null sync data leaves the field out entirely, so an update can carry shared data
				// alone.
				byte[] gzipData = Utils.compress(syncDataJson);
				// Base64.DEFAULT inserts line breaks, which the form encoding carries through; the
				// fetch path decodes with the same flag.
				String base64Data = Base64.encodeToString(gzipData, Base64.DEFAULT);
		
				payloadObj.put(KEY_SYNC_DATA, base64Data);
				Log.d(TAG, "Sync data in JSON: " + syncDataJson.length());
				Log.d(TAG, "Sync data in GZIP: " + gzipData.length);
				Log.d(TAG, "Sync data in Base64: " + base64Data.length()); 
			}
			
			// Debugiä hiukan, printataan stringi
			Log.d(TAG, "UPDATE REQUEST: [submarine]: " + payloadObj.toString(4));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return payloadObj.toString();
	}
	
	/**
	 * Only postFetchRequest calls this, and always with requestSyncData true.
	 */
	private static String createFetchPayload(String friendsJson, boolean requestSyncData) {
		// Luodaan json pyynnölle
		JSONObject payloadObj = new JSONObject();

		try {
			// Luodaan str json objekti, lisätään siihen kamaa
			payloadObj.put(KEY_VERSION, PROTOCOL_VERSION);
			
			// Kavereista lähetetään vain bucket id ja id:n SHA1
			JSONArray jsonFriendsData = new JSONArray();		
			JSONArray jsonFriends = new JSONArray(friendsJson);			
			// Each friend is reduced to its bid and id hash, and other keys such as name are
			// dropped. For example, {"bid":"b7","id_sha1":"9f","name":"A"} becomes "b7" under
			// KEY_BUCKET_ID and "9f" under id. A friend with neither key still adds an empty
			// object, so the array length matches the input.
			for (int i = 0; i < jsonFriends.length(); i++) {				
				JSONObject friend = new JSONObject();
				// A non-object element throws ClassCastException, which the JSONException catch
				// below does not handle. It reaches postFetchRequest's catch, and nothing is
				// posted.
				JSONObject data = (JSONObject) jsonFriends.get(i);
				
				if (data.has(SynchronizedDataContainer.FRIEND_BID)) {
					friend.put(KEY_BUCKET_ID, data.get(SynchronizedDataContainer.FRIEND_BID));
				}
				
				if (data.has(SynchronizedDataContainer.FRIEND_ID_SHA1)) {
					friend.put(KEY_ID, data.get(SynchronizedDataContainer.FRIEND_ID_SHA1));
				}
				
				jsonFriendsData.put(friend);
			}

			// Luodaan json kokonaisuudesta fetch pyyntö
			payloadObj.put(KEY_DATA_0, jsonFriendsData);
			
			if (requestSyncData == true) {
				payloadObj.put(KEY_SYNC_DATA, true);
			}
			
			// Debugiä hiukan, printataan stringi
			Log.d(TAG, "FETCH REQUEST: [submarine]: " + payloadObj.toString(4));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		return payloadObj.toString();
	}
}
