// Stand-in for Google Play's in-app billing helper: only the members this game calls; no network.
package com.talrira.billing.util;

public class Purchase {
	private final String mSku, mOrderId, mDeveloperPayload;

	public Purchase(String sku, String orderId, String developerPayload) {
		mSku = sku;
		mOrderId = orderId;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() { return mSku; }
	public String getOrderId() { return mOrderId; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
}
