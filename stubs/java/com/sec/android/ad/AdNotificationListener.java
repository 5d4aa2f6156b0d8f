// Stand-in for the Samsung AdHub SDK: only the members this game calls; no network.
package com.sec.android.ad;

public interface AdNotificationListener {
	void onAdReceived(AdHubView adView);

	void onAdFailed(AdHubView adView, Exception e);
}
