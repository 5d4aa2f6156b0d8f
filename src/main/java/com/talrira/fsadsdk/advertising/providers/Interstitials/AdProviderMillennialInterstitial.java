/*
 * Adapts a Millennial Media interstitial to InterstitialProvider by acting as its own request
 * listener. initialise builds the ad with the placement id and an empty request. loadInterstitial
 * fetches it, and show displays it. The SDK callbacks forward overlay, tap and request events to
 * the optional listener and the manager. One failure code is handled as a successful load.
 */
package com.talrira.fsadsdk.advertising.providers.Interstitials;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;

public class AdProviderMillennialInterstitial extends InterstitialProvider  implements RequestListener{
	private MMInterstitial interstitial = null;
	private String millennialId;	
	
	public AdProviderMillennialInterstitial(String millennialId) {
		this.millennialId = millennialId;		
	}
	
	public AdProviderMillennialInterstitial(String millennialId, InterstitialListener listener) {
		this.millennialId = millennialId;
		this.listener = listener;		
	}
	
	@Override
	public void initialise() {
		AdUtils.log(getName() + " - Initialising");
		// Needs setManager to have been called first, because the activity comes from the manager.
		interstitial = new MMInterstitial(mInterstitialManager.getActivity());
		interstitial.setApid(millennialId);
		interstitial.setListener(this);
		MMRequest request = new MMRequest();
		// A plain MMRequest is attached with no targeting set.
		interstitial.setMMRequest(request);
	}
	
	@Override
	public void loadInterstitial() {
		try {
			AdUtils.log(getName() + " - Loading interstitial");
			interstitial.fetch();
		} catch (Exception ex) {
			AdUtils.log(getName() + " - " +  ex.getMessage());
			// Unlike show, this keeps the ad reference and reports the failure to the manager.
			mInterstitialManager.onInterstitialViewFailed();
		}
	}
	
	@Override
	public String getName() {
		return "millennial";
	}

	@Override
	public void show() {
		try {
			AdUtils.log(getName() + " - Showing interstitial");
			interstitial.display();
			// onShow fires here after display returns, and MMAdOverlayLaunched also fires it when
			// the SDK opens the overlay.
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
	public void MMAdOverlayClosed(MMAd arg0) {
		if(listener != null){
            listener.onDismiss();
        }
        // Closing the overlay is reported to the manager as a successful view.
        mInterstitialManager.onIntersitialViewSuccess();		
	}

	@Override
	public void MMAdOverlayLaunched(MMAd arg0) {
		if(listener != null){
            listener.onShow();
        }
	}

	@Override
	public void MMAdRequestIsCaching(MMAd arg0) {
	}

	@Override
	public void onSingleTap(MMAd arg0) {
		if(listener != null){
            listener.onInteract();
        }
	}

	@Override
	public void requestCompleted(MMAd arg0) {
	    AdUtils.log(getName() + " - Received interstitial ad" );
		mInterstitialManager.onInterstitialLoaded();	
		if(listener != null){
			listener.onLoaded();
		}
	}

	@Override
	public void requestFailed(MMAd ad, MMException error) {
	    // Error code 17 is handled as a completed request
	    if(17 == error.getCode()) {
	        // Routing through requestCompleted means both the manager and the listener see an
	        // ordinary load.
	        this.requestCompleted(ad);
	    } else {
	        AdUtils.log("millennial Interstitial failed to load with error code: " +  error.getMessage());
	        if (listener != null) {
	            listener.onFailed();
	        }
	        mInterstitialManager.onInterstitialViewFailed();
	    }
	}
}
