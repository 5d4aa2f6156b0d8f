/*
 * Wraps an InMobi IMBanner as an ad provider. It initialises the SDK with the app id and picks the
 * largest of three banner sizes that the base class finds fits. It adds the banner to the ad
 * target and loads it. Listener callbacks map success, failure and clicks onto the base class's
 * success, failure, impression and click reporting. Show and resume make the banner visible and
 * set a 60 refresh interval, while hide and pause make it gone and set -1. closeInternal detaches
 * it and clears banner, which the callbacks check.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@SuppressLint ( "NewApi" )
public class AdProviderInMobi extends AdProvider implements IMBannerListener {
    private IMBanner                  banner               = null;
    private String                    inMobiId             = null;
    // Candidate sizes from largest to smallest, passed to the base class's getOptimalSlotSize.
    private List<AdProvider.BannerSizes> bannerSizesMap    = new ArrayList<AdProvider.BannerSizes>(Arrays.asList(
    AdProvider.BannerSizes.BANNER_728X90,
    AdProvider.BannerSizes.BANNER_468X60,
    AdProvider.BannerSizes.BANNER_320X50));

    public AdProviderInMobi(String inMobiId) {
        this.inMobiId = inMobiId;
    }

    public AdProviderInMobi(String inMobiId, boolean portraitOnly) {
        this.inMobiId = inMobiId;
        // portraitOnly is a field of the base class.
        this.portraitOnly = portraitOnly;
    }

    @Override
    protected void Initialize() {
        InMobi.initialize(getActivity(), inMobiId);

    }

    @Override
    public String getName() {
        return "in_mobi";
    }

    @Override
    public void createInternal(boolean testMode) {
        // Cleared first and set to true only after the banner has been added, so any exception
        // leaves it false.
        createDone = false;
        int bannerSize = 15;
        try {
            AdUtils.log(getName() + " - onProviderCreate");
            if(AdUtils.logEnabled) {
                InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG);
            }
            BannerSizes optimal = getOptimalSlotSize(getActivity(), bannerSizesMap);
            // Maps the chosen size to the numeric code IMBanner takes; 320x50 and any unlisted
            // value both give 15.
            switch(optimal) {
            case BANNER_120X600:
                bannerSize = 13;
                break;
            case BANNER_300X250:
                bannerSize = 10;
                break;
            case BANNER_320X50:
                bannerSize = 15;
                break;
            case BANNER_468X60:
                bannerSize = 12;
                break;
            case BANNER_728X90:
                bannerSize = 11;
                break;
            default:
                bannerSize = 15;
                break;
            }
            AdUtils.log("InMobi banner size optimal set to " + optimal);
            banner = new IMBanner(getActivity(), inMobiId, bannerSize);
            // The banner starts with refresh interval -1; showInternal and resumeInternal later
            // set 60.
            banner.setRefreshInterval(-1);
            banner.setBackgroundColor(Color.TRANSPARENT);
            banner.setIMBannerListener(this);
            banner.loadBanner();

            AdUtils.log(getName() + " - Called load ad");
            // adParams comes from the base class and fixes where the banner sits in the target.
            getAdTarget().addView(banner, adParams);
            banner.setBackgroundColor(Color.TRANSPARENT);
            createDone = true;

        } catch (Exception e) {
            banner = null;
            AdUtils.log(getName() + " " + e.getMessage());
            onAdViewFailed();
        } catch (OutOfMemoryError e) {
            banner = null;
            AdUtils.log(getName() + " Out of memory");
            onAdViewFailed();
        }
    }

    @Override
    protected void closeInternal() {
        if (banner != null) {
            getAdTarget().removeView(banner);
            // The listener is detached and banner cleared, so a callback arriving later finds
            // banner null.
            banner.setIMBannerListener(null);
            banner = null;
        }
    }

    @Override
    public void onBannerInteraction(IMBanner imBanner,
            Map<String, String> params) {
    	// A banner interaction counts as a click both for page tracking and for the base class.
    	trackPageView("adclicked/inmobi");
        recordClick();
    }

    @Override
    public void onBannerRequestFailed(IMBanner imBanner, IMErrorCode errorCode) {
        AdUtils.log(getName() + " - Banner failed with error " + errorCode.name());
        // The banner is closed before failure is reported.
        close();
        onAdViewFailed();
    }

    @Override
    public void onBannerRequestSucceeded(IMBanner imBanner) {
        // banner is null once closeInternal has run, so a late success hides the provider instead
        // of reporting an impression.
        if(banner==null){
            AdUtils.log("Can't load inmobi ad, view is null");
            hide();
        } else {
            onAdViewSuccess();
            recordImpression();
            trackPageView("adreceived/inmobi");
        }
    }

    @Override
    public void onDismissBannerScreen(IMBanner imBanner) {
    }

    @Override
    public void onLeaveApplication(IMBanner imBanner) {
    }

    @Override
    protected void resumeInternal() {
        AdUtils.log("InMobi RESUME");
        if(banner!=null){
            banner.setVisibility(View.VISIBLE);
            banner.setRefreshInterval(60);
        } else {
            AdUtils.log("InMobi banner is null can't resume");
            onAdViewFailed();
        }
    }

    @Override
    public void pauseInternal() {
        AdUtils.log("InMobi PAUSE");
        if(banner!=null){
            banner.setVisibility(View.GONE);
            banner.setRefreshInterval(-1);
        } else {
            // Unlike hideInternal, pausing with no banner also reports the provider as failed.
            onAdViewFailed();
            AdUtils.log("Can't pause inmobi, view null");
        }
    }

    @Override
    public void showInternal() {
        AdUtils.log("InMobi SHOW");
        if(banner!=null){
            banner.setVisibility(View.VISIBLE);
            banner.setRefreshInterval(60);
        } else{
            AdUtils.log("Can't show inmobi, view null");
            onAdViewFailed();
        }
    }
    @Override
    public void onShowBannerScreen(IMBanner imBanner) {
        AdUtils.log("InMobi SHOWBANNER");
        if(banner!=null){
            banner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void refreshInternal() {
        if(banner!=null) {
            // Reloads the banner on demand instead of waiting for the refresh interval.
            banner.loadBanner();
            AdUtils.log("InMobi banner refresh done");
        }
    }
    @Override
    public void hideInternal() {
        AdUtils.log("InMobi HIDE");
        if(banner!=null){
            banner.setVisibility(View.GONE);
            banner.setRefreshInterval(-1);
        } else{
            AdUtils.log("Can't hide inmobi, view null");
        }
    }
}
