/*
 * Tests that InAppPurchaseStore holds added coins and the ad-free flag back until markAsProcessed
 * confirms them. It also checks that a processed order id stays recorded after the store is
 * reloaded.
 */
package com.talrira.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(GameTestRunner.class)
public class InAppPurchaseStoreTest {
	private Context mContext;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		// The same pair of calls, inappPurchasesProcessed then loadStore, leaves getCoins at 0 in
		// VideoAdsTest, so each test here starts from a known count.
		InAppPurchaseStore.inappPurchasesProcessed(mContext);
		InAppPurchaseStore.loadStore(mContext);
	}

	@Test
	public void coinsWithheldUntilTheChangeIsConfirmed() {
		InAppPurchaseStore.addCoins(mContext, 100);
		InAppPurchaseStore.setAdFree(mContext);
		assertEquals(0, InAppPurchaseStore.getCoins(mContext));
		assertEquals(0, InAppPurchaseStore.getAdFree(mContext));

		// A null order id still confirms the pending change. The 100 coins and the ad-free flag of
		// 1 are seen only after loadStore rereads the store.
		InAppPurchaseStore.markAsProcessed(mContext, null);
		InAppPurchaseStore.loadStore(mContext);
		assertEquals(100, InAppPurchaseStore.getCoins(mContext));
		assertEquals(1, InAppPurchaseStore.getAdFree(mContext));
	}

	@Test
	public void anOrderIsProcessedOnceAndKept() {
		InAppPurchaseStore.addCoins(mContext, 100);
		InAppPurchaseStore.markAsProcessed(mContext, "order-11");
		InAppPurchaseStore.inappPurchasesProcessed(mContext);
		InAppPurchaseStore.loadStore(mContext);

		assertTrue(InAppPurchaseStore.isOrderProcessed(mContext, "order-11"));
		// "order-1" is a prefix of "order-11" and still reads as unprocessed, so the match is on
		// the whole id.
		assertFalse(InAppPurchaseStore.isOrderProcessed(mContext, "order-1"));
	}
}
