/*
 * Tests the AdManager's startup behaviour after MainActivity has started it: the startup request
 * and the settings it leaves behind, cross-promotion dialogs, install rewards, rating prompts, ad
 * statistics and the advertising id. A local AdServer answers api/startup_request from
 * startup_request.json in its current folder and records every request, so tests can read, find or
 * await them. answer() points it at a temporary folder with a given reply, and setUp puts back the
 * default folder. Settings stored by one start stay in ApplicationSettings, so a second start in
 * the same test sees what the first one stored.
 */
package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.talrira.billing.util.IabHelper;
import com.talrira.fsadsdk.advertising.providers.AdProvider;
import com.talrira.fsadsdk.advertising.providers.AdProviderInMobi;
import com.talrira.game.GameTestRunner;
import com.talrira.game.MainActivity;
import com.talrira.game.TestSupport;
import com.talrira.ihatefish.R;
import com.talrira.standin.AdServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The AdManager's startup jobs against the ad server's stand-in, as MainActivity joins them.
 */
@RunWith(GameTestRunner.class)
public class AdManagerStartupTest {
	/**
	 * The package sent at startup and used in the store link the rating dialog opens.
	 */
	private static final String PACKAGE = "com.talrira.ihatefish";
	/**
	 * One server for the class, started before the first test and stopped after the last.
	 */
	private static AdServer server;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		server = new AdServer();
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void resetServer() {
		// Putting back the default folder undoes any answer() from an earlier test, and clearing
		// the log keeps last, find and await to this test's requests.
		server.setFolder(new File(AdServer.DEFAULT_FOLDER));
		server.clearRequests();
	}

	@Test
	public void startupSendsTheDeviceAndKeepsProvidersAndSettingsForTheNextStart() throws Exception {
		// the ad server's stand-in speaks TLS alone, so the startup request reaches it over https
		startAndAnswer();
		// The device details sit under "data" in the request body.
		JSONObject data = new JSONObject(server.last("api/startup_request").body).getJSONObject("data");
		assertEquals(PACKAGE, data.getString("package_name"));
		assertEquals("US", data.getString("locale"));
		assertEquals("1", data.getString("version"));
		assertEquals("android", data.getString("platform"));
		// Start counts are only checked to be non-negative, since earlier starts in the run change
		// them.
		assertTrue(data.getInt("startCount") >= 0 && data.getInt("currentversionstartcount") >= 0);
		for (String capability : new String[] { "cpu", "drdver", "res", "device", "device_type" })
			assertNotEquals("", data.getString(capability));
		// The default answer set iap_coins0 to 12000, replacing the caller's default of 9000.
		assertEquals(12000, MainActivity.getSettingInt("iap_coins0", 9000));

		// the next start orders the banners by the providers string the server sent, and pays for
		// coins what that start stored, even when its own answer comes in at once
		answer("{\"jsonver\":2,\"application\":{\"providers\":\"admob\"},\"settings\":[{\"name\":\"iap_coins0\",\"value\":\"15000\"}],\"promotions\":[]}");
		// Runs AsyncTasks inline, so the next start's startup answer is handled during the start
		// itself.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity next = TestSupport.start();
		List<String> names = new ArrayList<String>();
		for (AdProvider provider : next.mAdManager.mAdProviders)
			names.add(provider.getName());
		// The server's "admob" goes first and the others keep MainActivity's order, with admob not
		// listed twice.
		assertEquals("admob,in_mobi,millennial,mopub,mobfox,amazon,samsung,talrira", String.join(",", names));
		IabHelper.setPaid("ihatefish_coins0", "order-1");
		// 12000, not the new answer's 15000: the purchase pays what the first start stored.
		assertEquals(12000, TestSupport.buy(next, "ihatefish_coins0", null));
	}

	@Test
	public void crossPromotionYesOpensTheLinkCountsTheClickAndQueuesTheReward() throws Exception {
		MainActivity activity = startAndAnswer();
		Dialog dialog = promotionDialog();
		assertEquals("New from us", shadowOf(dialog).getTitle());
		assertEquals("Other Game", text(dialog, R.id.apprelease_app_name));
		assertEquals("Install Other Game and get 500 coins.", text(dialog, R.id.apprelease_app_desc));
		ImageView icon = (ImageView) dialog.findViewById(R.id.apprelease_app_icon);
		// The icon is loaded in the background, so this waits until a bitmap is in place.
		assertTrue(TestSupport.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable));
		// The image was requested from the server once.
		assertTrue(server.await("api/get_promotion_image", 1, 5000));

		dialog.findViewById(R.id.apprelease_button_yes).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// "Yes" opens the promotion's click_url.
		assertEquals("market://details?id=com.example.othergame", intent.getDataString());
		assertTrue(server.await("api/increment_promotion_clicks", 1, 5000));
		assertEquals("promotion-guid-1", server.last("api/increment_promotion_clicks").param("guid"));
		// A reward of 500 for the promoted package is now waiting for its install.
		assertEquals(500, pending(activity, "com.example.othergame").Amount());

		int shown = ShadowDialog.getShownDialogs().size();
		resume(activity);
		// After "Yes" no further dialog appears on resume.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void crossPromotionNoOffersItAgainAndNeverDoesNot() throws Exception {
		MainActivity activity = startAndAnswer();
		promotionDialog().findViewById(R.id.apprelease_button_no).performClick();
		int shown = ShadowDialog.getShownDialogs().size();
		resume(activity);
		// "No" offers it again on the next resume.
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

		promotionDialog().findViewById(R.id.apprelease_button_never).performClick();
		resume(activity);
		// "Never" stops the offer; nothing is queued and no activity starts.
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		assertNull(pending(activity, "com.example.othergame"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void onlyAReachedPromotionShowsAndYesOnANormalOneQueuesNoReward() throws Exception {
		// "later" sits at position 1 but needs 50 starts; "now" sits at position 2 and needs none,
		// so only "now" is reached and shown.
		answer("{\"jsonver\":2,\"application\":{\"providers\":\"admob\"},\"settings\":[],\"promotions\":["
				+ promotion("later", 1, 50) + "," + promotion("now", 2, 0) + "]}");
		MainActivity activity = startAndAnswer();
		Dialog dialog = promotionDialog();
		assertEquals("now", text(dialog, R.id.apprelease_app_name));

		dialog.findViewById(R.id.apprelease_button_yes).performClick();
		// A promotion of type "normal" queues no reward on "Yes", even with reward 100.
		assertTrue(activity.mAdManager.getPendingInstallRewards().isEmpty());
		int shown = ShadowDialog.getShownDialogs().size();
		resume(activity);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void installRewardsComeFromTheSettingsAndOneMarkedDoneStaysDone() throws Exception {
		MainActivity activity = startAndAnswer();
		List<Reward> rewards = activity.mAdManager.getPendingInstallRewards();
		// The default answer's settings hold one install reward, 300 for the partner app.
		assertEquals(1, rewards.size());
		assertEquals(300, pending(activity, "com.example.partnerapp").Amount());

		rewards.get(0).markAsDone();
		// Stores the done state so later starts keep it.
		activity.mAdManager.updateRewardsStatus(rewards);
		// the next start gets the reward settings again
		assertTrue(startAndAnswer().mAdManager.getPendingInstallRewards().isEmpty());
	}

	@Test
	public void ratingIsAskedOnEveryEighthCallUntilYes() {
		MainActivity activity = TestSupport.start();
		// The first seven calls only count; the eighth shows the dialog.
		for (int i = 0; i < 7; i++)
			activity.mAdManager.askRating();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		activity.mAdManager.askRating();
		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rating.isShowing());

		click(rating, AlertDialog.BUTTON_POSITIVE);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=" + PACKAGE, intent.getDataString());
		// After "Yes", eight more calls show nothing new, so the latest dialog is still the same
		// one.
		assertSame(rating, askEightTimes(activity));
	}

	@Test
	public void ratingYesWithNoStoreAppKeepsTheGameAndStopsAsking() {
		MainActivity activity = TestSupport.start();
		// With activity checking on, starting an intent that no activity resolves throws, as on a
		// device with no store app.
		shadowOf(activity.getApplication()).checkActivities(true);
		AlertDialog rating = askEightTimes(activity);
		click(rating, AlertDialog.BUTTON_POSITIVE);
		// The game keeps running, and asking stops just as after a "Yes" that worked.
		assertSame(rating, askEightTimes(activity));
	}

	@Test
	public void ratingNoAsksAgainAndNeverStopsIt() {
		MainActivity activity = TestSupport.start();
		AlertDialog first = askEightTimes(activity);
		assertNotNull(first);
		// The neutral button is "No": the dialog comes back after eight more calls.
		click(first, AlertDialog.BUTTON_NEUTRAL);
		AlertDialog second = askEightTimes(activity);
		assertNotSame(first, second);

		click(second, AlertDialog.BUTTON_NEGATIVE);
		// The negative button is "Never": no new dialog, and no store is opened.
		assertSame(second, askEightTimes(activity));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void statisticsArePostedOnResumeAndStartAgainFromZero() throws Exception {
		MainActivity activity = TestSupport.start();
		activity.mAdManager.showAds();
		// showAds records an impression in the AD_STATS preferences; this waits until one is
		// there.
		assertTrue(TestSupport.waitFor(() -> activity.getSharedPreferences("AD_STATS", 0).contains("impressions")));
		for (AdProvider provider : activity.mAdManager.mAdProviders)
			if (provider instanceof AdProviderInMobi)
				((AdProviderInMobi) provider).onBannerInteraction(null, null); // the player taps the banner

		resume(activity);
		// Resume posts the stats; this waits for a post that names in_mobi.
		assertTrue(TestSupport.waitFor(() -> server.last("api/stats") != null && server.last("api/stats").body.contains("in_mobi")));
		JSONObject stats = new JSONObject(server.last("api/stats").body).getJSONObject(PACKAGE);
		// Counts are grouped by package, then by kind, then by provider name.
		assertEquals(1, stats.getJSONObject("impressions").getInt("in_mobi"));
		assertEquals(1, stats.getJSONObject("clicks").getInt("in_mobi"));

		int sent = server.find("api/stats").size();
		resume(activity);
		assertTrue(server.await("api/stats", sent + 1, 5000));
		stats = new JSONObject(server.last("api/stats").body).getJSONObject(PACKAGE);
		// Counts are cleared once posted, so the next resume sends empty impressions and clicks.
		assertEquals(0, stats.getJSONObject("impressions").length());
		assertEquals(0, stats.getJSONObject("clicks").length());
	}

	@Test
	public void theAdvertisingIdIsStoredAndGiven() throws Exception {
		MainActivity activity = startAndAnswer();
		String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
		// The id is stored under AdvertisingId, and LimitedTracking is 0 when limit ad tracking is
		// off.
		assertEquals(id, ApplicationSettings.getValueString(activity, "AdvertisingId", null));
		assertEquals(0, ApplicationSettings.getValueInt(activity, "LimitedTracking", -1));
		assertEquals(id, activity.mAdManager.getAdvertisingId());
	}

	/** Starts MainActivity and waits until its AdManager has the server's startup answer. */
	private static MainActivity startAndAnswer() {
		MainActivity activity = TestSupport.start();
		// Set once the AdManager has handled the startup answer.
		assertTrue(TestSupport.waitFor(() -> activity.mAdManager.mReceivedPriorities));
		return activity;
	}

	/** The player leaves the game and comes back. */
	private static void resume(MainActivity activity) {
		// Pauses and resumes through instrumentation, then runs the main looper so work posted on
		// resume finishes.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
		TestSupport.idle();
	}

	/** The server's startup answer is this JSON from now on. */
	private void answer(String json) throws Exception {
		File dir = folder.newFolder();
		// The server answers api/startup_request with this file from the folder it is set to.
		Files.write(new File(dir, "startup_request.json").toPath(), json.getBytes("UTF-8"));
		server.setFolder(dir);
	}

	private static String promotion(String name, int position, int startCount) {
		String id = "com.example." + name;
		// An active promotion with empty text and image fields, reward 100 and type "normal"; the
		// name serves as its title and guid.
		return "{\"title\":\"" + name + "\",\"dialog_title\":\"\",\"description\":\"\",\"click_url\":\"market://details?id=" + id
				+ "\",\"promotion_image\":\"\",\"guid\":\"" + name + "\",\"identifier\":\"" + id + "\",\"image_data\":\"\",\"active\":true,"
				+ "\"position\":" + position + ",\"start_count\":" + startCount + ",\"targetPackageName\":\"" + id
				+ "\",\"reward\":100,\"type\":\"normal\"}";
	}

	private static Dialog promotionDialog() {
		// Waits for a dialog that is showing, then returns the latest one.
		assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Null when no pending reward is for that package.
	 */
	private static Reward pending(MainActivity activity, String packageName) {
		for (Reward reward : activity.mAdManager.getPendingInstallRewards())
			if (reward.PackageName().equals(packageName))
				return reward;
		return null;
	}

	private static AlertDialog askEightTimes(MainActivity activity) {
		for (int i = 0; i < 8; i++)
			activity.mAdManager.askRating();
		// If no new dialog was shown this is the earlier one, which is how the tests tell that
		// nothing new appeared.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		// Runs the main looper after the click so anything the button posted finishes first.
		dialog.getButton(button).performClick();
		TestSupport.idle();
	}
}
