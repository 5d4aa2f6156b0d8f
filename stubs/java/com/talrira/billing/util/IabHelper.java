// Stand-in for Google Play's in-app billing helper and the store behind it: answers unpaid unless a test calls setPaid; no network.
package com.talrira.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
	public static final String ACTION_PURCHASE = "com.talrira.billing.util.PURCHASE";
	public static final String EXTRA_SKU = "sku";
	// Result data a test may hand back as the store would: the purchase's developer payload
	public static final String EXTRA_PAYLOAD = "developerPayload";

	// Test hooks: the one paid SKU and the purchases the store reports as owned
	private static String sPaidSku, sPaidOrderId;
	private static final Map<String, Purchase> sOwned = new HashMap<String, Purchase>();

	public static synchronized void setPaid(String sku, String orderId) {
		sPaidSku = sku;
		sPaidOrderId = orderId;
	}

	public static synchronized void setOwned(String sku, String orderId, String payload) {
		sOwned.put(sku, new Purchase(sku, orderId, payload));
	}

	public static synchronized boolean isOwned(String sku) {
		return sOwned.containsKey(sku);
	}

	public static synchronized void reset() {
		sPaidSku = null;
		sPaidOrderId = null;
		sOwned.clear();
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mSetupDone, mDisposed;
	public int queryCount;
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;
	private String mPurchaseSku, mPayload;

	/**
	 * The public key is ignored: this stub checks no purchase signature, unlike the real helper,
	 * which verifies each purchase with it.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public boolean isSetupDone() { return mSetupDone; }
	public boolean isDisposed() { return mDisposed; }

	public void startSetup(final OnIabSetupFinishedListener listener) {
		if (mDisposed) return;
		mHandler.post(new Runnable() {
			public void run() {
				mSetupDone = true;
				listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		// Returns silently when disposed or not set up, where the real helper throws
		// IllegalStateException; SKU details stay empty whatever querySkuDetails or moreSkus ask.
		if (mDisposed || !mSetupDone) return;
		queryCount++;
		final Inventory inv = new Inventory();
		synchronized (IabHelper.class) {
			inv.mPurchases.putAll(sOwned);
		}
		mHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inv);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
		if (mDisposed) return;
		boolean paid;
		synchronized (IabHelper.class) {
			paid = sku != null && sku.equals(sPaidSku);
		}
		// A purchase already in progress gets a failed result here, where the real helper throws
		// IllegalStateException for an operation under way.
		if (!mSetupDone || !paid || mPurchaseListener != null) {
			mHandler.post(new Runnable() {
				public void run() {
					listener.onIabPurchaseFinished(new IabResult(6, "Purchase failed: item not paid."), null);
				}
			});
			return;
		}
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		mPurchaseSku = sku;
		mPayload = extraData;
		act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mDisposed || mPurchaseListener == null || requestCode != mRequestCode) return false;
		final OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		final IabResult result;
		Purchase purchase = null;
		synchronized (IabHelper.class) {
			if (resultCode == Activity.RESULT_OK && mPurchaseSku.equals(sPaidSku)) {
				purchase = new Purchase(mPurchaseSku, sPaidOrderId, data != null && data.hasExtra(EXTRA_PAYLOAD) ? data.getStringExtra(EXTRA_PAYLOAD) : mPayload);
				sOwned.put(mPurchaseSku, purchase);
				result = new IabResult(0, "Success");
			} else
				result = new IabResult(resultCode == Activity.RESULT_CANCELED ? 1 : 6, "Purchase failed.");
		}
		final Purchase p = purchase;
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(result, p);
			}
		});
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		if (mDisposed || !mSetupDone) return;
		synchronized (IabHelper.class) {
			sOwned.remove(purchase.getSku());
		}
		mHandler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
			}
		});
	}

	public void dispose() {
		mDisposed = true;
		mSetupDone = false;
		mPurchaseListener = null;
	}
}
