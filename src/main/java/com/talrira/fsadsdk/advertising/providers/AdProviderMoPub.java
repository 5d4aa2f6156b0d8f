/*
 * Shows a MoPub banner through the shared AdProvider lifecycle. createInternal creates a MoPubView
 * and, on devices that DeviceCapabilities reports as "tablet", uses the tablet ad unit. It then
 * starts loading, hides the view and adds it full width at the bottom of the ad target. The
 * BannerAdListener callbacks turn loads into impressions and success, clicks into recorded clicks,
 * and errors into onAdViewFailed. Refresh reloads the same view, and close removes, destroys and
 * nulls it, which the callbacks check.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.DeviceCapabilities;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class AdProviderMoPub extends AdProvider implements MoPubView.BannerAdListener {

	private MoPubView mMoPubView = null;
	private String moPubPublisherId;
	private String tabletId;

	public AdProviderMoPub(String bannerId, String tabletId) {
		super();
		moPubPublisherId = bannerId;
		this.tabletId = tabletId;
	}

	@Override
	public String getName() {
		return "mopub";
	}

	@Override
	public void createInternal(boolean testMode) {
		try {
			AdUtils.log(getName() + " - onProviderCreate");
			mMoPubView = new MoPubView(getActivity());
			
			// The tablet id overwrites moPubPublisherId itself, so any later create on the same
			// object also uses the tablet id.
			if ("tablet".equals(DeviceCapabilities.getDeviceType(getActivity()))) {
				moPubPublisherId = tabletId;
			}
			// Full width and wrapped height at the bottom; MoPub sizes the creative itself, so no
			// slot size is chosen here.
			adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mMoPubView.setBackgroundColor(Color.TRANSPARENT);
			mMoPubView.setAdUnitId(moPubPublisherId);
			mMoPubView.loadAd();
			
			mMoPubView.setVisibility(View.GONE);
			mMoPubView.setBannerAdListener(this);
			// With autorefresh on, each new load that reaches onBannerLoaded records another
			// impression and success.
			mMoPubView.setAutorefreshEnabled(true);
			getAdTarget().addView(mMoPubView, adParams);
			
			AdUtils.log(getName() + " - Called load ad");
		} catch (Exception e) {
			AdUtils.log(getClass() + " - Error creating object.");
			onAdViewFailed();
		}
	}

	@Override
	public void onBannerExpanded(MoPubView arg0) {}

	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
		// After closeInternal the field is null, so a late failure is only logged.
		if (mMoPubView == null) {
			AdUtils.log("Can't onAdFailedToLoad mopub, view is null");
		} else {
			AdUtils.log("mopub Ad failed to load with error code: " + errorCode);
			onAdViewFailed();
		}
	}

	@Override
	public void onBannerLoaded(MoPubView arg0) {
		// A load arriving after close is hidden instead of counted.
		if (mMoPubView == null) {
			AdUtils.log("Can't load mopub ad, view is null");
			hide();
		} else {
			recordImpression();
			onAdViewSuccess();
			trackPageView("adreceived/mopub");
		}
	}

	@Override
	public void onBannerClicked(MoPubView arg0) {
		recordClick();
	}

	@Override
	public void onBannerCollapsed(MoPubView arg0) {}

	@Override
	protected void closeInternal() {
		if (mMoPubView != null) {
			getAdTarget().removeView(mMoPubView);
			mMoPubView.destroy();
			mMoPubView = null;
		} else {
			AdUtils.log("Can't close mopub, already closed");
		}
	}

	@Override
	public void pauseInternal() {
		if (mMoPubView != null) {
			AdUtils.log("Pausing MoPub");
			mMoPubView.setVisibility(View.GONE);
		} else {
			// Unlike the Millennial provider, pausing with no view counts as a failed ad.
			onAdViewFailed();
			AdUtils.log("Can't pause mopub, view null");
		}
	}

	@Override
	protected void resumeInternal() {
		if (mMoPubView != null) {
			AdUtils.log("Resuming MoPub");
			mMoPubView.setVisibility(View.VISIBLE);
		} else {
			AdUtils.log("Can't resume mopub, view null");
			onAdViewFailed();
		}
	}

	@Override
	public void hideInternal() {
		if (mMoPubView != null) {
			AdUtils.log("Hide MoPub");
			mMoPubView.setVisibility(View.GONE);
		} else {
			AdUtils.log("Can't hide mopub, view null");
		}
	}

	@Override
	public void showInternal() {
		if (mMoPubView != null) {
			AdUtils.log("Show MoPub");
			mMoPubView.setVisibility(View.VISIBLE);
		} else {
			onAdViewFailed();
			AdUtils.log("Can't show mopub, view null");
		}
	}

	@Override
	protected void Initialize() {}

	@Override
	protected void refreshInternal() {
		// Refresh is silently skipped once the view has been closed.
		if (mMoPubView != null) {
			mMoPubView.loadAd();
		}		
	}
}
