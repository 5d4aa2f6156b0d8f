/*
 * Tests BillingHandler through a started MainActivity, with IabHelper's static test state as the
 * store (owned and paid items, a query count) and InAppPurchaseStore holding coins, the ad-free
 * flag and processed order ids. Each test seeds the helper, starts the activity through
 * TestSupport and reads the effect from the store, the helper and MainActivity's price map.
 */
package com.talrira.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talrira.billing.util.IabHelper;
import com.talrira.fsadsdk.advertising.ApplicationSettings;
import com.talrira.game.GameTestRunner;
import com.talrira.game.InAppPurchaseStore;
import com.talrira.game.MainActivity;
import com.talrira.game.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(GameTestRunner.class)
public class BillingHandlerTest {
	private Context mContext;

	@Before
	public void setUp() {
		// setUp clears the helper's static state and then resets the store, so coins and processed
		// orders from one test do not carry into the next.
		mContext = RuntimeEnvironment.getApplication();
		IabHelper.reset();
		InAppPurchaseStore.inappPurchasesProcessed(mContext);
		InAppPurchaseStore.loadStore(mContext);
	}

	@Test
	public void startSetsPricesAndConsumesOwnedPurchases() {
		// Stored before the start, so coins0 pays 12000 coins when the owned purchase is consumed.
		ApplicationSettings.setValue(mContext, "iap_coins0", "12000");
		// Two items already owned when the game starts; the startup inventory query should consume
		// both.
		IabHelper.setOwned("ihatefish_coins0", "order-a", "any");
		IabHelper.setOwned("ihatefish_coins1", "order-b", "any");
		MainActivity activity = TestSupport.start();

		// One price per item, coins0 to coins5, as the billing setup stores them into
		// MainActivity.
		String[] prices = { "0.99", "2.49", "4.99", "7.99", "13.99", "21.99" };
		for (int i = 0; i < prices.length; i++)
			assertEquals(prices[i], MainActivity.getInAppItemPrice("ihatefish_coins" + i));
		assertTrue(activity.mBillingHandler.getHelper().isSetupDone());
		// The inventory is queried exactly once during startup.
		assertEquals(1, activity.mBillingHandler.getHelper().queryCount);

		assertFalse(IabHelper.isOwned("ihatefish_coins0") || IabHelper.isOwned("ihatefish_coins1"));
		// 12000 for coins0 from the setting above plus 30000 for coins1; buying any coins also
		// sets the ad-free flag to 1.
		assertEquals(12000 + 30000, InAppPurchaseStore.getCoins(activity));
		assertEquals(1, InAppPurchaseStore.getAdFree(activity));
		assertTrue(InAppPurchaseStore.isOrderProcessed(activity, "order-a"));
		assertTrue(InAppPurchaseStore.isOrderProcessed(activity, "order-b"));
	}

	@Test
	public void paidPurchaseIsConsumedIntoCoinsOnce() {
		IabHelper.setPaid("ihatefish_coins2", "order-1");
		MainActivity activity = TestSupport.start();

		// buy returns the coins added, 85000 for coins2, and the item is consumed so it can be
		// bought again.
		assertEquals(85000, TestSupport.buy(activity, "ihatefish_coins2", null));
		assertEquals(1, InAppPurchaseStore.getAdFree(activity));
		assertTrue(InAppPurchaseStore.isOrderProcessed(activity, "order-1"));
		assertFalse(IabHelper.isOwned("ihatefish_coins2"));

		// Marking purchases processed before the second buy leaves nothing paid for, so it adds 0
		// coins.
		InAppPurchaseStore.inappPurchasesProcessed(activity);
		assertEquals(0, TestSupport.buy(activity, "ihatefish_coins2", null));
		assertFalse(IabHelper.isOwned("ihatefish_coins2"));
	}

	@Test
	public void refusedPurchasesPayNothing() {
		MainActivity activity = TestSupport.start();
		// Nothing is set as paid yet, and no purchase screen is started for this item.
		activity.mBillingHandler.purchase(activity, "ihatefish_coins0");
		TestSupport.idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		IabHelper.setPaid("ihatefish_coins0", "order-2");
		// A result whose payload extra differs from the one sent credits no coins and leaves the
		// item owned, not consumed.
		assertEquals(0, TestSupport.buy(activity, "ihatefish_coins0", new Intent().putExtra(IabHelper.EXTRA_PAYLOAD, "forged")));
		assertTrue(IabHelper.isOwned("ihatefish_coins0"));

		IabHelper.setPaid("ihatefish_coins1", "order-3");
		activity.mBillingHandler.purchase(activity, "ihatefish_coins1");
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The player cancels the purchase screen, so order-3 is never processed.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		TestSupport.idle();

		// Neither refused purchase added coins, set ad-free or recorded its order.
		assertEquals(0, InAppPurchaseStore.getCoins(activity));
		assertEquals(0, InAppPurchaseStore.getAdFree(activity));
		assertFalse(InAppPurchaseStore.isOrderProcessed(activity, "order-2"));
		assertFalse(InAppPurchaseStore.isOrderProcessed(activity, "order-3"));
	}
}
