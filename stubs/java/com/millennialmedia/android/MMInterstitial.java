// Stand-in for the Millennial Media SDK: only the members this game calls; no network.
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** fetch answers requestCompleted, or requestFailed while noFill is set; display of a fetched ad answers MMAdOverlayLaunched then MMAdOverlayClosed. */
public class MMInterstitial implements MMAd {
	/** Set by a test: every fetch answers requestFailed (code 25, no fill). */
	public static boolean noFill = false;
	private RequestListener listener;
	private boolean ready;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public MMInterstitial(Context context) {
	}

	public void setApid(String apid) {
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public void setMMRequest(MMRequest request) {
	}

	public void fetch() {
		handler.post(new Runnable() {
			public void run() {
				ready = !noFill;
				if (listener == null)
					return;
				if (noFill)
					listener.requestFailed(MMInterstitial.this, new MMException("No ad available", 25));
				else
					listener.requestCompleted(MMInterstitial.this);
			}
		});
	}

	public void display() {
		if (!ready)
			return;
		ready = false;
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.MMAdOverlayLaunched(MMInterstitial.this);
			}
		});
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.MMAdOverlayClosed(MMInterstitial.this);
			}
		});
	}
}
