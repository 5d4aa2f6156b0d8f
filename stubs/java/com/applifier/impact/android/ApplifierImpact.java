// Stand-in for the Applifier Impact SDK: only the members this game calls; no network.
package com.applifier.impact.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class ApplifierImpact {
	// Test switches: noFill makes the campaign fetch fail; skip makes a shown video end skipped
	public static boolean noFill = false;
	public static boolean skip = false;

	public static ApplifierImpact instance;

	private final String mGameId;
	private final IApplifierImpactListener mListener;
	private boolean mCampaigns;

	public ApplifierImpact(Activity activity, String gameId, IApplifierImpactListener listener) {
		mGameId = gameId;
		mListener = listener;
		instance = this;
		post(new Runnable() {
			public void run() {
				mCampaigns = !noFill;
				if (mCampaigns)
					mListener.onCampaignsAvailable();
				else
					mListener.onCampaignsFetchFailed();
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public boolean canShowCampaigns() {
		return mCampaigns;
	}

	public boolean showImpact(Map<String, Object> options) {
		if (!mCampaigns)
			return false;
		final boolean skipped = skip;
		post(new Runnable() {
			public void run() {
				mListener.onImpactOpen();
				mListener.onVideoStarted();
				mListener.onVideoCompleted(mGameId, skipped);
				mListener.onImpactClose();
			}
		});
		return true;
	}

	public void changeActivity(Activity activity) {
	}
}
