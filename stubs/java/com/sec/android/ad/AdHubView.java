// Stand-in for the Samsung AdHub SDK: only the members this game calls; no network.
package com.sec.android.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sec.android.ad.info.AdSize;

/** A solid box saying "Samsung AdHub", declared in a layout and shown once an ad is received; startAd answers onAdReceived, or onAdFailed while noFill is set. */
public class AdHubView extends FrameLayout {
	/** Set by a test: every startAd answers onAdFailed. */
	public static boolean noFill = false;
	private AdNotificationListener listener;
	private TextView box;

	public AdHubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		box = new TextView(context);
		box.setText("Samsung AdHub");
		box.setGravity(Gravity.CENTER);
		box.setBackgroundColor(0xFF1428A0);
		box.setVisibility(GONE);
		addView(box, new LayoutParams(-1, -1));
	}

	public void init(Context context, String inventoryId, AdSize size) {
	}

	public void setListener(AdNotificationListener listener) {
		this.listener = listener;
	}

	public void startAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null)
					return;
				box.setVisibility(noFill ? GONE : VISIBLE);
				if (noFill)
					listener.onAdFailed(AdHubView.this, new Exception("No ad available"));
				else
					listener.onAdReceived(AdHubView.this);
			}
		});
	}
}
