// Stand-in for the Facebook SDK 3: the static graph a test may fill; no network.
package com.facebook;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class TestGraph {
	static GraphUser me;
	static final List<GraphUser> friends = new ArrayList<GraphUser>();
	/** Set by a test: the user declines the friends permission at login and grants it when asked again. */
	public static boolean declineFriendsAtLogin;

	static {
		reset();
	}

	public static void reset() {
		setMe("100001", "Test User", "Test");
		friends.clear();
		declineFriendsAtLogin = false;
	}

	public static void setMe(String id, String name, String firstName) {
		me = user(id, name, firstName);
	}

	public static void addFriend(String id, String name, String firstName) {
		friends.add(user(id, name, firstName));
	}

	private static GraphUser user(final String id, final String name, final String firstName) {
		return new GraphUser() {
			public String getId() { return id; }
			public String getName() { return name; }
			public String getFirstName() { return firstName; }
		};
	}
}
