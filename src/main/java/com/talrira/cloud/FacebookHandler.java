/*
 * Wraps the Facebook SDK session in static state shared with a single callback instance and
 * forwards activity lifecycle calls to a UiLifecycleHelper. onCreate must run first, because the
 * other lifecycle methods and login use the helper and activity it sets. When a session opens, a
 * profile request records the user's ID and adds the user to the friends list. loadFriends then
 * fetches the friends once, and a background thread saves each friend's picture into the app files
 * directory before handing the list to SynchronizedDataContainer. logout clears this state, so the
 * next login rebuilds it.
 */
package com.talrira.cloud;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.talrira.game.MainActivity;
import com.talrira.utils.Log;
import com.talrira.utils.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FacebookHandler implements Session.StatusCallback {

	private static final String TAG = "fsgame : FacebookHandler";
	
	/**
	 * Set by onCreate; every lifecycle forwarder dereferences it.
	 */
	private static UiLifecycleHelper uiHelper = null;
	private static MainActivity activity = null;	
	
	/**
	 * Set when a profile request starts and cleared in its callback, so state changes that arrive
	 * while one request is pending do not start another.
	 */
	private static boolean isFetching = false;
	private static Session session = null; 
	/**
	 * The single callback object given to the SDK; the SDK reaches the instance methods through
	 * it.
	 */
	private static FacebookHandler instance = new FacebookHandler();
	/**
	 * Set once a friends request starts and cleared by logout or by a missing permission, so the
	 * profile callback calls loadFriends again only after one of those.
	 */
	private static boolean friendsLoaded = false;
	private static String myFacebookId = null;
	/**
	 * Shared list filled by the profile and friends callbacks; the icon thread works on a copy of
	 * it.
	 */
	private static ArrayList<Friend> friends = new ArrayList<Friend>();
	
	public static void onCreate(MainActivity a, Bundle savedInstanceState) {
		activity = a;
		uiHelper = new UiLifecycleHelper(a, instance);
		uiHelper.onCreate(savedInstanceState);
	}
	
	public static void onPause() {
		uiHelper.onPause();
	}
	
	public static void onResume() {
		Session session = Session.getActiveSession();

		// Open or closed sessions are replayed through the state handler on each resume, before
		// the helper itself resumes.
		if (session != null && (session.isOpened() || session.isClosed())) {
			instance.onSessionStateChange(session, session.getState(), null);
		}
		
		uiHelper.onResume();
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		uiHelper.onActivityResult(requestCode, resultCode, data);
    }
    
	public static void onDestroy() {
		uiHelper.onDestroy();
	}
	
	public static void onSaveInstanceState(Bundle outState) {
        uiHelper.onSaveInstanceState(outState);
    }
	
	public static void login() {
		session = Session.getActiveSession();
		// An open or opening session is reused; otherwise a new one is opened with the
		// user_friends read permission and instance as its callback.
		if (session != null && (session.isOpened() || session.getState() == SessionState.OPENING))
			Log.d(TAG, "Session already open");
		else
			session = Session.openActiveSession(activity, true, Arrays.asList("user_friends"), instance);
	}
	
	public static void logout() {
		Log.d(TAG, "Logging out");
		// Clearing the ID, the list and friendsLoaded lets the next profile callback rebuild the
		// friends list from scratch.
		myFacebookId = null;
		friends.clear();
		friendsLoaded = false;
		
		session = Session.getActiveSession();
		if (session != null) 
			session.closeAndClearTokenInformation();
		
		// Passing null clears the container's copies of the user's data and friends.
		SynchronizedDataContainer.setData0(null);
		SynchronizedDataContainer.setSyncData(null);
		SynchronizedDataContainer.setFriends(null);
	}
	
	public static boolean isLoggedIn() {
		// Also refreshes the static session field with the active session.
		session = Session.getActiveSession();
		if (session != null) 
			return session.isOpened();
		return false;
	}
	
	public static String getSessionToken() {
		// Returns null whenever no session is open.
		return isLoggedIn() ? Session.getActiveSession().getAccessToken() : null;
	}
	
	
	
	/**
	 * For ID "123" and ext "png" this gives the files directory followed by "/123.png".
	 */
	private String getFriendIconPath(String id, String ext) {
		return activity.getFilesDir() + "/" + id + "." + ext; 
	}
	
	/**
	 * Reuses a cached png, then a cached jpg, for this ID, and downloads the picture only when
	 * neither file exists.
	 */
	private void loadFriendIcon(Friend f) throws IOException {
		
		String iconPathPng = getFriendIconPath(f.ID, "png");
		String iconPathJpg = getFriendIconPath(f.ID, "jpg");
		
		if (Utils.fileExists(iconPathPng)) {
			Log.d(TAG, "Friend image already exists for: " + f.name);
			f.iconPath = iconPathPng;
		}
		else if (Utils.fileExists(iconPathJpg)) {
			Log.d(TAG, "Friend image already exists for: " + f.name);
			f.iconPath = iconPathJpg;
		}
		else {
			Log.d(TAG, "Downloading image for: " + f.name);
			String url = "http://graph.facebook.com/" + f.ID + "/picture?type=small";
			Log.d(TAG, "  Image URL: " + url);
			// iconPath is cleared before the download, so a download that throws or is aborted
			// leaves the friend with an empty path.
			f.iconPath = "";
			
			// Follow redirects
			URL imgUrl = new URL(url);
			HttpURLConnection.setFollowRedirects(true);
			HttpURLConnection connection = (HttpURLConnection) imgUrl.openConnection();
			connection.setInstanceFollowRedirects(true);
			connection.setDoInput(true);
			connection.setReadTimeout(30000);         
			connection.connect();
			
			int status = connection.getResponseCode();
			// HttpURLConnection's automatic redirects do not cross protocols such as http to
			// https, so a 301, 302 or 303 Location is followed once by hand.
			if (status == HttpURLConnection.HTTP_MOVED_TEMP
						|| status == HttpURLConnection.HTTP_MOVED_PERM
						|| status == HttpURLConnection.HTTP_SEE_OTHER) {
					String newUrl = connection.getHeaderField("Location");
					if (newUrl != null) {
						imgUrl = new URL(newUrl);
						connection = (HttpURLConnection) imgUrl.openConnection();
						connection.setInstanceFollowRedirects(true);
						connection.setDoInput(true);
						connection.setReadTimeout(30000);         
						connection.connect();
						status = connection.getResponseCode();	
					}
				}	
			
			String iconPath = "";
			final String contentType = connection.getContentType();
			// The file extension follows the content type, for example "image/jpeg" saves to the
			// .jpg path; any other image type aborts without writing a file.
			if (contentType != null) {
				if (contentType.contains("jpg") || contentType.contains("jpeg"))
					iconPath = iconPathJpg;
				else if (contentType.contains("png"))
					iconPath = iconPathPng;
				else {
					Log.w(TAG, "  Unsupported content type for profile picture: " + contentType);
					connection.disconnect();
					return;
				}
			}
			
			InputStream input = connection.getInputStream();
			
			Log.d(TAG, "  Downloading to: " + iconPath);
			OutputStream output = new FileOutputStream(iconPath);
			
			Log.d(TAG, "  File size: " + input.available());
			byte[] buffer = new byte[2048];
			long bytesRead = 0;
			int n = 0;
			while ((n = input.read(buffer)) != -1) {
				bytesRead += n;
				output.write(buffer, 0, n);
			}
			
			Log.d(TAG, "  Bytes written: " + bytesRead);
				
			// The path is assigned only after all bytes have been written.
			f.iconPath = iconPath;
			output.flush();
			output.close();
			input.close();
			
		}
	}
	
	public void startLoadingFriendIcons() {
		
		// The thread uses a copy taken now, so friends added to the list later are not part of
		// this pass.
		final ArrayList<Friend> loading = new ArrayList<Friend>(friends);
		Thread t = new Thread() {
			public void run() {
				
				try {				
					
					Log.d(TAG, "Loading friend icons");		
					// Each friend's exception is caught separately, so one failed download does
					// not stop the others.
					for (Friend f : loading) { 					
						try {
							loadFriendIcon(f);	
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					Log.d(TAG, "Friend icons loaded");
					// The container receives the list only after every icon has been tried.
					SynchronizedDataContainer.setFriends(loading);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}
	
	public void loadFriends() {
		
		final Session session = Session.getActiveSession();
		// friendsLoaded is set before the asynchronous request completes, so a later profile
		// callback does not start a duplicate request.
		if (session != null && session.isOpened()) {
			
			Log.d(TAG, "Loading friends");
			friendsLoaded = true;
			RequestBatch requestBatch = new RequestBatch();
		
			if (session.getPermissions().contains("user_friends")) {
				 
				Request friendsRequest = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
		
					@Override
					public void onCompleted(List<GraphUser> users, Response response) {
		
						FacebookRequestError error = response.getError();
						if (error != null) 
							Log.e(TAG, "Error while loading friends: " + error.toString());
						else if (session == Session.getActiveSession()) {
		
							// Reached only when the session that sent the request is still the
							// active one; results from an older session are dropped.
							Log.d(TAG, "Friends loaded: " + users.size());
							for (GraphUser user : users) {
								Log.d(TAG, "  Friend name: " + user.getFirstName());
								// Each friend is stored with its Facebook ID and Utils.sha1Hash of
								// that ID; the third argument is true only for the user's own
								// entry.
								Friend f = new Friend(user.getId(), Utils.sha1Hash(user.getId()), false);
								f.name = user.getFirstName();
								friends.add(f);
							}
						}
						
						// Runs even when the request failed, so the container still receives the
						// list, possibly holding only the user's own entry.
						startLoadingFriendIcons();
					}
				}); 
		
				Bundle params = new Bundle();
				// Requests only the ID and first name, which are the only fields the callback
				// reads.
				params.putString("fields", "id, first_name");
				friendsRequest.setParameters(params);
				requestBatch.add(friendsRequest);
				requestBatch.executeAsync();
			}
			else {
				// loaded again, with the user, once the permission is granted
				Log.d(TAG, "No permission to get friends"); 
				friendsLoaded = false;
				friends.clear();
			}
		}		
	}
	
	private void onSessionStateChange(final Session session, final SessionState state, Exception exception) {
		
		try {		
			
			Log.d(TAG, "Facebook session status changed - " + session.getState() + " - Exception: " + exception);
			
			// The native hooks run on every open or closed state change, before the profile fetch
			// below.
			if (session.isOpened()) {
				onSessionOpened();
			} else if (session.isClosed()) {
				onSessionClosed();
			}	
			
			if (!session.isOpened()) {
				Log.d(TAG, "Session not open");
			}
			else if (isFetching) {
				Log.d(TAG, "Already fecthing data");
			}
			else {
				isFetching = true;
				
				// The permission is requested, but the profile request still goes out; loadFriends
				// then skips friends until the permission is present.
				if (!session.isPermissionGranted("user_friends")) {
					Log.d(TAG, "Requesting permissions");
					session.requestNewReadPermissions(new Session.NewPermissionsRequest(activity, Arrays.asList("user_friends")));	
				}
				
				Request getMe = Request.newMeRequest(session, new Request.GraphUserCallback() {			       
					@Override
					public void onCompleted(GraphUser user, Response response) {
						if (response.getError() != null) 
							Log.d(TAG, "Facebook profile request completed with error: " + response.getError());
						else
							Log.d(TAG, "Facebook profile request completed");
						
						isFetching = false;
						
						if (user != null) {

							myFacebookId = user.getId();
							Log.d(TAG, "Facebook user logged in: " + user.getName());
								
							// The user's own entry is added before any friends, and only while
							// friends are not yet loaded.
							if (!friendsLoaded) {
								
								Friend me = new Friend(myFacebookId, Utils.sha1Hash(myFacebookId), true);
								me.name = user.getFirstName();
								friends.add(me);
								
								Log.d(TAG, "My info: " + me.name + "(" + me.ID + ")");
								loadFriends();
							}
						
						}
					}

					
				});
				
				getMe.executeAsync();
			}
			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Implemented in native code through JNI and called from onSessionStateChange on each open or
	 * closed state.
	 */
	public static native void onSessionOpened();
	public static native void onSessionClosed();
	
	/**
	 * Entry point the SDK calls on every session state change; it hands straight to
	 * onSessionStateChange.
	 */
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		onSessionStateChange(session, state, exception);
	}
	
}
