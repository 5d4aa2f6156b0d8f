// Stand-in for the older Supersonic Ads SDK (BrandConnect): only the members this game calls; no network.
// The game never registers a listener with it, so it has nobody to answer: every call does nothing.
package com.supersonicads.sdk.android;

import android.app.Activity;

public class SupersonicAdsPublisherAgent {
	private static SupersonicAdsPublisherAgent sInstance;

	private SupersonicAdsPublisherAgent() {
	}

	public static synchronized SupersonicAdsPublisherAgent getInstance(Activity activity) {
		if (sInstance == null)
			sInstance = new SupersonicAdsPublisherAgent();
		return sInstance;
	}

	public void showBrandConnect(Activity activity) {
	}

	public void release() {
	}

	public void applictionResumed() {
	}

	public void applictionPaused() {
	}

	public void applictionStopped(Activity activity) {
	}

	public void applicationRestarted(Activity activity) {
	}
}
