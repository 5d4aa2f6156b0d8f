// Stand-in for Google Play services ads (AdMob): only the members this game calls; no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
	/** Set by a test: loads answer onAdFailedToLoad(ERROR_CODE_NO_FILL) instead of onAdLoaded. */
	public static boolean noFill = false;

	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Loads even with no ad unit id set, while AdMob's loadAd throws IllegalStateException then.
	 */
	public void loadAd(AdRequest request) {
		final boolean fail = noFill;
		post(new Runnable() {
			public void run() {
				loaded = !fail;
				if (listener == null)
					return;
				if (fail)
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				else
					listener.onAdLoaded();
			}
		});
	}

	/** Shows only a loaded ad: answers onAdOpened, then onAdClosed. */
	public void show() {
		if (!loaded)
			return;
		loaded = false;
		post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onAdOpened();
			}
		});
		post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onAdClosed();
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
