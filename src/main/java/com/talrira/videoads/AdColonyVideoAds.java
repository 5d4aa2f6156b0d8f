/*
 * Connects a rewarded-video SDK to VideoAdProvider. initialize configures the SDK and registers
 * this object for both availability and reward callbacks. playVideo records the play type and
 * shows an ad in the configured zone. onAdColonyV4VCReward uses that stored type either to set a
 * revive result in SynchronizedDataContainer or to credit coins, while hasCampaigns reports the
 * last availability the SDK pushed.
 */
package com.talrira.videoads;

import android.app.Activity;

import com.talrira.cloud.SynchronizedDataContainer;
import com.talrira.game.InAppPurchaseStore;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

public class AdColonyVideoAds extends VideoAdProvider implements AdColonyAdAvailabilityListener, AdColonyV4VCListener {
	
	private final static String APP_ID = "YOUR_ADCOLONY_APP_ID";
	private final static String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
	
	/**
	 * The play type of the latest playVideo call; the reward callback reads it to choose between a
	 * revive result and coins.
	 */
	private int mPlayType = VIDEO_AD_PLAY_VIA_MENU;
	/**
	 * Starts false and changes only in onAdColonyAdAvailabilityChange, so hasCampaigns stays false
	 * until the SDK first calls back.
	 */
	private boolean hasCampaigns = false;
	
	public void initialize(Activity activity) {
		try
		{
			AdColony.configure(activity, "version:1.1,store:google", APP_ID, ZONE_ID);
			
			AdColony.addAdAvailabilityListener(this);
			AdColony.addV4VCListener(this);
			
			// Assigned last, so it is set only when configure and both listener registrations
			// finished without throwing.
			mActivity = activity;
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean hasCampaigns() {
		return hasCampaigns;
	}

	@Override
	public boolean playVideo(int playType) {
		
		mPlayType = playType;
		AdColonyV4VCAd ad = new AdColonyV4VCAd( ZONE_ID );
		ad.show();
		
		// Always true; the outcome of the view is only learned later through onAdColonyV4VCReward.
		return true;
	}

	public void onResume(Activity activity) {
		try {
			AdColony.resume(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void onPause() {
		try {
			AdColony.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onAdColonyV4VCReward( AdColonyV4VCReward reward )
	{
		if( reward.success() )
		{
			// A successful revive view only sets VIDEO_AD_RESULT_SUCCESS and grants no coins; other
			// play types pay getReward(mPlayType).
			if (mPlayType == VIDEO_AD_REVIVE) {
				SynchronizedDataContainer.setVideoAdResult(SynchronizedDataContainer.VIDEO_AD_RESULT_SUCCESS);
			} else {				
				InAppPurchaseStore.addCoins(mActivity.getApplicationContext(), VideoAdProvider.getReward(mPlayType));
				InAppPurchaseStore.markAsProcessed(mActivity.getApplicationContext(), null);
			}
		} else {
			if (mPlayType == VIDEO_AD_REVIVE) {
				// FAILED is written only over WAITING, so an earlier NONE or SUCCESS is never
				// overwritten by a failed view.
				if (SynchronizedDataContainer.getVideoAdResult() == SynchronizedDataContainer.VIDEO_AD_RESULT_WAITING) {
					SynchronizedDataContainer.setVideoAdResult(SynchronizedDataContainer.VIDEO_AD_RESULT_FAILED);
				}
			}
		}
	}

	@Override
	public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
		// The zone id is ignored, so an availability change reported for any zone updates the
		// flag.
		hasCampaigns = available;
	}
}
