/*
 * Tests house ads, "talrira" in the priorities, served by an AdServer from
 * src/test/resources/houseads, with admob after them. setUp starts the server and saves the
 * priorities, and each test then starts the game and calls showAds. The server records each
 * request, which last, param and clearRequests inspect. Per-campaign show counts live in the
 * "ignored_ads" preference as comma-separated "name:count" pairs. tearDown hides the ads, waits
 * for the manager to pause, then stops the server.
 */
package com.talrira.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.standin.AdServer;
import com.talrira.standin.StandinServer.Request;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * House ads ("talrira" in the priorities): AdProviderFs over the campaigns in src/test/resources/houseads.
 */
@RunWith(GameTestRunner.class)
public class HouseAdTest {
	/**
	 * JUnit creates a new instance for each test, so each test gets its own server.
	 */
	AdServer server = new AdServer(new File("src/test/resources/houseads"));
	MainActivity activity;
	AdManager ads;

	@Before
	public void setUp() throws Exception {
		server.start();
		// Saved before start() so the AdManager reads this order when the game starts.
		AdManager.setPrefValueString(RuntimeEnvironment.getApplication(), "providerpriority", "talrira,admob");
	}

	@After
	public void tearDown() {
		ads.hideAds();
		assertTrue(TestSupport.waitFor(() -> ads.isPaused()));
		server.stop();
	}

	void start() {
		activity = TestSupport.start();
		ads = activity.mAdManager;
		ads.showAds();
	}

	@Test
	public void showsFirstCampaignThatMayStartAndHidesWithTheAds() {
		start();
		assertEquals("first-guid", shown().param("guid"));
		// the show is counted, from 1
		assertEquals("first:1,", activity.getSharedPreferences("ignored_ads", 0).getString("ignore_ads", null));
		// The campaigns request must carry the package, locale, platform and both start counts.
		Request campaigns = server.last("api/campaigns");
		assertEquals(activity.getPackageName(), campaigns.param("package_name"));
		assertEquals("US", campaigns.param("locale"));
		assertEquals("android", campaigns.param("platform"));
		assertEquals(String.valueOf(ads.getStartUpCount()), campaigns.param("startCount"));
		assertEquals(String.valueOf(ads.getStartCountWithVersion()), campaigns.param("currentversionstartcount"));
		assertNotNull(houseAd().getDrawable());
		assertEquals(View.VISIBLE, houseAd().getVisibility());
		// bottom-centred at the 320x50 slot
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) houseAd().getLayoutParams();
		// The expected size converts dp to pixels with rounding. At density 1.5, 320 × 1.5 + 0.5 =
		// 480.5 gives 480 and 50 × 1.5 + 0.5 = 75.5 gives 75.
		float density = activity.getResources().getDisplayMetrics().density;
		assertEquals((int) (320 * density + 0.5f), params.width);
		assertEquals((int) (50 * density + 0.5f), params.height);
		assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.CENTER_HORIZONTAL));

		ads.hideAds();
		assertTrue(TestSupport.waitFor(() -> houseAd().getVisibility() == View.GONE));
		ads.showAds();
		assertTrue(TestSupport.waitFor(() -> houseAd().getVisibility() == View.VISIBLE));
	}

	@Test
	public void clickOpensLinkReportsAndMovesOn() {
		start();
		shown();
		// A click must start an ACTION_VIEW intent for the campaign link and report
		// increment_ad_requests with the shown guid.
		houseAd().performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.example.first", intent.getDataString());
		assertTrue(TestSupport.waitFor(() -> server.last("api/increment_ad_requests") != null));
		assertEquals("first-guid", server.last("api/increment_ad_requests").param("guid"));

		// Cleared so shown() waits for the next image request rather than the one already
		// recorded.
		server.clearRequests();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("second-guid", shown().param("guid"));
	}

	@Test
	public void displayTimeMovesOnAndLastHandsOverToNextProvider() {
		start();
		shown();
		server.clearRequests();
		// Six seconds of display move the house ads on to the second campaign.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals("second-guid", shown().param("guid"));

		// Six more seconds past the last campaign remove the house ad view and hand the slot to a
		// visible admob banner.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(TestSupport.waitFor(() -> houseAd() == null && child(AdView.class) != null
				&& child(AdView.class).getVisibility() == View.VISIBLE));
	}

	@Test
	public void skipsCampaignsOverShowLimitOrStartCount() {
		// The counts are preset so that "first", already at 4, is skipped and "second" is shown,
		// raising its count from 2 to 3.
		RuntimeEnvironment.getApplication().getSharedPreferences("ignored_ads", 0).edit().putString("ignore_ads", "first:4,second:2").commit();
		start();
		// "second" gives no max show times, so its count does not hold it back
		assertEquals("second-guid", shown().param("guid"));
		String counts = activity.getSharedPreferences("ignored_ads", 0).getString("ignore_ads", null);
		// Compared as sets because the test does not fix the order of the pairs.
		assertEquals(new HashSet<String>(Arrays.asList("first:4", "second:3")), new HashSet<String>(Arrays.asList(counts.split(","))));
	}

	/** Waits for the house ad's image to be reported served. */
	Request shown() {
		// Both must hold: the image was requested and the view is in the ad target.
		assertTrue(TestSupport.waitFor(() -> server.last("api/get_advert_image") != null && houseAd() != null));
		return server.last("api/get_advert_image");
	}

	ImageView houseAd() {
		return (ImageView) child(ImageView.class);
	}

	/** The last view of that type in the ad target, or null. */
	View child(Class<?> type) {
		RelativeLayout target = ads.getAdTarget();
		View found = null;
		// found is overwritten on each match, so the last matching child wins.
		for (int i = 0; i < target.getChildCount(); i++)
			if (type.isInstance(target.getChildAt(i)))
				found = target.getChildAt(i);
		return found;
	}
}
