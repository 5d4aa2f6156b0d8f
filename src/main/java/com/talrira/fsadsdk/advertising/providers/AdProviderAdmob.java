/*
 * Shows a Google Mobile Ads banner inside the manager's ad target layout and reports load results
 * back to the AdManager through the base-class callbacks. createInternal builds a new AdView,
 * picks the largest of three banner sizes that fits the screen, starts the request and adds the
 * view invisibly. showInternal and hideInternal then attach or detach the view and toggle its
 * visibility. Resume and refresh both destroy the current view and build a new one, so each gets a
 * fresh request. The view is held in a static field, so all instances of this class share one
 * view, and each method checks it for null first.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ad provider that uses the AdView from Google.
 */
@SuppressLint("NewApi")
public class AdProviderAdmob extends AdProvider {

    /**
     * Receives the AdView's events. It reads the shared static view, so a callback that arrives
     * after closeInternal has nulled it is logged and dropped.
     */
    protected class AdListener extends
            com.google.android.gms.ads.AdListener {
        private AdManager adManager;

        public AdListener(AdManager adManager) {
            this.adManager = adManager;
        }

        @Override
        public void onAdFailedToLoad(int error) {

            if (mAdView == null) {
                AdUtils.log("Can't onAdFailedToLoad admob, view is null");
                return;
            }
            // Maps the numeric SDK code onto AdRequestErrors by ordinal; the result is used only
            // for the log line.
            final AdRequestErrors aer = AdRequestErrors.fromInteger(error);
            AdUtils.log("admob Ad failed to load with error code: " + aer);
            onAdViewFailed();

        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (mAdView == null) {
                AdUtils.log("Can't load admob ad, view is null");
                // A load that completes with no view left still goes through hide(), which clears
                // adVisible and schedules hideInternal.
                hide();
                return;
            }
            recordImpression();
            // The impression is recorded before onAdViewSuccess, which may still pause the ad and
            // report failure if the host app is in the no-ads state.
            onAdViewSuccess();
            adManager.trackPageView("adreceived/admob");
        }

        @Override
        public void onAdLeftApplication() {
            AdUtils.log("Adbmob left application...");
        }

        @Override
        public void onAdOpened() {
            AdUtils.log("Admob - ad opened");
            // Opening the ad counts as a click for statistics.
            recordClick();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }
    }

    /**
     * Ordered largest first because getOptimalSlotSize returns the first entry that fits. At
     * density 2 on a 1280x720 screen, 728x90 needs 1456 px of width and fails, while 468x60 needs
     * 936x120 and is chosen.
     */
    private List<BannerSizes> bannerSizesMap = new ArrayList<BannerSizes>(Arrays.asList(BannerSizes.BANNER_728X90, BannerSizes.BANNER_468X60, BannerSizes.BANNER_320X50));

    private String mAdmobPubId;
    private static AdView mAdView = null;
    private String deviceId = "";

    public AdProviderAdmob(final String adMobID) {
        this.mAdmobPubId = adMobID;
    }

    public AdProviderAdmob(final String adMobID, final AdSize adSize) {
        this.mAdmobPubId = adMobID;
    }

    /**
     * A non-empty testDeviceId makes createInternal add it as a test device to every request.
     */
    public AdProviderAdmob(final String adMobID, final String testDeviceId) {
        this.mAdmobPubId = adMobID;
        this.deviceId = testDeviceId;

    }

    @Override
    public void createInternal(final boolean testMode) {
        try {
            mAdView = new AdView(getActivity());
            mAdView.setAdUnitId(mAdmobPubId);

            mAdView.setAdListener(new AdListener(getAdManager()));

            BannerSizes optimal = getOptimalSlotSize(getActivity(), bannerSizesMap);

            AdUtils.log("Optimal banner size for Admob is " + optimal);

            // toAdSize maps 728x90 to LEADERBOARD and 468x60 to FULL_BANNER.
            final AdSize bs = BannerSizes.toAdSize(optimal);
            AdUtils.log("AdMob banner size actual " + bs);
            mAdView.setAdSize(bs);
            mAdView.setBackgroundColor(Color.TRANSPARENT);


            AdRequest req;
            if (!deviceId.equalsIgnoreCase("")) {
                req = new AdRequest.Builder().addTestDevice(deviceId).build();
            } else {
                req = new AdRequest.Builder().build();
            }
            // The request starts before the view is attached, and the view is added invisible, so
            // nothing shows until showInternal runs.
            mAdView.loadAd(req);


            getAdTarget().addView(mAdView, adParams);
            mAdView.setVisibility(View.INVISIBLE);
            AdUtils.log(getName() + " - onProviderCreate");

        } catch (final Exception e) {
            AdUtils.log("Error initialising AdMob provider: " + e.getMessage());
            // Any exception while building or loading the view reports this provider to the
            // AdManager as failed.
            onAdViewFailed();
        }

    }

    @Override
    public void pauseInternal() {

        if (mAdView != null) {
            AdUtils.log("Pausing Google AdMob");
            mAdView.pause();
            // hide() here also marks the ad not visible and schedules hideInternal, which detaches
            // the view from the layout.
            hide();
        } else {
            onAdViewFailed();
            AdUtils.log("Can't pause admob, view null");
        }


    }

    @Override
    protected void Initialize() {
    }

    @Override
    protected void resumeInternal() {
        if (mAdView != null) {
            AdUtils.log("Admob resume");
            // Resume does not restart the paused view. It destroys it and builds a new one, which
            // issues a new request.
            closeInternal();
            createInternal(testMode);
        } else {
            onAdViewFailed();
            AdUtils.log("Can't resume admob, view null");
        }
    }

    @Override
    public void showInternal() {
        if (mAdView != null) {
            // hideInternal took the view out of the layout
            if (mAdView.getParent() == null)
                getAdTarget().addView(mAdView, adParams);
            mAdView.setVisibility(View.VISIBLE);
            mAdView.setBackgroundColor(Color.TRANSPARENT);
            mAdView.requestLayout();
            mAdView.setEnabled(true);
            AdUtils.log("admob - Show ad");
        } else {
            onAdViewFailed();
            AdUtils.log("Can't show admob, view null");

        }
    }

    @Override
    public void hideInternal() {

        if (mAdView != null) {
            // Hiding also detaches the view from its parent; showInternal adds it back.
            getAdTarget().removeView(mAdView);
            mAdView.setVisibility(View.GONE);
            mAdView.setEnabled(false);
        } else {
            AdUtils.log("Can't hide admob, view null");

        }
    }

    @Override
    protected void closeInternal() {

        if (mAdView != null) {
            getAdTarget().removeView(mAdView);
            mAdView.setVisibility(View.GONE);
            mAdView.destroy();
            // Nulling the static field makes later show, hide, pause and listener calls take their
            // null branches.
            mAdView = null;
            AdUtils.log("AdMob closed");
        } else {
            AdUtils.log("Can't close admob, view is null");
        }
    }

    @Override
    public String getName() {
        return "admob";
    }

    @Override
    protected void refreshInternal() {
        // This is the same close-then-create sequence that the base refresh() runs.
        closeInternal();
        createInternal(testMode);
        AdUtils.log("Refreshing admob");
    }
}
