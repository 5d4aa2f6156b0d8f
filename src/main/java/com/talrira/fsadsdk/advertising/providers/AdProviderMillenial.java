/*
 * Shows a Millennial Media banner through the shared AdProvider lifecycle. createInternal asks
 * getOptimalSlotSize to choose among a fixed list of sizes, then builds an MMAdView sized in dp.
 * It adds the view hidden at the bottom centre of the ad target and requests an ad. The SDK
 * answers through requestCompleted or requestFailed, which report to the base class with
 * onAdViewSuccess or onAdViewFailed. Show, hide, pause and resume only toggle visibility, refresh
 * asks the same view for a new ad, and close removes the view and nulls the field that every later
 * callback checks.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public class AdProviderMillenial extends AdProvider implements RequestListener {

	private MMAdView millennialAdView = null;
	private String millennialId = null;
	/**
	 * Application id sent instead of millennialId when createInternal runs with testMode true.
	 */
	private String millennialTestId = "28913";
	/**
	 * Candidate slot sizes handed to getOptimalSlotSize; only these three can ever be requested
	 * from Millennial.
	 */
	private List<BannerSizes> bannerSizesMap = new ArrayList<BannerSizes>(Arrays.asList(AdProvider.BannerSizes.BANNER_728X90, 
			AdProvider.BannerSizes.BANNER_480X60, AdProvider.BannerSizes.BANNER_320X50));
	
	public AdProviderMillenial(String millID) {
		super();
		millennialId = millID;
	}

	@Override
	public void createInternal(boolean testMode) {
		try {
			BannerSizes optimal = getOptimalSlotSize(getActivity(), bannerSizesMap);
			AdUtils.log("Optimal banner size for millenial is " + optimal);
			// bSize[0] is the width and bSize[1] the height, both in dp, since they are converted
			// from dip units further down.
			int[] bSize = getBannerSizeValues(optimal);
			int placementWidth = bSize[0];
			int placementHeight = bSize[1];
			
			AdUtils.log(getName() + " - onProviderCreate");
			millennialAdView = new MMAdView(getActivity());
			millennialAdView.setApid(testMode ? millennialTestId : millennialId);
			millennialAdView.setListener(this);
			millennialAdView.setId(MMSDK.getDefaultAdId()); // Assign an ID.
			millennialAdView.setWidth(placementWidth);
			millennialAdView.setHeight(placementHeight);
			
			// LayoutParams need pixels: for example 320 dp on a screen of density 2.0 gives 640
			// px, and the int cast drops any fraction.
			int adWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placementWidth, getActivity().getResources().getDisplayMetrics());
			int adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placementHeight, getActivity().getResources().getDisplayMetrics());
			adParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
			adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			millennialAdView.setLayoutParams(adParams);
			MMRequest request = new MMRequest();
			millennialAdView.setMMRequest(request);
			millennialAdView.setVisibility(View.GONE); // Hide the ad until it has loaded.
			
			getAdTarget().addView(millennialAdView);
			// Starts the request; the result comes back through the listener set above, not as a
			// return value.
			millennialAdView.getAd();
			millennialAdView.setBackgroundColor(Color.TRANSPARENT);
		} catch (Exception e) {
			AdUtils.log("Error initialising AdMob provider: " + e.getMessage());
			onAdViewFailed();
		}
	}

	@Override
	public void pauseInternal() {
		if (millennialAdView != null) {
			millennialAdView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void resumeInternal() {
		// A missing view on resume is treated as a failed ad, not just logged.
		if (millennialAdView != null) {
			millennialAdView.setVisibility(View.VISIBLE);
		} else {
			AdUtils.log("Can't resume millenial, view null");
			onAdViewFailed();
		}
	}

	@Override
	protected void closeInternal() {
		if (millennialAdView != null) {
			getAdTarget().removeView(millennialAdView);
			// Nulling the field is what requestCompleted and requestFailed test to ignore results
			// that arrive after close.
			millennialAdView = null;
		} else {
			AdUtils.log("Can't close millenial, already closed");
		}		
	}

	@Override
	public void showInternal() {
		if (millennialAdView != null) {
			millennialAdView.setVisibility(View.VISIBLE);
		} else {
			onAdViewFailed();
			AdUtils.log("Can't show millenial, view null");
		}
	}

	@Override
	public void hideInternal() {
		if (millennialAdView != null) {
			millennialAdView.setVisibility(View.GONE);
		} else {
			AdUtils.log("Can't hide millenial, view null");
		}
	}

	@Override
	public String getName() {
		return AdProviders.MILLENNIAL;
	}

	@Override
	public void MMAdOverlayClosed(MMAd arg0) {}

	@Override
	public void MMAdOverlayLaunched(MMAd arg0) {}

	@Override
	public void MMAdRequestIsCaching(MMAd arg0) {}

	@Override
	public void onSingleTap(MMAd arg0) {
		recordClick();
	}

	@Override
	public void requestCompleted(MMAd arg0) {
		// A request can finish after closeInternal; pauseInternal then finds the view null and
		// does nothing, so nothing is shown or counted.
		if (millennialAdView == null) {
			AdUtils.log("Can't complete millenial request, adview is null");
			pauseInternal();
		} else {
			AdUtils.log("millennial - Received ad");
			onAdViewSuccess();
			trackPageView("adreceived/millennial");
			recordImpression();
		}	
	}

	@Override
	public void requestFailed(MMAd ad, MMException error) {
		if (millennialAdView == null) {
			AdUtils.log("Failed millenial request, adview is null");
		} else {
			AdUtils.log("millennial Ad failed to load with error code: " + error.getCode());
			onAdViewFailed();
		}
	}

	@Override
	protected void refreshInternal() {
		// Refresh reuses the existing view and its listener, so the answer again arrives in
		// requestCompleted or requestFailed.
		if (millennialAdView != null) {
			millennialAdView.getAd();
		} else {
			AdUtils.log("Can't refresh millenial, view null");
		}
	}

	@Override
	protected void Initialize() {
		MMSDK.initialize(getActivity());
	}
}
