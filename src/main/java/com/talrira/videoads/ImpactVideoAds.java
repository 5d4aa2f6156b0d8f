/*
 * Connects a rewarded-video SDK to VideoAdProvider. initialize creates the SDK object with this as
 * listener. playVideo shows an ad with fixed display options and remembers the play type.
 * onVideoCompleted turns that type plus the skipped flag into either a revive result or a coin
 * credit. Availability is queried from the SDK's shared instance on each call rather than cached,
 * and the remaining listener callbacks do nothing.
 */
package com.talrira.videoads;

import android.app.Activity;
import android.util.Log;

import com.applifier.impact.android.ApplifierImpact;
import com.applifier.impact.android.IApplifierImpactListener;
import com.talrira.cloud.SynchronizedDataContainer;
import com.talrira.game.InAppPurchaseStore;

import java.util.HashMap;
import java.util.Map;

public class ImpactVideoAds extends VideoAdProvider implements IApplifierImpactListener{
	private ApplifierImpact mImpact = null;
	
	private int mPlayType = VIDEO_AD_PLAY_VIA_MENU;
	
	private static final String TAG = "ImpactVideoAds";
	
	public void initialize(Activity activity) {
		mActivity = activity;
		
		final String gameId = "YOUR_IMPACT_GAME_ID";
		
		mImpact = new ApplifierImpact(mActivity, gameId, this);
	}

	@Override
	public boolean hasCampaigns() {
		return ApplifierImpact.instance.canShowCampaigns();
	}

	@Override
	public boolean playVideo(int playType) {
		
		Map<String, Object> optionsMap = new HashMap<String, Object>();
		optionsMap.put("noOfferScreen", true);
		optionsMap.put("openAnimated", false);
		optionsMap.put("sid", "gom");
		optionsMap.put("muteVideoSounds", false);
		
		Log.d(TAG, "Playing video");
		
		// showImpact's boolean becomes the return value; mPlayType, stored on the next line, is
		// what onVideoCompleted reads to pick revive handling or coins.
		boolean result = ApplifierImpact.instance.showImpact(optionsMap);
		mPlayType = playType;
		
		return result;
	}

	public void onResume(Activity activity) {
		// Points the SDK at the resumed activity; mActivity itself is not changed here.
		ApplifierImpact.instance.changeActivity(activity);
	}

	@Override
	public void onCampaignsAvailable() {		
	}

	@Override
	public void onCampaignsFetchFailed() {
		
	}

	@Override
	public void onImpactClose() {
		
	}

	@Override
	public void onImpactOpen() {
		
	}

	@Override
	public void onVideoStarted() {
		
	}

	@Override
	public void onVideoCompleted(String campaignId, boolean skipped) {
		// For revive, a skipped view gives VIDEO_AD_RESULT_FAILED and a finished one gives
		// VIDEO_AD_RESULT_SUCCESS; no coins are added in that case.
		if (mPlayType == VIDEO_AD_REVIVE) {
			if (skipped) {
				SynchronizedDataContainer.setVideoAdResult(SynchronizedDataContainer.VIDEO_AD_RESULT_FAILED);
			} else {				
				SynchronizedDataContainer.setVideoAdResult(SynchronizedDataContainer.VIDEO_AD_RESULT_SUCCESS);
			}
		} else if (!skipped) {
			// Menu and promotion plays pay only when the view was not skipped; a skipped one
			// changes nothing.
			InAppPurchaseStore.addCoins(mActivity.getApplicationContext(), VideoAdProvider.getReward(mPlayType));
			InAppPurchaseStore.markAsProcessed(mActivity.getApplicationContext(), null);
		}
	}
}
