// Stand-in for the MoPub SDK: only the members this game calls; no network.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A solid box saying "MoPub"; loadAd answers onBannerLoaded, or onBannerFailed(NO_FILL) while noFill is set. */
public class MoPubView extends FrameLayout {
	/** Set by a test: every banner load answers onBannerFailed(NO_FILL). */
	public static boolean noFill = false;

	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerClicked(MoPubView banner);

		void onBannerExpanded(MoPubView banner);

		void onBannerCollapsed(MoPubView banner);
	}

	private BannerAdListener listener;

	public MoPubView(Context context) {
		super(context);
		TextView t = new TextView(context);
		t.setText("MoPub");
		t.setGravity(Gravity.CENTER);
		t.setBackgroundColor(0xFF3366CC);
		addView(t, new LayoutParams(-1, -1));
	}

	/**
	 * The ad unit id is ignored in this stub; MoPub itself requests ads for that id.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAutorefreshEnabled(boolean enabled) {
	}

	public void setBannerAdListener(BannerAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null)
					return;
				if (noFill)
					listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
				else
					listener.onBannerLoaded(MoPubView.this);
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
