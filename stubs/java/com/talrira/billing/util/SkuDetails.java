// Stand-in for Google Play's in-app billing helper: only the members this game calls; no network.
package com.talrira.billing.util;

public class SkuDetails {
	private final String mPrice;

	public SkuDetails(String price) {
		mPrice = price;
	}

	public String getPrice() { return mPrice; }
}
