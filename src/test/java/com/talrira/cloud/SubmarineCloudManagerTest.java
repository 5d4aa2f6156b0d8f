/*
 * Tests SubmarineCloudManager's update and fetch requests against a local BackendServer over TLS,
 * with a Facebook session from FacebookHandler supplying the token. Each request runs on a thread
 * the manager starts, so tests call join() before checking the server's recorded requests, the bid
 * in the "cloudPrefs" preferences and what SynchronizedDataContainer received. The backend is
 * reset and the user logged out before each test.
 */
package com.talrira.cloud;

import static com.talrira.cloud.FacebookHandlerTest.sha1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.talrira.game.GameTestRunner;
import com.talrira.game.MainActivity;
import com.talrira.game.TestSupport;
import com.talrira.standin.BackendServer;
import com.talrira.standin.StandinServer.Request;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

// Conscrypt as the first provider breaks the JDK's own TLS, which both the app's HttpClient and the backend use
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(GameTestRunner.class)
public class SubmarineCloudManagerTest {
	/**
	 * The save the update sends and the fetch must restore exactly.
	 */
	private static final String SYNC = "{\"coins\":120,\"levels\":[1,2,3]}";
	/**
	 * Shared by the class, started once and cleared in setUp so each test sees only its own
	 * requests and buckets.
	 */
	private static final BackendServer backend = new BackendServer();
	private SharedPreferences prefs;

	@BeforeClass
	public static void startServer() throws Exception {
		backend.start();
	}

	@AfterClass
	public static void stopServer() {
		backend.stop();
	}

	@Before
	public void setUp() {
		backend.reset();
		FacebookHandler.logout();
		TestSupport.start();
		// The manager keeps the player's bid in these preferences under the key "bid".
		prefs = MainActivity.getActivityInstance().getSharedPreferences("cloudPrefs", MainActivity.MODE_PRIVATE);
	}

	@Test
	public void updateThenFetchRestoresTheSaveAndTheFriendsData() throws Exception {
		String token = login();
		// A friend's bucket holding data_0 {"level":7}; store returns its bid for the fetch's
		// friends list.
		String friendBid = backend.store("friend-token", "{\"level\":7}", null);
		// A bid the server doesn't know; the update replaces it with the bid of the bucket for
		// this token.
		prefs.edit().putString("bid", "bid-old").commit();
		SubmarineCloudManager.startUpdateRequest(SYNC, "{\"level\":3}");
		join();
		String bid = backend.getBucket(token).bid;
		assertEquals(bid, prefs.getString("bid", null));

		SubmarineCloudManager.startFetchRequest(friends(friendBid));
		join();
		// The fetch keeps that bid, restores the save and puts the friend's data_0 into
		// getData0().
		assertEquals(bid, prefs.getString("bid", null));
		assertEquals(SYNC, SynchronizedDataContainer.getSyncData());
		JSONObject friend = new JSONArray(SynchronizedDataContainer.getData0()).getJSONObject(0);
		assertEquals(7, friend.getJSONObject("data_0").getInt("level"));
	}

	@Test
	public void withoutFacebookSessionNothingIsSent() throws Exception {
		SubmarineCloudManager.startUpdateRequest(SYNC, "{\"level\":3}");
		SubmarineCloudManager.startFetchRequest(friends("bid-1"));
		join();
		// With no Facebook session, neither call reaches the server.
		assertTrue(backend.requests.isEmpty());
	}

	@Test
	public void backendReceivesSignedAuthAndSubmarineParts() throws Exception {
		String token = login();
		prefs.edit().putString("bid", "bid-9").commit();
		SubmarineCloudManager.startUpdateRequest(SYNC, "{\"level\":3}");
		join();
		Request update = backend.last("api/update");
		// The update sends two form fields, [auth] and [submarine].
		JSONObject auth = new JSONObject(update.form.get("[auth]"));
		String payload = update.form.get("[submarine]");
		// The key comes from the GAME_API_KEY environment variable.
		String key = System.getenv("GAME_API_KEY");
		long time = auth.getLong("time");
		assertEquals(token, auth.getString("fbtoken"));
		assertEquals("bid-9", auth.getString("bid"));
		// keyhash is the SHA-1 of key and time joined; with key "k" and time 1000 it is
		// sha1("k1000").
		assertEquals(sha1(key + time), auth.getString("keyhash"));
		// hmac adds the exact [submarine] text, so any change to that payload changes the hash.
		assertEquals(sha1(key + time + payload), auth.getString("hmac"));
		JSONObject submarine = new JSONObject(payload);
		assertEquals(1, submarine.getInt("version"));
		assertEquals(3, submarine.getJSONObject("data_0").getInt("level"));
		// sync_data is the save compressed with GZIP and then base64 encoded; the MIME decoder
		// also accepts line breaks in the text.
		byte[] gzip = Base64.getMimeDecoder().decode(submarine.getString("sync_data"));
		assertEquals(SYNC, new String(new GZIPInputStream(new ByteArrayInputStream(gzip)).readAllBytes(), "UTF-8"));

		SubmarineCloudManager.startFetchRequest(friends("bid-2"));
		join();
		submarine = new JSONObject(backend.last("api/fetch").form.get("[submarine]"));
		assertEquals(1, submarine.getInt("version"));
		// A fetch sends true for sync_data to ask for the player's own save.
		assertTrue(submarine.getBoolean("sync_data"));
		// Friends are sent as bid plus hashed id only; names, raw ids and "me" stay on the device.
		assertEquals("[{\"bid\":\"bid-2\",\"id\":\"" + sha1("200002") + "\"}]", submarine.getJSONArray("data_0").toString());
	}

	@Test
	public void badSyncDataBlobKeepsBidAndFriendsData() throws Exception {
		String token = login();
		// Stores a sync_data blob for the player's bucket that the fetch cannot restore.
		backend.store(token, null, "bm90IGd6aXA=");
		String friendBid = backend.store("friend-token", "{\"level\":7}", null);
		SubmarineCloudManager.startFetchRequest(friends(friendBid));
		join();
		assertEquals(backend.getBucket(token).bid, prefs.getString("bid", null));
		assertTrue(SynchronizedDataContainer.getData0().contains("\"level\":7"));
		// The save stays null, while the bid and the friends' data are still applied.
		assertNull(SynchronizedDataContainer.getSyncData());
	}

	private static String login() {
		FacebookHandler.login();
		assertTrue(TestSupport.waitFor(FacebookHandler::isLoggedIn));
		return FacebookHandler.getSessionToken();
	}

	private static String friends(String bid) throws Exception {
		// One friend in the shape FacebookHandler produces, with the bid the fetch should ask for.
		return "[{\"id\":\"200002\",\"id_sha1\":\"" + sha1("200002") + "\",\"bid\":\"" + bid + "\",\"name\":\"Two\",\"me\":false}]";
	}

	/** Waits for the request threads SubmarineCloudManager started. */
	private static void join() throws InterruptedException {
		// Picks threads whose classes are nested in SubmarineCloudManager and waits up to ten
		// seconds for each of them.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getEnclosingClass() == SubmarineCloudManager.class)
				t.join(10000);
	}
}
