/*
 * Adapts an InMobi interstitial to InterstitialProvider by acting as its own SDK listener.
 * initialise starts the SDK and builds the ad with the same id. loadInterstitial rebuilds the ad
 * when it is null and then requests it. show displays it only when it is ready. Every caught
 * exception or out-of-memory error clears the ad and reports a view failure to the manager. The
 * SDK callbacks forward load, failure, display, interaction and dismissal to the optional
 * listener, and load, failure and dismissal also to the manager.
 */
package com.talrira.fsadsdk.advertising.providers.Interstitials;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;

import java.util.Map;

public class AdProviderInMobiInterstitial extends InterstitialProvider implements IMInterstitialListener {
	private IMInterstitial interstitial = null;
	
	private String inMobiId;
	
	public AdProviderInMobiInterstitial(String inMobiId) {
		this.inMobiId = inMobiId;
	}
	
	public AdProviderInMobiInterstitial(String inMobiId, InterstitialListener listener) {
		this.inMobiId = inMobiId;
		this.listener = listener;
	}
	
	@Override
	public void initialise() {
		try {
			// The same id is passed both to the SDK initialiser and to the interstitial
			// constructor.
			InMobi.initialize(mInterstitialManager.getActivity(), this.inMobiId);
			// SDK debug logging follows the app's own logging flag.
			if(AdUtils.logEnabled){
				InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG);
			}
			interstitial = new IMInterstitial(mInterstitialManager.getActivity(), this.inMobiId);
			interstitial.setIMInterstitialListener(this);
		} catch (Exception ex) {
			interstitial = null;
			AdUtils.log(getName() + " - Failed to initialise: " + ex.getMessage());
			// Reporting here lets the manager react even though no ad exists to fire a callback.
			mInterstitialManager.onInterstitialViewFailed();
		} catch (OutOfMemoryError ex) {
			interstitial = null;
			AdUtils.log(getName() + " Out of memory");
			mInterstitialManager.onInterstitialViewFailed();
		}
	}

	@Override
	public void loadInterstitial() {
		try {
			// Loading rebuilds the ad when initialise or an earlier error left it null; if
			// rebuilding fails, initialise has already reported the failure.
			if(interstitial == null){
				initialise();
				if(interstitial == null)
					return;
			}
			AdUtils.log("InMobi interstitial loading...");
			// The result arrives later through onInterstitialLoaded or onInterstitialFailed.
			interstitial.loadInterstitial();
		} catch (Exception ex) {
			interstitial = null;
			AdUtils.log(getName() + " - Failed to load: " + ex.getMessage());
			mInterstitialManager.onInterstitialViewFailed();
		} catch (OutOfMemoryError ex) {
			interstitial = null;
			AdUtils.log(getName() + " Out of memory");
			mInterstitialManager.onInterstitialViewFailed();
		}	
	}
	
	@Override
	public String getName() {
		return "in_mobi";
	}
	
	@Override
	public void show() {
		try {
			if(interstitial != null){
				AdUtils.log(getName() + " - Showing interstitial");
				// When the ad is not READY, nothing is shown and no callback follows, so the
				// manager hears nothing from this call.
				if(interstitial.getState() == IMInterstitial.State.READY){
					interstitial.show();
				}
			}
		} catch (Exception ex) {
			interstitial = null;
			AdUtils.log(getName() + " " + ex.getMessage());
			mInterstitialManager.onInterstitialViewFailed();
		} catch (OutOfMemoryError ex) {
			interstitial = null;
			AdUtils.log(getName() + " Out of memory");
			mInterstitialManager.onInterstitialViewFailed();
		}
	}

	@Override
	public void onDismissInterstitialScreen(IMInterstitial arg0) {
		AdUtils.log("InMobi onDismissInterstitialScreen");
		if(listener != null){
			listener.onDismiss();
		}
		mInterstitialManager.onIntersitialViewSuccess();
	}

	@Override
	public void onInterstitialFailed(IMInterstitial arg0, IMErrorCode arg1) {
		if(listener != null){
			listener.onFailed();
		}
		mInterstitialManager.onInterstitialViewFailed();
	}

	@Override
	public void onInterstitialInteraction(IMInterstitial arg0, Map<String, String> arg1) {
		if(listener != null){
			listener.onInteract();
		}
	}

	@Override
	public void onInterstitialLoaded(IMInterstitial arg0) {
		if(listener != null){
			listener.onLoaded();
		}
		mInterstitialManager.onInterstitialLoaded();	
	}

	@Override
	public void onLeaveApplication(IMInterstitial arg0) {
	}

	@Override
	public void onShowInterstitialScreen(IMInterstitial arg0) {
		if(listener != null){
			listener.onShow();
		}
	}
}
