/*
 * Starts MainActivity once and checks what its start sets up: the ad manager with its providers
 * and interstitials, the three video networks, billing and the static activity instance. The field
 * helper reads private members by reflection.
 */
package com.talrira.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrira.fsadsdk.advertising.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(GameTestRunner.class)
public class MainActivityTest {
	@Test
	public void startSetsEverythingGoing() throws Exception {
		// the priorities an earlier start got from the ad server name every network
		AdManager.setPrefValueString(RuntimeEnvironment.getApplication(), "providerpriority", "admob,in_mobi,millennial,mopub,mobfox,amazon,samsung,talrira");
		MainActivity activity = TestSupport.start();

		AdManager adManager = activity.mAdManager;
		assertTrue(adManager.isStarted());
		// The stored priority string lists eight network names, and eight providers are expected
		// from it.
		assertEquals(8, field(adManager, "mAdProviders", java.util.List.class).size());
		Object interstitials = field(adManager, "mInterstitialManager", Object.class);
		assertEquals(4, field(interstitials, "mInterstitialProviders", java.util.List.class).size());

		// Campaign availability arrives through callbacks posted to the main looper, so waitFor
		// keeps idling it until all three networks report.
		assertTrue(TestSupport.waitFor(() -> activity.mAdColony.hasCampaigns() && activity.mImpact.hasCampaigns() && activity.mSupersonic.hasCampaigns()));
		assertTrue(activity.mBillingHandler.getHelper().isSetupDone());
		assertEquals(1, activity.mBillingHandler.getHelper().queryCount);
		assertEquals(activity, MainActivity.getActivityInstance());
	}

	/**
	 * getDeclaredField looks only at the owner's own class, so an inherited field throws
	 * NoSuchFieldException, and type.cast throws ClassCastException when the value is of another
	 * type.
	 */
	static <T> T field(Object owner, String name, Class<T> type) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return type.cast(f.get(owner));
	}
}
