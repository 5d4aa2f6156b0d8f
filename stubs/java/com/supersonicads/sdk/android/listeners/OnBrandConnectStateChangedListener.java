// Stand-in for the older Supersonic Ads SDK (BrandConnect): only the members this game calls; no network.
package com.supersonicads.sdk.android.listeners;

import com.supersonicads.sdk.android.BrandConnectParameters;

public interface OnBrandConnectStateChangedListener {
	void onInitSuccess(BrandConnectParameters parameters);
	void onInitFail(String description);
	void onAdFinished(String campaignName, int receivedCredits);
	void noMoreOffers();
}
