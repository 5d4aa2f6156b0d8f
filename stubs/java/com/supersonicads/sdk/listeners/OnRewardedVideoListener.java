// Stand-in for the Supersonic Ads SDK: only the members this game calls; no network.
package com.supersonicads.sdk.listeners;

import com.supersonicads.sdk.data.AdUnitsReady;

public interface OnRewardedVideoListener {
	void onRVInitSuccess(AdUnitsReady adUnitsReady);
	void onRVInitFail(String description);
	void onRVNoMoreOffers();
	void onRVGeneric(String key, String value);
	void onRVAdCredited(int credits);
	void onRVAdClosed();
}
