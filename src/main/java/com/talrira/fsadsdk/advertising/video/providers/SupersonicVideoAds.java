/*
 * Wraps the SupersonicAds BrandConnect agent for rewarded video. initialize creates and starts the
 * agent with this object as listener, the lifecycle methods forward to it, and playVideo shows a
 * video after remembering the play type. The listener callbacks track whether campaigns are
 * available and, when a video finishes, grant coins chosen by that play type. The agent is held in
 * a static field and set to null when initialization throws, which turns the forwarding methods
 * into no-ops and makes playVideo return false, so initialize must run first.
 */
package com.talrira.fsadsdk.advertising.video.providers;

import android.app.Activity;

import com.talrira.fsadsdk.advertising.ApplicationSettings;
import com.talrira.game.InAppPurchaseStore;
import com.talrira.game.Installation;
import com.supersonicads.sdk.android.BrandConnectParameters;
import com.supersonicads.sdk.android.SupersonicAdsPublisherAgent;
import com.supersonicads.sdk.android.listeners.OnBrandConnectStateChangedListener;

import java.util.HashMap;

public class SupersonicVideoAds implements OnBrandConnectStateChangedListener {
	private static final String TAG = "SupersonicVideoAds";
	private static final boolean TEST_MODE = false;
	private static final String applicationKey = "YOUR_SUPERSONIC_APP_KEY";
	
	private static SupersonicAdsPublisherAgent mSupersonicAdsAgent = null;

	private Activity mActivity = null;
	/**
	 * Set by playVideo and read by onAdFinished to choose the reward; the default 0 matches
	 * VIDEO_AD_PLAY_VIA_MENU.
	 */
	private int mPlayType = 0;
	private boolean hasCampaigns = false;

	public void initialize(Activity activity) {
		try {			
			mActivity = activity;
			mSupersonicAdsAgent = SupersonicAdsPublisherAgent.getInstance(activity);
			// the installation id is the user id; the init answer reaches onInitSuccess or onInitFail
			mSupersonicAdsAgent.initializeBrandConnect(activity, applicationKey, Installation.id(activity), this, new HashMap<String, String>());
		} 
		catch(Exception e) {
			e.printStackTrace();
			mSupersonicAdsAgent = null;
		}
	}
	
	public boolean hasCampaigns() {
		return hasCampaigns;
	}
	
	/**
	 * Returns true once the show request is handed to the agent, not when a video has actually
	 * played.
	 */
	public boolean playVideo(int playType) {
		if (mSupersonicAdsAgent != null) {
			mPlayType = playType;
			mSupersonicAdsAgent.showBrandConnect(mActivity);
			
			return true;
		}
		else {
			return false;
		}
	}
	
	public void onDestroy() {
		if (mSupersonicAdsAgent != null) {
			mSupersonicAdsAgent.release();
		}
	}

	public void onResume() {
		if (mSupersonicAdsAgent != null) {
			mSupersonicAdsAgent.applictionResumed();
		}	
	}
	
	public void onStop() {
		if (mSupersonicAdsAgent != null) {
			mSupersonicAdsAgent.applictionStopped(mActivity);
		}	
	}

	public void onPause() {
		if (mSupersonicAdsAgent != null) {
			mSupersonicAdsAgent.applictionPaused();
		}	
	}
	
	public void onRestart() {
		if(mSupersonicAdsAgent != null) {
			mSupersonicAdsAgent.applicationRestarted(mActivity);
		}
	}
		
	@Override
	public void onInitSuccess(BrandConnectParameters campaigns) {
		// The flag only turns true here; noMoreOffers is what clears it, and a failed init leaves
		// it false.
		if (campaigns.getAvailableAds() > 0) {
			hasCampaigns = true;
		}
	}
	
	@Override
	public void onInitFail(String description) {		
	}
	
	@Override
	public void onAdFinished(String campaignName, int receivedCredits) {
		// Each branch pays the coins of a reward setting with a default of 15000. Play types other
		// than the two constants match no branch.
		switch (mPlayType) {
			case VideoAdProvider.VIDEO_AD_PLAY_VIA_MENU:
				InAppPurchaseStore.addCoins(mActivity.getApplicationContext(), ApplicationSettings.getValueInt(mActivity.getApplicationContext(), "reward.videoplay", 15000));				
				break;
			case VideoAdProvider.VIDEO_AD_PLAY_VIA_PROMOTION:
				InAppPurchaseStore.addCoins(mActivity.getApplicationContext(), ApplicationSettings.getValueInt(mActivity.getApplicationContext(), "reward.videoplay_via_promo", 15000));
				break;
		}		
		// Runs after every finished video, whatever the play type.
		InAppPurchaseStore.markAsProcessed(mActivity.getApplicationContext(), null);
	}

	@Override
	public void noMoreOffers() {
		hasCampaigns = false;
	}
}
