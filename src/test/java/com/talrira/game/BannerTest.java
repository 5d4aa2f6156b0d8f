package com.talrira.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdView;
import com.inmobi.monetization.IMBanner;
import com.sec.android.ad.AdHubView;
import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.AdManager.HostAppState;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Banners as the native game shows them: showAds / hideAds on the AdManager MainActivity built.
 */
@RunWith(GameTestRunner.class)
public class BannerTest {
	/**
	 * MobFox's banner class is also named AdView, so it is held by its full name to keep it apart
	 * from Google's import.
	 */
	static final Class<?> MOBFOX = com.adsdk.sdk.banner.AdView.class;
	AdManager ads;

	@Before
	public void setUp() {
		// The no-fill flags are static and shared across tests.
		AdView.noFill = IMBanner.noFill = AdLayout.noFill = false;
	}

	/** Starts the game with the provider priorities an earlier start saved. */
	void start(String priorities) {
		// Priorities are read from preferences at startup, so they must be saved before start.
		AdManager.setPrefValueString(RuntimeEnvironment.getApplication(), "providerpriority", priorities);
		ads = TestSupport.start().mAdManager;
		// the providers' show and hide tasks then reach the views in the order they were started
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		// the ad state is static: leave it hidden for the next test
		AdView.noFill = IMBanner.noFill = AdLayout.noFill = false;
		// allFailedLeavesNoBanner ends in NETWORK_OFF. Showing again before hiding lets every test
		// end in the same hidden, paused state.
		if (AdManager.getHostAppState() == HostAppState.NETWORK_OFF)
			ads.showAds();
		ads.hideAds();
		assertTrue(TestSupport.waitFor(() -> ads.isPaused()));
	}

	@Test
	public void showHideAndShowAgain() {
		start("amazon,admob");
		ads.showAds();
		assertTrue(TestSupport.waitFor(() -> visible(AdLayout.class) != null));
		assertEquals(null, child(AdView.class, false));
		// samsung was not asked for: its view in the layout draws nothing
		assertEquals(View.GONE, ((ViewGroup) child(AdHubView.class, false)).getChildAt(0).getVisibility());

		ads.hideAds();
		assertTrue(TestSupport.waitFor(() -> visible(AdLayout.class) == null));

		ads.showAds();
		assertTrue(TestSupport.waitFor(() -> visible(AdLayout.class) != null));
	}

	@Test
	public void refreshesAfterRefreshTimeAndHandsOnAfterShowLimit() {
		start("admob,in_mobi");
		ads.showAds();
		assertTrue(TestSupport.waitFor(() -> visible(AdView.class) != null));
		for (int i = 0; i < 2; i++) {
			View shown = visible(AdView.class);
			// The refresh time is 60 s: at 59 s the same banner stays, and 2 s later it has been
			// replaced.
			idleFor(59);
			assertEquals(shown, visible(AdView.class));
			idleFor(2);
			assertTrue(TestSupport.waitFor(() -> visible(AdView.class) != null && visible(AdView.class) != shown));
			assertEquals(null, visible(IMBanner.class));
			// the refreshed banner takes the place of the old one
			assertEquals(1, count(AdView.class));
		}
		// After the first banner and two refreshes, the next refresh hands over to in_mobi, the
		// next provider in priority.
		idleFor(61);
		assertTrue(TestSupport.waitFor(() -> visible(IMBanner.class) != null && visible(AdView.class) == null));
	}

	@Test
	public void mobFoxShowsWithoutHoldingTheGameAndRefreshesInPlace() {
		start("mobfox,admob");
		// Uses the wall clock, because the check is how long the real thread was held.
		long asked = System.currentTimeMillis();
		ads.showAds();
		assertTrue(TestSupport.waitFor(() -> visible(MOBFOX) != null));
		// well within the two seconds a blocking create held the game
		assertTrue(System.currentTimeMillis() - asked < 2000);
		View shown = visible(MOBFOX);
		idleFor(61);
		assertTrue(TestSupport.waitFor(() -> visible(MOBFOX) != null && visible(MOBFOX) != shown));
		assertEquals(1, count(MOBFOX));
	}

	@Test
	public void amazonReloadsOnceAMinuteAcrossRefreshes() {
		start("amazon");
		// The counter is static; reset it after start so that only loads from showAds on are
		// counted.
		AdLayout.loads = 0;
		ads.showAds();
		assertTrue(TestSupport.waitFor(() -> visible(AdLayout.class) != null));
		// each minute the manager refreshes the banner and the shown banner reloads once
		for (int minute = 1; minute <= 4; minute++) {
			idleFor(60);
			// Lets 300 ms of real time pass for background reloads; the condition never holds, and
			// the result is ignored.
			TestSupport.waitFor(() -> false, 300);
		}
		// 1 + 2 * 4 = 9, with room for one more; a reload chain left behind by each refresh makes 15
		assertTrue("loads: " + AdLayout.loads, AdLayout.loads <= 10);
		assertEquals(1, count(AdLayout.class));
	}

	@Test
	public void noFillIsClosedAndNextShown() {
		start("admob,amazon");
		// Admob gets no fill, so the manager closes it and shows amazon, the next provider.
		AdView.noFill = true;
		ads.showAds();
		assertTrue(TestSupport.waitFor(() -> visible(AdLayout.class) != null));
		assertEquals(null, visible(AdView.class));
	}

	@Test
	public void allFailedLeavesNoBanner() {
		start("amazon,admob");
		AdLayout.noFill = AdView.noFill = true;
		ads.showAds();
		// When every provider fails, the state drops to NETWORK_OFF and amazon's view is removed
		// from the layout, not only hidden.
		assertTrue(TestSupport.waitFor(() -> AdManager.getHostAppState() == HostAppState.NETWORK_OFF
				&& child(AdLayout.class, false) == null && visible(AdView.class) == null));
	}

	static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	int count(Class<?> type) {
		int count = 0;
		RelativeLayout target = ads.getAdTarget();
		for (int i = 0; i < target.getChildCount(); i++)
			if (type.isInstance(target.getChildAt(i)))
				count++;
		return count;
	}

	View visible(Class<?> type) {
		return child(type, true);
	}

	/** The (visible) banner of that network in the ad target, or null. */
	View child(Class<?> type, boolean visibleOnly) {
		RelativeLayout target = ads.getAdTarget();
		for (int i = 0; i < target.getChildCount(); i++)
			if (type.isInstance(target.getChildAt(i)) && (!visibleOnly || target.getChildAt(i).getVisibility() == View.VISIBLE))
				return target.getChildAt(i);
		return null;
	}
}
