// Stand-in for the Amazon Mobile Ads SDK: only the members this game calls; no network.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A solid box saying "Amazon"; loadAd answers onAdLoaded, or onAdFailedToLoad while noFill is set. */
public class AdLayout extends FrameLayout implements Ad {
	/** Set by a test: every load answers onAdFailedToLoad. */
	public static boolean noFill = false;
	/** Test hook: how many loads were asked for. */
	public static int loads = 0;
	private AdListener listener;

	public AdLayout(Context context) {
		super(context);
		TextView t = new TextView(context);
		t.setText("Amazon");
		t.setGravity(Gravity.CENTER);
		t.setBackgroundColor(0xFFFF9900);
		addView(t, new LayoutParams(-1, -1));
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void setTimeout(int ms) {
	}

	/** Drops the listener, so a load still on its way answers nobody. */
	public void destroy() {
		listener = null;
	}

	public boolean loadAd(AdTargetingOptions options) {
		loads++;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null)
					return;
				if (noFill)
					listener.onAdFailedToLoad(AdLayout.this, new AdError("No ad to show"));
				else
					listener.onAdLoaded(AdLayout.this, new AdProperties());
			}
		});
		return true;
	}
}
