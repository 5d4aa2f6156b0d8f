/*
 * Connects a rewarded-video SDK to VideoAdProvider through a publisher object obtained in
 * initialize, which starts rewarded video for this installation's id with this object as listener.
 * playVideo stores the play type and requests a video only once the publisher exists.
 * onRVAdCredited then pays coins or marks revive success, and onRVAdClosed marks a revive as
 * failed if no credit arrived first. hasCampaigns mirrors the init and no-more-offers callbacks,
 * while onResume, onPause and onDestroy forward lifecycle events to the publisher and do nothing
 * before it exists.
 */
package com.talrira.videoads;

import android.app.Activity;
import android.util.Log;

import com.talrira.cloud.SynchronizedDataContainer;
import com.talrira.game.InAppPurchaseStore;
import com.talrira.game.Installation;
import com.supersonicads.sdk.SSAFactory;
import com.supersonicads.sdk.SSAPublisher;
import com.supersonicads.sdk.data.AdUnitsReady;
import com.supersonicads.sdk.listeners.OnRewardedVideoListener;

import java.util.HashMap;
import java.util.Map;

public class SupersonicVideoAds extends VideoAdProvider implements OnRewardedVideoListener{

	private SSAPublisher mSsaPub = null;
	
	private int mPlayType = VIDEO_AD_PLAY_VIA_MENU;
	/**
	 * Becomes true only in onRVInitSuccess; an init failure, a parse error there, or
	 * onRVNoMoreOffers sets it back to false.
	 */
	private boolean hasCampaigns = false;
	
	private final static String APPKEY = "YOUR_SUPERSONIC_APP_KEY";
	
	private final static String TAG = "fssupersonic";
	
	public void initialize(Activity activity) {
		try {
			mSsaPub = SSAFactory.getPublisherInstance(activity);
			
			mActivity = activity;
			
			// Handed to initRewardedVideo empty; no extra parameters are sent.
			Map<String, String> extraParams = new HashMap<String, String>();
			
		    mSsaPub.initRewardedVideo(APPKEY,
		                  Installation.id( mActivity ),
		                  extraParams,
		                  this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean hasCampaigns() {
		return hasCampaigns;
	}

	@Override
	public boolean playVideo(int playType) {
		boolean result = false;
		
		// mSsaPub is null before initialize or when getPublisherInstance threw; in that case no
		// video is requested and false is returned.
		if ( mSsaPub != null )
		{
			Log.d(TAG, "Playing video");
		  	
			mPlayType = playType;
  	        mSsaPub.showRewardedVideo(); 
  	        				
			// True means the show request was issued, not that a video was watched; the outcome
			// comes through onRVAdCredited and onRVAdClosed.
			result = true;
		}
		
		return result;
	}

	public void onDestroy() {
		try {
			if (mSsaPub != null) { 
				mSsaPub.release(mActivity);
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onResume() {
		try {
		    if(mSsaPub != null)
		    {
		        mSsaPub.onResume(mActivity);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onPause() {
		try {
		    if(mSsaPub != null)
		    {
		          mSsaPub.onPause(mActivity);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onRVAdClosed() {
		Log.d(TAG, "onRVAdClosed");
		if (mPlayType == VIDEO_AD_REVIVE) {
			// Closing without credit downgrades WAITING to FAILED; a SUCCESS set by onRVAdCredited
			// is left untouched.
			if (SynchronizedDataContainer.getVideoAdResult() == SynchronizedDataContainer.VIDEO_AD_RESULT_WAITING) {
				SynchronizedDataContainer.setVideoAdResult(SynchronizedDataContainer.VIDEO_AD_RESULT_FAILED);
			}
		}
	}

	@Override
	public void onRVAdCredited(int reward) {
		Log.d(TAG, "onRVAdCredited: " + reward);	
		// Revive credit sets VIDEO_AD_RESULT_SUCCESS and grants no coins; the reward amount passed
		// in is only logged.
		if (mPlayType == VIDEO_AD_REVIVE) {
			SynchronizedDataContainer.setVideoAdResult(SynchronizedDataContainer.VIDEO_AD_RESULT_SUCCESS);
		} else {
			InAppPurchaseStore.addCoins(mActivity.getApplicationContext(), VideoAdProvider.getReward(mPlayType));
			InAppPurchaseStore.markAsProcessed(mActivity.getApplicationContext(), null);
		}
	}

	@Override
	public void onRVGeneric(String arg0, String arg1) {
	}

	@Override
	public void onRVInitFail(String description) {
		Log.d(TAG, "onRVInitFail: " + description);
		hasCampaigns = false;
	}

	@Override
	public void onRVInitSuccess(AdUnitsReady aur) {
		try
		{
			// The unit count arrives as a string, so a non-numeric value throws
			// NumberFormatException and the catch sets hasCampaigns to false. The parsed number is
			// only logged, so a count of "0" still sets hasCampaigns to true.
			int videosAvailable = Integer.parseInt( aur.getNumOfAdUnits() );
			Log.d(TAG, "Videos available: " + videosAvailable);
			
			hasCampaigns = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			hasCampaigns = false;
		}	
	}

	@Override
	public void onRVNoMoreOffers() {
		hasCampaigns = false;	
	}
}
