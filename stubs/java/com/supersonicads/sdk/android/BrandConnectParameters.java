// Stand-in for the older Supersonic Ads SDK (BrandConnect): only the members this game calls; no network.
package com.supersonicads.sdk.android;

public class BrandConnectParameters {
	private final int mAvailableAds;

	public BrandConnectParameters(int availableAds) {
		mAvailableAds = availableAds;
	}

	public int getAvailableAds() {
		return mAvailableAds;
	}
}
