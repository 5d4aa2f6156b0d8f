// Stand-in for the older Supersonic Ads SDK (BrandConnect): only the members this game calls; no network.
// initializeBrandConnect answers onInitSuccess with one ad; a shown ad answers onAdFinished with one credit.
package com.supersonicads.sdk.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonicads.sdk.android.listeners.OnBrandConnectStateChangedListener;

import java.util.Map;

public class SupersonicAdsPublisherAgent {
	private static SupersonicAdsPublisherAgent sInstance;

	private OnBrandConnectStateChangedListener mListener;

	private SupersonicAdsPublisherAgent() {
	}

	public static synchronized SupersonicAdsPublisherAgent getInstance(Activity activity) {
		if (sInstance == null)
			sInstance = new SupersonicAdsPublisherAgent();
		return sInstance;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * The key, user id and extra parameters are ignored, and onInitFail and noMoreOffers are never
	 * called, though the listener declares them.
	 */
	public void initializeBrandConnect(Activity activity, String applicationKey, String applicationUserId,
			final OnBrandConnectStateChangedListener listener, Map<String, String> extraParameters) {
		mListener = listener;
		post(new Runnable() {
			public void run() {
				listener.onInitSuccess(new BrandConnectParameters(1));
			}
		});
	}

	public void showBrandConnect(Activity activity) {
		final OnBrandConnectStateChangedListener listener = mListener;
		if (listener == null)
			return;
		post(new Runnable() {
			public void run() {
				listener.onAdFinished("BrandConnect", 1);
			}
		});
	}

	public void release() {
		mListener = null;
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
