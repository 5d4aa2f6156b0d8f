// Stand-in for the Facebook SDK 3: opens at once; no network.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	private static Session active;

	private final StatusCallback callback;
	private final List<String> permissions;
	private SessionState state = SessionState.OPENED;
	private String token = UUID.randomUUID().toString();

	private Session(List<String> permissions, StatusCallback callback) {
		this.permissions = new ArrayList<String>(permissions);
		this.callback = callback;
	}

	public static Session getActiveSession() {
		return active;
	}

	/**
	 * The real SDK goes through a login flow. This stub opens at once as OPENED, with a random
	 * token and every permission asked for, except user_friends when declineFriendsAtLogin is set.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
		active = new Session(permissions, callback);
		if (TestGraph.declineFriendsAtLogin)
			active.permissions.remove("user_friends");
		active.post();
		return active;
	}

	private void post() {
		final SessionState s = state;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (callback != null)
					callback.call(Session.this, s, null);
			}
		});
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public String getAccessToken() {
		return token;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public boolean isPermissionGranted(String permission) {
		return permissions.contains(permission);
	}

	/** The user grants them in the dialog a second later. */
	public void requestNewReadPermissions(final NewPermissionsRequest request) {
		// Every requested permission is granted after a fixed second, with no dialog for the user
		// to refuse.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				for (String p : request.permissions)
					if (!permissions.contains(p))
						permissions.add(p);
				post();
			}
		}, 1000);
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		token = null;
		permissions.clear();
		post();
	}
}
