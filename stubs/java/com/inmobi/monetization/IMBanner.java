// Stand-in for the InMobi SDK: only the members this game calls; no network.
package com.inmobi.monetization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A solid box saying "InMobi"; loadBanner answers onBannerRequestSucceeded, or onBannerRequestFailed while noFill is set. */
public class IMBanner extends FrameLayout {
	/** Set by a test: every banner load answers onBannerRequestFailed(NO_FILL). */
	public static boolean noFill = false;
	private IMBannerListener listener;

	public IMBanner(Context context, String appId, int adSize) {
		super(context);
		TextView t = new TextView(context);
		t.setText("InMobi");
		t.setGravity(Gravity.CENTER);
		t.setBackgroundColor(0xFF3399CC);
		addView(t, new LayoutParams(-1, -1));
	}

	public void setIMBannerListener(IMBannerListener listener) {
		this.listener = listener;
	}

	public void setRefreshInterval(int seconds) {
	}

	public void loadBanner() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null)
					return;
				if (noFill)
					listener.onBannerRequestFailed(IMBanner.this, IMErrorCode.NO_FILL);
				else
					listener.onBannerRequestSucceeded(IMBanner.this);
			}
		});
	}
}
