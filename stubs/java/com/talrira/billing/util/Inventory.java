// Stand-in for Google Play's in-app billing helper: only the members this game calls; no network.
package com.talrira.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	final Map<String, SkuDetails> mDetails = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	public boolean hasDetails(String sku) { return mDetails.containsKey(sku); }
	public SkuDetails getSkuDetails(String sku) { return mDetails.get(sku); }
	public boolean hasPurchase(String sku) { return mPurchases.containsKey(sku); }
	public Purchase getPurchase(String sku) { return mPurchases.get(sku); }
}
