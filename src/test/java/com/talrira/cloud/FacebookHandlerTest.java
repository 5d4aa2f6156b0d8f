/*
 * Tests FacebookHandler's login and logout against TestGraph, which supplies the user and friends,
 * and a local PictureServer that serves and counts profile picture requests. Results are read back
 * as JSON strings from SynchronizedDataContainer, and the private login() waits until the friends
 * list appears there.
 */
package com.talrira.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.TestGraph;
import com.talrira.game.GameTestRunner;
import com.talrira.game.TestSupport;
import com.talrira.standin.PictureServer;

import java.io.File;
import java.security.MessageDigest;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class FacebookHandlerTest {
	/**
	 * One server for the whole class, started before the first test and stopped after the last.
	 */
	private static final PictureServer pictures = new PictureServer();

	@BeforeClass
	public static void startServer() throws Exception {
		pictures.start();
	}

	@AfterClass
	public static void stopServer() {
		pictures.stop();
	}

	@Before
	public void setUp() {
		// Each test starts with the same two friends, signed out, with an empty picture request
		// log.
		TestGraph.reset();
		TestGraph.addFriend("200002", "Friend Two", "Two");
		TestGraph.addFriend("300003", "Friend Three", "Three");
		FacebookHandler.logout();
		pictures.clearRequests();
		TestSupport.start();
	}

	@Test
	public void loginLoadsUserAndFriendsWithTheirPictures() throws Exception {
		JSONArray friends = login();
		assertTrue(FacebookHandler.isLoggedIn());
		// The logged-in user comes first in the list, marked "me"; the two friends follow in the
		// order they were added.
		String[][] expected = { { "100001", "Test" }, { "200002", "Two" }, { "300003", "Three" } };
		assertEquals(expected.length, friends.length());
		for (int i = 0; i < expected.length; i++) {
			JSONObject f = friends.getJSONObject(i);
			assertEquals(expected[i][0], f.getString("id"));
			assertEquals(sha1(expected[i][0]), f.getString("id_sha1"));
			assertEquals(expected[i][1], f.getString("name"));
			assertEquals(i == 0, f.getBoolean("me"));
			String icon = f.getString("icon_path");
			// icon_path names a downloaded, non-empty PNG file on disk.
			assertTrue(icon, icon.endsWith(".png") && new File(icon).length() > 0);
			// Exactly one picture request per person, so no picture is fetched twice.
			assertEquals(1, pictures.find(expected[i][0] + "/picture").size());
		}
	}

	@Test
	public void logoutClosesSessionAndClearsFriendsAndCloudData() throws Exception {
		login();
		SynchronizedDataContainer.setData0("[]");
		SynchronizedDataContainer.setSyncData("{}");
		FacebookHandler.logout();
		TestSupport.idle();
		assertFalse(FacebookHandler.isLoggedIn());
		assertNull(FacebookHandler.getSessionToken());
		assertNull(SynchronizedDataContainer.getFriends());
		assertNull(SynchronizedDataContainer.getData0());
		assertNull(SynchronizedDataContainer.getSyncData());
	}

	@Test
	public void loginAgainAfterLogoutListsEachFriendOnce() throws Exception {
		login();
		FacebookHandler.logout();
		TestSupport.idle();
		// A second login after logout still gives three entries, not six; the old list is not
		// added to.
		assertEquals(3, login().length());
	}

	@Test
	public void friendsDeclinedAtLoginLoadOnceGrantedWhenAskedAgain() throws Exception {
		// The first login grants no friends permission, so the friends list stays null.
		TestGraph.declineFriendsAtLogin = true;
		FacebookHandler.login();
		TestSupport.idle();
		assertNull(SynchronizedDataContainer.getFriends());

		// Moves the main looper's clock a second ahead so delayed posts from the first login run
		// before asking again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		JSONArray friends = login();
		assertEquals(3, friends.length());
		assertTrue(friends.getJSONObject(0).getBoolean("me"));
	}

	private static JSONArray login() throws Exception {
		FacebookHandler.login();
		// Polls until the friends JSON is set; a false result fails the test.
		assertTrue(TestSupport.waitFor(() -> SynchronizedDataContainer.getFriends() != null));
		return new JSONArray(SynchronizedDataContainer.getFriends());
	}

	/**
	 * Same form as the app's hashes, 40 lower-case hex digits; SubmarineCloudManagerTest imports
	 * it.
	 */
	static String sha1(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8")))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
