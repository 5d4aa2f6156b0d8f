// Stand-in for the MobFox SDK: only the members this game calls; no network.
package com.adsdk.sdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;

/** A solid box saying "MobFox"; it loads once when built, answering adLoadSucceeded, or noAdFound while noFill is set. */
public class AdView extends FrameLayout {
	/** Set by a test: the load answers noAdFound. */
	public static boolean noFill = false;
	private AdListener listener;

	public AdView(Context context, String requestUrl, String publisherId, boolean location, boolean animation) {
		super(context);
		TextView t = new TextView(context);
		t.setText("MobFox");
		t.setGravity(Gravity.CENTER);
		t.setBackgroundColor(0xFFFF6600);
		addView(t, new LayoutParams(-1, -1));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null)
					return;
				if (noFill)
					listener.noAdFound();
				else
					listener.adLoadSucceeded(new Ad());
			}
		});
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void setAdspaceWidth(int width) {
	}

	public void setAdspaceHeight(int height) {
	}

	public void pause() {
	}

	public void resume() {
	}
}
