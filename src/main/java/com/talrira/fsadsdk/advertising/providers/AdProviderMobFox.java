/*
 * Shows a MobFox banner through the shared AdProvider lifecycle. createInternal builds an AdView
 * against a fixed request endpoint with the publisher id and sets its ad space from
 * getOptimalSlotSize. It hides the view and adds it to the ad target. Listener callbacks report
 * loads, clicks and failures, and mAdFailCalled lets noAdFound and adClosed together send
 * onAdViewFailed no more than once per created view. Pause and resume go through the base hide()
 * and show(), and refresh discards the view and builds a new one.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.graphics.Color;
import android.view.View;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.banner.AdView;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdProviderMobFox extends AdProvider implements AdListener {

	private AdView mMobFoxView = null;
	private String mMobFoxPublisherId;
	/**
	 * Set by the first noAdFound or adClosed and reset by each createInternal, so one view reports
	 * failure a single time.
	 */
	private boolean mAdFailCalled = false;
	/**
	 * Candidate slot sizes for getOptimalSlotSize, including two smaller sizes the Millennial list
	 * lacks.
	 */
	private List<BannerSizes> bannerSizesMap = new ArrayList<BannerSizes>(Arrays.asList(AdProvider.BannerSizes.BANNER_728X90, 
			AdProvider.BannerSizes.BANNER_320X50, AdProvider.BannerSizes.BANNER_300X50, AdProvider.BannerSizes.BANNER_216X36));

	public AdProviderMobFox(String mobFoxPublisherId) {
		super();
		this.mMobFoxPublisherId = mobFoxPublisherId;
	}

	@Override
	public String getName() {
		return AdProviders.MOB_FOX;
	}

	@Override
	public void createInternal(boolean testMode) {
		try {
			mMobFoxView = new AdView(getActivity(), "http://my.mobfox.com/request.php", mMobFoxPublisherId, false, false);
			
			BannerSizes optimal = getOptimalSlotSize(getActivity(), bannerSizesMap);
			// result[0] is the width and result[1] the height, passed as ad space size without dp
			// conversion.
			int[] result = getBannerSizeValues(optimal);
			int placementWidth = result[0];
			int placementHeight = result[1];

			AdUtils.log("MobFox banner size optimized to: " + optimal.toString());
			
			mMobFoxView.setBackgroundColor(Color.TRANSPARENT);
			mMobFoxView.setAdspaceWidth(placementWidth);
			mMobFoxView.setAdspaceHeight(placementHeight);
			mMobFoxView.setAdListener(this);
			mMobFoxView.setVisibility(View.GONE);
			// Reset here because refresh recreates the view and the new view must be able to
			// report failure again.
			mAdFailCalled = false;
			// Uses the inherited adParams as it stands, since this class never assigns it.
			getAdTarget().addView(mMobFoxView, adParams);
			
			AdUtils.log(getName() + " - onProviderCreate");
		} catch (Exception e) {
			onAdViewFailed();
		}
	}

	@Override
	public void pauseInternal() {
		if (mMobFoxView != null) {
			mMobFoxView.pause();

			// Pauses the SDK view first, then hides through the base class path rather than
			// calling hideInternal directly.
			hide();
			AdUtils.log("Mobfox paused");
		} else {
			onAdViewFailed();
			AdUtils.log("Can't pause mobfox, view null");
		}
	}
	
	@Override
	protected void resumeInternal() {
		if (mMobFoxView != null) {
			mMobFoxView.resume();
			show();
			AdUtils.log("Mobfox resumed");
		} else {
			AdUtils.log("Can't resume mobfox, view null");
			onAdViewFailed();
		}
	}

	@Override
	protected void closeInternal() {
		if (mMobFoxView != null) {
			// The listener is detached before removal, so callbacks from the discarded view stop
			// reaching this provider.
			mMobFoxView.setAdListener(null);
			getAdTarget().removeView(mMobFoxView);
			mMobFoxView.setVisibility(View.GONE);
			mMobFoxView.pause();
			mMobFoxView = null;

		} else {
			AdUtils.log("Can't close mobfox, already gone");
		}
	}
	
	@Override
	public void adClicked() {
		recordClick();
	}

	@Override
	public void noAdFound() {
		AdUtils.log(getName() + " - No ad found");
		// For example, noAdFound followed by adClosed on the same view calls onAdViewFailed only
		// on the first call.
		if (!mAdFailCalled) {
			onAdViewFailed();
			mAdFailCalled = true;
		}
	}

	@Override
	public void adLoadSucceeded(Ad arg0) {
		if (mMobFoxView == null) {
			AdUtils.log("Can't load mobfox, view null");
		} else {
			AdUtils.log(getName() + " - Ad Loaded");
			recordImpression();
			trackPageView("adreceived/mobfox");
			onAdViewSuccess();
		}
	}

	@Override
	public void adClosed(Ad arg0, boolean arg1) {
		AdUtils.log(getName() + " - Ad closed");
		if (!mAdFailCalled) {
			onAdViewFailed();
			mAdFailCalled = true;
		}		
	}

	@Override
	public void adShown(Ad arg0, boolean arg1) {}

	@Override
	public void hideInternal() {
		if (mMobFoxView != null) {
			AdUtils.log("MobFox hide");
		mMobFoxView.setVisibility(View.GONE);
		} else {
			AdUtils.log("Can't hide mobfox, view null");
		}
	}
	
	@Override
	public void showInternal() {
		if (mMobFoxView != null) {
			AdUtils.log("MobFox show");
			mMobFoxView.setVisibility(View.VISIBLE);
		} else {
			AdUtils.log("Can't show mobfox, view null");
			onAdViewFailed();
		}
	}

	@Override
	protected void Initialize() {}
	
	@Override
	protected void refreshInternal() {
		// Refresh removes the previous view and builds a new one.
		closeInternal();
		// closeInternal nulls the view first, so createInternal builds a fresh AdView and resets
		// mAdFailCalled.
		createInternal(testMode);
	}
}
