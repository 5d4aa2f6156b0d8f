/*
 * Shows Amazon banners in an AdLayout added to the manager's ad target, with the provider itself
 * acting as the layout's listener. createInternal registers the app key, builds the layout and
 * requests an ad. Each successful load schedules reloadTask on a Handler to request another ad 60
 * seconds later, while a failed load sets adViewFailed so the task stops rescheduling itself.
 * Pause and resume only hide and show the existing layout. closeInternal cancels the pending
 * reload before removing and destroying the layout.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.os.Handler;
import android.view.View;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

/** The child class that uses the Amazon AdLayout to display ads from Amazon */
public class AdProviderAmazon extends AdProvider implements AdListener
{

    private String appKey;
    private AdLayout adView = null;
    private Handler handler = null;
    private static final int REFRESH_TIME_SECONDS = 60;

    /**
     * True when the Ad failed to return an ad. No point in attempting to reload it then.
     */
    private boolean adViewFailed = false;
    boolean portraitOnly = false;

    /**
     * Reloads the ad every REFRESH_TIME_SECONDS seconds while it is shown.
     */
    private Runnable reloadTask = new Runnable()
    {
        // Requests a new ad only while the layout is on screen. A hidden layout, as after
        // pauseInternal, re-checks every 60 seconds unless the last load failed. A successful
        // request reschedules itself through onAdLoaded, so this branch does not post again.
        public void run()
        {
            try
            {
                if (adView.isShown())
                {
                    AdUtils.log(getName() + " - Reloading ad");
                    adView.loadAd(new AdTargetingOptions());
                }
                else
                {
                    if (adViewFailed)
                    {
                        AdUtils.log(getName() + " - Ad loading failed, aborting reload task");
                    }
                    else
                    {
                        AdUtils.log(getName() + " - Ad not shown, postponing reload");
                        handler.postDelayed(reloadTask, REFRESH_TIME_SECONDS * 1000);
                    }
                }
            }
            catch (Exception e)
            {
                // Errors here, such as a null layout, report the provider as failed.
                e.printStackTrace();
                onAdViewFailed();
            }
        }
    };

    public AdProviderAmazon(String appKey)
    {
        this.appKey = appKey;
    }

    public AdProviderAmazon(final String appKey, boolean portraitOnly)
    {
        this.appKey = appKey;
        this.portraitOnly = portraitOnly;
    }

    public String getName()
    {
        return "amazon";
    }

    @Override
    public void createInternal(final boolean testMode)
    {
        try
        {
            // Created lazily on the thread running createInternal, which is the UI thread when
            // called from create(), so reloadTask also runs there.
            if (handler == null)
                handler = new Handler();
            AdUtils.log(getName() + " - onProviderCreate");

            // The app key, logging and test mode are set globally on every create; testMode comes
            // from create().
            AdRegistration.setAppKey(appKey);
            if (AdUtils.logEnabled)
                AdRegistration.enableLogging(true);
            if (testMode)
                AdRegistration.enableTesting(true);

            adView = new AdLayout(getActivity());
            adView.setLayoutParams(adParams);
            adView.setListener(this);
            getAdTarget().addView(adView);

            // Cleared so that a new layout starts with reloads allowed.
            adViewFailed = false;

            AdUtils.log(getName() + " - loading ad");
            // REFRESH_TIME_SECONDS * 1000 gives a 60000 ms request timeout, the same span as the
            // reload delay.
            adView.setTimeout(REFRESH_TIME_SECONDS * 1000);
            adView.loadAd(new AdTargetingOptions());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            onAdViewFailed();
        }
    }

    @Override
    protected void closeInternal()
    {
        // Cancelling the pending reload first keeps reloadTask from calling loadAd on the
        // destroyed layout.
        if (handler != null)
            handler.removeCallbacks(reloadTask);
        if (adView != null)
        {
            getAdTarget().removeView(adView);
            adView.destroy();
        }
    }

    @Override
    public void hideInternal()
    {
        if (adView != null)
            adView.setVisibility(View.GONE);
    }

    @Override
    public void onAdDismissed(Ad arg0)
    {
    }

    @Override
    public void showInternal()
    {
        if (adView != null)
            adView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void pauseInternal()
    {
        // Only hides the layout; the pending reload sees it as not shown and postpones itself.
        hideInternal();
    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError error)
    {
        AdUtils.log(getName() + " - Ad loading failed - " + error.getMessage());
        onAdViewFailed();
        // Set after the manager has been told. reloadTask reads it only when the layout is not
        // shown, and then stops the chain.
        adViewFailed = true;
    }

    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties)
    {
        AdUtils.log(getName() + " - " + "Ad loaded");
        trackPageView("adreceived/amazon");
        // Cleared so that the reload chain keeps going after a later hide.
        adViewFailed = false;
        // schedule the next reload, in place of any that is pending
        handler.removeCallbacks(reloadTask);
        handler.postDelayed(reloadTask, REFRESH_TIME_SECONDS * 1000);
        onAdViewSuccess();
    }

    @Override
    public void onAdExpanded(Ad ad)
    {
        // empty as required by listener
    }

    @Override
    public void onAdCollapsed(Ad ad)
    {
        // empty as required by listener
    }

    @Override
    protected void resumeInternal()
    {
        // Shows the existing layout without a new request; the reload chain resumes loading once
        // the layout is visible.
        showInternal();
    }

    @Override
    protected void refreshInternal()
    {
        // Requests a new ad into the existing layout instead of rebuilding it.
        if (adView != null)
            adView.loadAd(new AdTargetingOptions());
    }

    @Override
    protected void Initialize()
    {
    }

}
