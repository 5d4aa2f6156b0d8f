package com.talrira.fsadsdk.advertising.analytics;

import android.app.Activity;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Tracks events and page views to Google Analytics.
 */
public class GoogleAnalyticsProvider implements IAnalyticsProvider {
	private Activity mActivity;
	/**
	 * Overwritten by setMainEventId; used as the event category for everything not listed as an ad
	 * event.
	 */
	private String CATEGORY_ID = "FS_Event";
	
	/**
	 * The category used for ad events.
	 */
	private String AD_CATEGORY_ID = "AD_Event";
	
	private boolean isTracking;
	private GoogleAnalytics mGoogleAnalytics = null;
	private Tracker mTracker;
	
	/**
	 * Creates a new tracker.
	 * 
	 * @param gaId Google Analytics identifier used when tracking events.
	 * @param activity Activity for the tracker to use.
	 */
	public GoogleAnalyticsProvider(String gaId, Activity activity)
	{
		this.mActivity = activity;
		mGoogleAnalytics = GoogleAnalytics.getInstance(activity);
		AdUtils.log("Initing tracker with ID - " + gaId);
		// The tracker is created once per provider instance, and the id is also stored on it as
		// ga_trackingId.
		mTracker = mGoogleAnalytics.newTracker(gaId);
		mTracker.set("ga_trackingId", gaId);
	}

	/**
	 * Sets the category used for events.
	 */
	@Override
	public void setMainEventId(String mainEventString) {
		CATEGORY_ID = mainEventString;
		
		AdUtils.log("Google Analytics category id: " + mainEventString);
	}
	
	/**
	 * Start tracking. Should be called when you enter the app.
	 */
	@Override
	public void startTracking() {
		mGoogleAnalytics.reportActivityStart(mActivity);		
		isTracking = true;
	}
	
	/**
	 * Stop tracking. Should be called when you leave the app.
	 */
	@Override
	public void stopTracking() {
		mGoogleAnalytics.reportActivityStop(mActivity);
		isTracking = false;
	}
	
	
	/**
	 * Track page view.
	 * @param page The name of the screen displayed.
	 */
	@Override
	public void trackPageView(String page)
	{
		try {
			if(mTracker!=null && isTracking)
			{
				String category = CATEGORY_ID;
				
				// The page is sent with a leading slash as both the screen name and the event
				// action, e.g. "adclicked/x" becomes "/adclicked/x".
				String action = "/" + page;
				final String[] parts = page.split("/");
				if(parts!=null && parts.length > 0)
				{					
					// Pages starting with these prefixes go to the ad category instead of the main
					// category. Matching is on the prefix and is case sensitive.
					if( page.startsWith("adreceived")
							|| page.startsWith("adclicked") 
							|| page.startsWith("providerpriority") 
							|| page.startsWith("rateApp") 
							|| page.startsWith("askRating") 
							|| page.startsWith("apprelease")) {
						
						category = AD_CATEGORY_ID;
					}
				}
				
				mTracker.setPage(action);
				// Any exception from here, such as a null page, is swallowed so tracking never
				// breaks the caller.
				mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
			}
		} catch(Exception e) {
			// Something went wrong, ignore
		}
	}
}
