/*
 * Tests analytics through the Flurry and Google Analytics classes, which record sessions, events,
 * trackers and hits in static fields that the tests read. setUp resets Flurry's records so each
 * test counts from empty. The first test follows page views from a launched MainActivity, the
 * second sends paths straight to NativeTrackingStrategy, and the third builds its own AdManager
 * with Google Analytics.
 */
package com.talrira.fsadsdk.advertising.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.game.GameTestRunner;
import com.talrira.game.MainActivity;
import com.talrira.game.TestSupport;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

@RunWith(GameTestRunner.class)
public class AnalyticsTest {
	@Before
	public void setUp() {
		FlurryAgent.reset();
	}

	@Test
	public void flurrySessionStartsAtManageAndPageViewsBecomeEventsAfterPauseToo() {
		// Launching runs the activity through to manage(), which opens one Flurry session and logs
		// app_startup as the first event.
		ActivityController<MainActivity> controller = TestSupport.launch();
		assertEquals(1, FlurryAgent.sessions);
		assertEquals("YOUR_FLURRY_API_KEY", FlurryAgent.apiKey);
		FlurryAgent.Event startup = FlurryAgent.events.get(0);
		assertEquals("app_startup", startup.name);
		assertEquals("1", startup.params.get("version"));
		assertEquals("1.0", startup.params.get("release"));

		// "upgrade/engine/3" turns into upgrade_purchased, with name and level taken from the
		// second and third segments.
		MainActivity.trackPageView("upgrade/engine/3");

		FlurryAgent.Event upgrade = last();
		assertEquals("upgrade_purchased", upgrade.name);
		assertEquals("engine", upgrade.params.get("name"));
		assertEquals("3", upgrade.params.get("level"));

		// Pausing and resuming must not stop page views from reaching Flurry as events.
		controller.pause().resume();
		MainActivity.trackPageView("more/games");
		assertEquals("more", last().name);
	}

	@Test
	public void nativeTrackingStrategyMapsPagesToFlurryEvents() {
		NativeTrackingStrategy strategy = new NativeTrackingStrategy();

		// For stage/<stage>/<event>/<n>, level_complete stores n as "level", while "start" becomes
		// stage_start and stores n as "vehicle".
		strategy.track("stage/2/level_complete/7");
		assertEquals("stage", last().name);
		assertEquals("level_complete", last().params.get("event"));
		assertEquals("2", last().params.get("stage"));
		assertEquals("7", last().params.get("level"));
		strategy.track("stage/3/start/5");
		assertEquals("stage_start", last().params.get("event"));
		assertEquals("3", last().params.get("stage"));
		assertEquals("5", last().params.get("vehicle"));
		strategy.track("more/games");
		assertEvent("more", "event", "games");
		strategy.track("adreceived/admob");
		assertEvent("ad_received", "provider", "admob");
		strategy.track("providerpriority/didnt_receive");
		assertEvent("provider_priority", "event", "didnt_receive");
		strategy.track("iap/coins0/bought");
		assertEvent("iap", "event", "coins0_bought");
		// A path that matches no mapping is logged under the whole path, with no params.
		strategy.track("shop/open");
		assertEquals("shop/open", last().name);
		assertNull(last().params);
		// a stage string too short for its values logs nothing
		int logged = FlurryAgent.events.size();
		// Only two segments, so the stage mapping lacks its event and number and nothing is
		// logged.
		strategy.track("stage/2");
		assertEquals(logged, FlurryAgent.events.size());
	}

	@Test
	public void googleAnalyticsPutsAdPagesInTheAdCategoryAndTheRestInTheMainOne() {
		MainActivity activity = TestSupport.start();
		// A second AdManager besides the one MainActivity built, so its tracker is the one added
		// last after manage().
		AdManager adManager = new AdManager(activity, new RelativeLayout(activity))
				.withAnalyticsProvider(AnalyticsProviderFactory.GOOGLE_ANALYTICS_PROVIDER, "UA-TEST");
		adManager.manage();
		List<Tracker> trackers = GoogleAnalytics.getInstance(activity).trackers;
		Tracker tracker = trackers.get(trackers.size() - 1);
		assertEquals("UA-TEST", tracker.trackingId);

		// rateApp pages go to AD_Event whatever category is set. Other pages use the set category,
		// the action is the path with a leading slash, and the tracker's &dp field holds the last
		// page.
		adManager.setAnalyticsCategoryId("Game_Event");
		adManager.trackPageView("rateApp/yes");
		adManager.trackPageView("shop/open");

		List<Map<String, String>> hits = tracker.hits;
		Map<String, String> ad = hits.get(hits.size() - 2);
		assertEquals("AD_Event", ad.get("&ec"));
		assertEquals("/rateApp/yes", ad.get("&ea"));
		Map<String, String> page = hits.get(hits.size() - 1);
		assertEquals("Game_Event", page.get("&ec"));
		assertEquals("/shop/open", page.get("&ea"));
		assertEquals("/shop/open", tracker.fields.get("&dp"));
	}

	private static FlurryAgent.Event last() {
		return FlurryAgent.events.get(FlurryAgent.events.size() - 1);
	}

	private static void assertEvent(String name, String key, String value) {
		assertEquals(name, last().name);
		assertEquals(value, last().params.get(key));
	}
}
