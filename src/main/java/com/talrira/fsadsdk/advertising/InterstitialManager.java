/*
 * Rotates through a list of interstitial providers, loading one at a time and showing it once it
 * has loaded. Providers report back through onInterstitialLoaded and onInterstitialViewFailed, and
 * the end of a shown ad arrives through onIntersitialViewSuccess. interstitialState gates the
 * flow: a load starts only from willLoad and a show runs only from loaded. A failure records the
 * provider's name, moves to the next index and retries until every provider has failed once. At
 * that point the listener is sent allProvidersFailed and the round resets.
 */
package com.talrira.fsadsdk.advertising;

import android.app.Activity;
import android.os.Handler;

import com.talrira.fsadsdk.advertising.Comparators.InterstitialProviderComparator;
import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialProvider;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.util.ArrayList;
import java.util.List;

public class InterstitialManager {

    /**
     * Position of the next provider to try. After a failure it can run past the end of the list,
     * and the next load wraps it back to 0.
     */
    int mCurrentAdInterstitialIdx = 0;
    /**
     * Stays set after a successful load and show, so the next load reuses the same provider. Only
     * a failure or a thrown load clears it, which advances or restarts the rotation.
     */
    InterstitialProvider mCurrentInterstitialProvider = null;
    List<InterstitialProvider> mInterstitialProviders = new ArrayList<InterstitialProvider>();
    Activity mCurrentActivity = null;
    int mCurrentFailCount = 0;
    protected AdState interstitialState = AdState.willLoad;
    /**
     * Names of providers that failed in the current round. Their count is compared with the
     * provider list size to decide when to stop trying.
     */
    List<String> mFailedProviders = new ArrayList<String>();
    public InterstitialEventListener interstitialEventListener;
    
    public enum AdState {initialising,loading, loaded, showing, dismissed,willLoad,paused};
    
    public InterstitialManager(Activity a)
    {
    	mCurrentActivity = a;
    }
    public InterstitialManager(Activity a,  InterstitialEventListener listener)
    {
    	mCurrentActivity = a;
    	interstitialEventListener = listener;
    	
    }

    
    public void addInterstitialProvider(InterstitialProvider p)
    {
    	AdUtils.log("Adding interstitial provider " + p.getName());
    	// The provider receives the manager before initialise so it can call back into it. It
    	// joins the rotation only after initialise returns.
    	p.setManager(this);
        p.initialise();
        AdUtils.log("Initialised " + p.getName());
    	mInterstitialProviders.add(p);           

    }

    public boolean isEnabled()
    {
    	return (mInterstitialProviders.size() > 0);
    }

    public void reorderInterstitials(String priorityString)
    {

        // The comparator's sort keeps only providers named in priorityString, so any provider left
        // out of the string is removed from the rotation.
        if(mInterstitialProviders.size() > 0) {
            InterstitialProviderComparator iComparator = new InterstitialProviderComparator(priorityString);
            mInterstitialProviders = iComparator.sort(mInterstitialProviders);
        }
    }

    public void onIntersitialViewSuccess()
    {

        if (null != interstitialEventListener)
            interstitialEventListener.onDismiss();
        
        interstitialState = AdState.willLoad;
    }

    public void showInterstitial()
    {
        try {
            if (mCurrentInterstitialProvider!= null) {
                // This method does not change the state. It stays loaded until
                // onIntersitialViewSuccess, so a second call before then shows the same provider
                // again.
                if(interstitialState != AdState.loaded)
                {
                    AdUtils.log("Cannot show, state is currently: " + interstitialState );
                } else {
                    AdUtils.log("Showing interstitial - " + mCurrentInterstitialProvider.getName());
                    mCurrentInterstitialProvider.show();

                    if (null != interstitialEventListener)
                        interstitialEventListener.onShow();
                }
            }
        } catch (Exception e) {
            AdUtils.log("Error showing interstitial: " + e.getMessage());
        }
    }

    public void loadInterstitial() {

        // With no providers this check is also true (0 >= 0), so the listener receives
        // allProvidersFailed instead of a load attempt. With three providers, after a, b and c
        // have each failed, the list holds three names, so it is cleared and nothing loads until
        // the caller asks again.
        if (mFailedProviders.size() >= mInterstitialProviders.size()) {
            mFailedProviders.clear();
            AdUtils.log("All interstitial providers failed. Will not load this time. Reseting.");
            if (null != interstitialEventListener)
            {
                interstitialEventListener.allProvidersFailed();
            }
            
        } else {
            loadInterstitial(2000);
        }
    }

    private void loadInterstitial(long timeOut) {

        AdUtils.log("Called load interstitial");
        try {
            if(mInterstitialProviders == null || mInterstitialProviders.size() == 0)
            {
                AdUtils.log("No interstitial providers, returning.");
                return;
            }

            if(interstitialState != AdState.willLoad)
            {
                AdUtils.log("Cannot load, adstate is: " + interstitialState );
                return;
            }

            interstitialState = AdState.loading;

            if (mInterstitialProviders.size() >= 1)
            {
                if(mCurrentAdInterstitialIdx >= mInterstitialProviders.size())
                {
                    mCurrentAdInterstitialIdx = 0;
                }

                if (mCurrentInterstitialProvider == null)
                {
                    mCurrentInterstitialProvider = mInterstitialProviders.get(mCurrentAdInterstitialIdx);
                }


                AdUtils.log("Loading interstitial - " + mCurrentInterstitialProvider.getName() + " current index is: " + mCurrentAdInterstitialIdx + ", delay is " + timeOut);
                // Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one. The provider's load runs on that thread after timeOut
                // milliseconds.
                Handler h = new Handler();
                 h.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         try {
                         	
                            if(null!= interstitialEventListener)
                            {
                                interstitialEventListener.onLoad();
                            }
                             mCurrentInterstitialProvider.loadInterstitial();

                         }catch(Exception e)
                         {
                             // A throwing provider resets rotation to the first entry and lets
                             // the next load request start again.
                             AdUtils.log("Error loading interstitial: " + e.getMessage());
                             mCurrentAdInterstitialIdx = 0;
                             mCurrentInterstitialProvider = null;
                             interstitialState = AdState.willLoad;
                         }
                     }
                 }, timeOut);
            }
        }catch(Exception e)
        {
            AdUtils.log("Error loading interstitial: " + e.getMessage());
            interstitialState = AdState.willLoad;
        }

    }

    public void onInterstitialViewFailed()
    {
        try {

        	if (null != interstitialEventListener)
        		interstitialEventListener.failedToReceiveAd();
        	
            AdUtils.log("Failed to load interstitial");

            if (!mFailedProviders.contains(mCurrentInterstitialProvider.getName())) {
                mFailedProviders.add(mCurrentInterstitialProvider.getName());
            }
            
            // Moving the index and clearing the provider make the retry pick the next entry. With
            // three providers, a failure at index 2 leaves the index at 3, and the next load wraps
            // it to 0.
            mCurrentAdInterstitialIdx += 1;
            mCurrentInterstitialProvider = null;
            interstitialState = AdState.willLoad;
            // The retry goes through the public check, so it is skipped once every provider has
            // failed in this round.
            loadInterstitial();
            
        } catch (Exception e) {
        	
            AdUtils.log("Error getting interstitial: " + e.getMessage());
        }
    }
    
    public Activity getActivity()
    {
    	return mCurrentActivity;
    }

    public void onInterstitialLoaded()
    {
        if (null != interstitialEventListener)
            interstitialEventListener.receivedAd();
        // A load that succeeds starts a new round, so providers that failed before are tried again.
        mFailedProviders.clear();
        interstitialState = AdState.loaded;
    }

}
