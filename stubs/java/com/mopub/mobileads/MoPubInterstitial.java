// Stand-in for the MoPub SDK: only the members this game calls; no network.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** load answers onInterstitialLoaded, or onInterstitialFailed(NO_FILL) while noFill is set; show of a loaded ad answers onInterstitialShown then onInterstitialDismissed. */
public class MoPubInterstitial {
	/** Set by a test: every interstitial load answers onInterstitialFailed(NO_FILL). */
	public static boolean noFill = false;

	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private InterstitialAdListener listener;
	private boolean ready;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public MoPubInterstitial(Context context, String adUnitId) {
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		handler.post(new Runnable() {
			public void run() {
				ready = !noFill;
				if (listener == null)
					return;
				if (noFill)
					listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
				else
					listener.onInterstitialLoaded(MoPubInterstitial.this);
			}
		});
	}

	public void show() {
		if (!ready)
			return;
		ready = false;
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onInterstitialShown(MoPubInterstitial.this);
			}
		});
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onInterstitialDismissed(MoPubInterstitial.this);
			}
		});
	}
}
