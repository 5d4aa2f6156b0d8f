/*
 * Tests GoogleCloudManager's sign-in, sign-out and achievement calls, with the Achievements class
 * holding unlocked ids and steps in static state. Loaded achievements show up as a JSON array in
 * SynchronizedDataContainer, and a null value there means nothing has been loaded yet. setUp signs
 * out, clears achievements and starts the activity, so tests can wait for the list to go from null
 * to set.
 */
package com.talrira.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.talrira.game.GameTestRunner;
import com.talrira.game.MainActivity;
import com.talrira.game.TestSupport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

@RunWith(GameTestRunner.class)
public class GoogleCloudManagerTest {
	private MainActivity activity;

	@Before
	public void setUp() {
		// the helper and the stand-in's achievements are static: start each test signed out with none
		GoogleCloudManager.signOutGoogle();
		Achievements.clearAll();
		// An empty list is stored here; the tests below still wait for a non-null value after
		// sign-in, which stays empty or null until the load puts the result in.
		SynchronizedDataContainer.setAchievements(new ArrayList<AchievementData>());
		activity = TestSupport.start();
	}

	@Test
	public void signInLoadsAchievements() throws Exception {
		// what the player earned on an earlier device
		Games.Achievements.unlockImmediate(null, "a0");
		// Sign-in is only tried when Play services count as installed.
		assertTrue(GoogleCloudManager.isGooglePlayServicesInstalled());

		GoogleCloudManager.signInGoogle();

		assertTrue(TestSupport.waitFor(() -> SynchronizedDataContainer.getAchievements() != null));
		assertTrue(GoogleCloudManager.isGoogleSignedIn());
		// Once loading is done the manager is signed in and no longer in the middle of signing in.
		assertFalse(GoogleCloudManager.isGoogleSigningIn());
		JSONObject a0 = new JSONArray(SynchronizedDataContainer.getAchievements()).getJSONObject(0);
		assertEquals("a0", a0.getString("id"));
		assertTrue(a0.getBoolean("unlocked"));
		// An unlocked achievement with no steps reports steps 0.
		assertEquals(0, a0.getInt("steps"));
	}

	@Test
	public void unlockAndStepsShowInNextLoad() throws Exception {
		signIn();
		GoogleCloudManager.unlockAchievement("a1");
		// Three steps are set on a2 without unlocking it.
		GoogleCloudManager.setAchievementSteps("a2", 3);

		// A second sign-in reloads the list, picking up the two changes above.
		GoogleCloudManager.signInGoogle();
		assertTrue(TestSupport.waitFor(() -> SynchronizedDataContainer.getAchievements() != null));

		JSONArray loaded = new JSONArray(SynchronizedDataContainer.getAchievements());
		// Only a1 and a2 come back, in the order they were made.
		assertEquals(2, loaded.length());
		assertEquals("a1", loaded.getJSONObject(0).getString("id"));
		assertTrue(loaded.getJSONObject(0).getBoolean("unlocked"));
		assertEquals("a2", loaded.getJSONObject(1).getString("id"));
		assertFalse(loaded.getJSONObject(1).getBoolean("unlocked"));
		assertEquals(3, loaded.getJSONObject(1).getInt("steps"));
	}

	@Test
	public void signOutSignsOutAndLaterUpdatesAreDropped() throws Exception {
		signIn();
		// Sign-out takes effect at once, with no wait.
		GoogleCloudManager.signOutGoogle();
		assertFalse(GoogleCloudManager.isGoogleSignedIn());

		// Sent while signed out, so both updates are dropped rather than kept for later.
		GoogleCloudManager.unlockAchievement("a1");
		GoogleCloudManager.setAchievementSteps("a2", 3);
		// Unlocked straight through the Games API, so a0 is the only one present at the next load.
		Games.Achievements.unlockImmediate(null, "a0");
		GoogleCloudManager.signInGoogle();
		assertTrue(TestSupport.waitFor(() -> SynchronizedDataContainer.getAchievements() != null));

		JSONArray loaded = new JSONArray(SynchronizedDataContainer.getAchievements());
		assertEquals(1, loaded.length());
		assertEquals("a0", loaded.getJSONObject(0).getString("id"));
	}

	@Test
	public void showAchievementsStartsTheScreenForResult() {
		signIn();

		GoogleCloudManager.showAchievements();
		TestSupport.idle();

		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Achievements.ACTION_SHOW_ACHIEVEMENTS, started.intent.getAction());
		// The achievements screen is started with request code 0, which onActivityResult passes on
		// to the manager.
		assertEquals(0, started.requestCode);
		// Only one screen is started.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	private void signIn() {
		GoogleCloudManager.signInGoogle();
		// Waits until signed in, then runs the main looper so posted sign-in work has finished.
		assertTrue(TestSupport.waitFor(GoogleCloudManager::isGoogleSignedIn));
		TestSupport.idle();
	}
}
