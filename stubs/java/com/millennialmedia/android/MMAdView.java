// Stand-in for the Millennial Media SDK: only the members this game calls; no network.
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A solid box saying "Millennial Media"; getAd answers requestCompleted, or requestFailed while noFill is set. */
public class MMAdView extends FrameLayout implements MMAd {
	/** Set by a test: every banner request answers requestFailed (code 25, no fill). */
	public static boolean noFill = false;
	private RequestListener listener;

	public MMAdView(Context context) {
		super(context);
		TextView t = new TextView(context);
		t.setText("Millennial Media");
		t.setGravity(Gravity.CENTER);
		t.setBackgroundColor(0xFF66AA33);
		addView(t, new LayoutParams(-1, -1));
	}

	public void setApid(String apid) {
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public void setWidth(int width) {
	}

	public void setHeight(int height) {
	}

	public void setMMRequest(MMRequest request) {
	}

	public void getAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null)
					return;
				if (noFill)
					listener.requestFailed(MMAdView.this, new MMException("No ad available", 25));
				else
					listener.requestCompleted(MMAdView.this);
			}
		});
	}
}
