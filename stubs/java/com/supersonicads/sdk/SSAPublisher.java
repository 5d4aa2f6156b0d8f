// Stand-in for the Supersonic Ads SDK: only the members this game calls; no network.
package com.supersonicads.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonicads.sdk.data.AdUnitsReady;
import com.supersonicads.sdk.listeners.OnRewardedVideoListener;

import java.util.Map;

public class SSAPublisher {
	// Test switches: noFill makes init fail (no videos); skip makes a shown video close without credit
	public static boolean noFill = false;
	public static boolean skip = false;

	private OnRewardedVideoListener mListener;
	private boolean mReady;

	SSAPublisher() {
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public void initRewardedVideo(String appKey, String userId, Map<String, String> extraParams, final OnRewardedVideoListener listener) {
		mListener = listener;
		mReady = false;
		post(new Runnable() {
			public void run() {
				mReady = !noFill;
				if (mReady)
					listener.onRVInitSuccess(new AdUnitsReady("1"));
				else
					listener.onRVInitFail("No videos available");
			}
		});
	}

	/**
	 * Nothing is displayed in this stub; Supersonic's own SDK plays a video ad.
	 */
	public void showRewardedVideo() {
		final OnRewardedVideoListener listener = mListener;
		if (listener == null)
			return;
		final boolean credit = mReady && !skip;
		post(new Runnable() {
			public void run() {
				if (credit)
					listener.onRVAdCredited(1);
				listener.onRVAdClosed();
			}
		});
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void release(Activity activity) {
		mListener = null;
		mReady = false;
	}
}
