// Stand-in for Google Play services ads (AdMob): only the members this game calls; no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A grey box saying "AdMob". */
public class AdView extends FrameLayout {
	/** Set by a test: loads answer onAdFailedToLoad(ERROR_CODE_NO_FILL) instead of onAdLoaded. */
	public static boolean noFill = false;

	private AdListener listener;

	public AdView(Context context) {
		super(context);
		TextView box = new TextView(context);
		box.setText("AdMob");
		box.setGravity(Gravity.CENTER);
		box.setTextColor(Color.WHITE);
		box.setBackgroundColor(Color.DKGRAY);
		addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Loads even with no ad size or unit id set, while AdMob's loadAd throws IllegalStateException
	 * then.
	 */
	public void loadAd(AdRequest request) {
		final AdListener l = listener;
		final boolean fail = noFill;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (l == null)
					return;
				if (fail)
					l.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				else
					l.onAdLoaded();
			}
		});
	}

	public void pause() {
	}

	public void destroy() {
		listener = null;
	}
}
