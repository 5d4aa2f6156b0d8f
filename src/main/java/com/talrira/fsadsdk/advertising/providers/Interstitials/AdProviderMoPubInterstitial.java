/*
 * Adapts a MoPub interstitial to InterstitialProvider by acting as its own ad listener. initialise
 * picks the phone or tablet ad unit by device type and builds the ad. loadInterstitial requests
 * it, and show displays it. Load and failure callbacks reach the optional listener and the manager
 * straight away. The dismissal is reported five seconds after the SDK callback. Exceptions in load
 * or show clear the ad, so later calls fail inside their try blocks until initialise runs again.
 */
package com.talrira.fsadsdk.advertising.providers.Interstitials;

import android.os.Handler;

import com.talrira.fsadsdk.advertising.DeviceCapabilities;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class AdProviderMoPubInterstitial extends InterstitialProvider implements MoPubInterstitial.InterstitialAdListener {
	private MoPubInterstitial interstitial = null;
	private String mopubId;	
	private String tabletId;	
	
	/**
	 * The phone id is the default. The tablet id is only used once initialise has checked the
	 * device.
	 */
	public AdProviderMoPubInterstitial(String phoneBannerId, String tabletBannerId) {
		this.mopubId = phoneBannerId;
		this.tabletId= tabletBannerId;
		
	}
	
	public AdProviderMoPubInterstitial(String phoneBannerId, String tabletBannerId, InterstitialListener listener) {
		this.mopubId = phoneBannerId;
		this.tabletId= tabletBannerId;
		this.listener = listener;		
	}
	
	@Override
	public void initialise() {
		AdUtils.log(getName() + " - Initialising");
		// On a detected tablet the tablet id overwrites mopubId, so the phone id is no longer held
		// by this object afterwards.
		if(DeviceCapabilities.getDeviceType(mInterstitialManager.getActivity()) == "tablet"){
			AdUtils.log("Tablet detected.. Setting tablet id");
			mopubId = tabletId;
		}
		interstitial = new MoPubInterstitial(mInterstitialManager.getActivity(), mopubId);
		interstitial.setInterstitialAdListener(this);
	}
	
	@Override
	public void loadInterstitial() {
		try {
			AdUtils.log(getName() + " - Loading interstitial");
			interstitial.load();
		} catch (Exception ex) {
			interstitial = null;
			AdUtils.log(getName() + " - " +  ex.getMessage());
		} catch (OutOfMemoryError ex) {
			interstitial = null;
			AdUtils.log(getName() + " Out of memory");
		}
	}
	
	@Override
	public String getName() {
		return "mopub";
	}

	@Override
	public void show() {
		try {
			AdUtils.log(getName() + " - Showing interstitial");
			interstitial.show();
			// onShow fires as soon as show returns without throwing. onInterstitialShown only
			// logs.
			if(listener != null){
				listener.onShow();
			}
		} catch (Exception ex) {
			interstitial = null;
			AdUtils.log(getName() + " " +  ex.getMessage());
		} catch (OutOfMemoryError ex) {
			interstitial = null;
			AdUtils.log(getName() + " Out of memory");
		}
	}
	
	@Override
	public void onInterstitialClicked(MoPubInterstitial arg0) {
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial arg0) {
	    // Report the dismissal after a five second delay
	    new Handler().postDelayed(new Runnable() {
	        @Override
	        public void run() {
	            AdUtils.log("MoPub onInterstitialDismissed");
	            if(listener != null){
	                listener.onDismiss();
	            }
	            // The manager learns of the successful view only after the delay, with the
	            // listener told first.
	            mInterstitialManager.onIntersitialViewSuccess();
	        }
	    }, 5000);
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial ad, MoPubErrorCode errorCode) {
	    AdUtils.log("mopub Interstitial failed to load with error code: " +  errorCode.name());
	    if(listener != null){
	        listener.onFailed();
	    }
	    mInterstitialManager.onInterstitialViewFailed();
	    
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial arg0) {
	    AdUtils.log("mopub - Received interstitial ad" );
	    mInterstitialManager.onInterstitialLoaded();
	    if(listener != null){
	        listener.onLoaded();
	    }
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial arg0) {
	    AdUtils.log("mopub - interstitial shown");
	}
}
