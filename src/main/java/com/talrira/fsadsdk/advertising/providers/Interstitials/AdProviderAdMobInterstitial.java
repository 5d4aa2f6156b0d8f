/*
 * Wraps a Google Mobile Ads interstitial behind the InterstitialProvider contract. initialise
 * builds the ad from the stored unit id and attaches an inner listener, loadInterstitial requests
 * an ad, and show displays it. The inner listener forwards SDK callbacks both to the optional
 * InterstitialListener and to the manager. The manager must be set before initialise, because
 * initialise reads the activity from it. An error in load or show clears the ad, so later load and
 * show calls fail inside their try blocks and are only logged until initialise runs again.
 */
package com.talrira.fsadsdk.advertising.providers.Interstitials;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdProviderAdMobInterstitial extends InterstitialProvider {
	private InterstitialAd interstitial = null;
	private String admobId;	
	
	public AdProviderAdMobInterstitial(String admobId) {
		this.admobId = admobId;		
	}
	
	public AdProviderAdMobInterstitial(String admobId, InterstitialListener listener) {
		this.admobId = admobId;
		this.listener = listener;		
	}
	
	@Override
	public void initialise() {
		AdUtils.log(getName() + " - Initialising");
		// The activity comes from the manager, so setManager must already have been called or this
		// throws.
		interstitial = new InterstitialAd(mInterstitialManager.getActivity());
		interstitial.setAdUnitId(admobId);
		// Set the AdListener
		interstitial.setAdListener(new AdMobInterstitialListener());
	}
	
	@Override
	public void loadInterstitial() {
		try {
			AdUtils.log(getName() + " - Loading interstitial");
			// The request registers one device as a test device before building.
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("4CD4B6FF19C57A277FB1A1A7F30E2A01").build();
			interstitial.loadAd(adRequest);
		} catch (Exception ex) {
			// Once this is null, load and show throw inside their try blocks and only log.
			interstitial = null;
			AdUtils.log(getName() + " - " +  ex.getMessage());
		} catch (OutOfMemoryError ex) {
			interstitial = null;
			AdUtils.log(getName() + " Out of memory");
		}
	}
	
	@Override
	public String getName() {
		return "admob";
	}

	@Override
	public void show() {
		try {
			AdUtils.log(getName() + " - Showing interstitial");
			interstitial.show();
			// onShow fires as soon as show returns without throwing, not from an SDK callback.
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
	
	protected class AdMobInterstitialListener extends AdListener {
        public AdMobInterstitialListener() {}

        @Override
        public void onAdClosed() {
            AdUtils.log("AdMob interstitial closed");
            if(listener != null){
            	listener.onDismiss();
            }
            // A closed ad counts as a successful view for the manager, after the listener hears of
            // the dismissal.
            mInterstitialManager.onIntersitialViewSuccess();
        }
        
        @Override
        public void onAdFailedToLoad(int error_code) {
        	AdUtils.log("admob Interstitial failed to load with error code: " +  error_code);
        	if(listener != null){
            listener.onFailed();
        	}
            mInterstitialManager.onInterstitialViewFailed();
        }

        @Override
        public void onAdLoaded() {
        	AdUtils.log("admob - Received interstitial ad" );
            // Here the manager is told before the listener, the reverse of the order in close and
            // failure.
            mInterstitialManager.onInterstitialLoaded();
        	if(listener != null){
                listener.onLoaded();
            }
        }
	}
}
