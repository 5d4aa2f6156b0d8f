/*
 * Drives a Samsung AdHubView that already exists in the activity layout, found by viewId, instead
 * of creating one. createInternal initialises it with the inventory id and a fixed 320x50 size,
 * attaches this listener and starts ads. onAdReceived and onAdFailed report the outcome to the
 * base class. Every lifecycle hook except refresh is empty, and refresh restarts ads on the same
 * view when one was found.
 */
package com.talrira.fsadsdk.advertising.providers;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.sec.android.ad.AdHubView;
import com.sec.android.ad.AdNotificationListener;
import com.sec.android.ad.info.AdSize;

public class AdProviderSamsung extends AdProvider implements AdNotificationListener {

	private AdHubView adView = null;
	private String inventoryId;
	private int viewId;

	public AdProviderSamsung(String inventoryId, int layoutId, int viewId) {
		super();
		this.inventoryId = inventoryId;
		this.viewId = viewId;
	}

	@Override
	public String getName() {
		return AdProviders.SAMSUNG;
	}

	@Override
	public void createInternal(boolean testMode) {
		try {
			AdUtils.log(getName() + " - onProviderCreate");
			// If the id is not in the current layout this is null, and init throws
			// NullPointerException, which the catch reports as a failure.
			adView = (AdHubView)getActivity().findViewById(viewId);

			adView.init(getActivity(), inventoryId, AdSize.BANNER_320x50);
			adView.setListener(this);
			AdUtils.log(getName() + " - loading ad");
			adView.startAd();
		} catch (Exception e) {
			e.printStackTrace();
			onAdViewFailed();
		}
	}
	
	@Override
	protected void closeInternal() {}
	
	@Override
	public void hideInternal() {}
	@Override
	public void showInternal() {}
	@Override
	protected void pauseInternal() {}
	@Override
	protected void resumeInternal() {}
	@Override
	protected void Initialize() {}
	
	@Override
	protected void refreshInternal() {
		if (adView != null) {
			adView.startAd();
		}
	}
	
	public void onAdFailed(AdHubView adView, Exception e){
		AdUtils.log(getName() + " - Ad loading failed - " + e.getMessage());
		onAdViewFailed();
	}

	/**
	 * Reports success and tracks the page view without calling recordImpression.
	 */
	public void onAdReceived(AdHubView adView){
		AdUtils.log(getName() + " - Ad loaded");
		trackPageView("adreceived/samsung");
		onAdViewSuccess();
	}
}
