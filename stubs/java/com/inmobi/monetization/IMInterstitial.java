// Stand-in for the InMobi SDK: only the members this game calls; no network.
package com.inmobi.monetization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** loadInterstitial answers onInterstitialLoaded (state READY), or onInterstitialFailed while noFill is set; show answers onShowInterstitialScreen then onDismissInterstitialScreen. */
public class IMInterstitial {
	/** Set by a test: every interstitial load answers onInterstitialFailed(NO_FILL). */
	public static boolean noFill = false;

	public enum State {
		INIT, LOADING, READY, ACTIVE
	}

	private IMInterstitialListener listener;
	private State state = State.INIT;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public IMInterstitial(Context context, String appId) {
	}

	public void setIMInterstitialListener(IMInterstitialListener listener) {
		this.listener = listener;
	}

	public State getState() {
		return state;
	}

	public void loadInterstitial() {
		state = State.LOADING;
		handler.post(new Runnable() {
			public void run() {
				state = noFill ? State.INIT : State.READY;
				if (listener == null)
					return;
				if (noFill)
					listener.onInterstitialFailed(IMInterstitial.this, IMErrorCode.NO_FILL);
				else
					listener.onInterstitialLoaded(IMInterstitial.this);
			}
		});
	}

	public void show() {
		if (state != State.READY)
			return;
		state = State.ACTIVE;
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onShowInterstitialScreen(IMInterstitial.this);
			}
		});
		handler.post(new Runnable() {
			public void run() {
				state = State.INIT;
				if (listener != null)
					listener.onDismissInterstitialScreen(IMInterstitial.this);
			}
		});
	}
}
