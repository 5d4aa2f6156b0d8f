/*
 * Adapts the Flurry agent to the provider interface. startTracking opens a session on the stored
 * activity with verbose logging and raises a flag. trackPageView forwards page strings to the
 * injected strategy only while that flag is set, and the strategy decides how each string becomes
 * an event. stopTracking clears the flag and ends the session.
 */
package com.talrira.fsadsdk.advertising.analytics;

import android.app.Activity;
import android.util.Log;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.flurry.android.FlurryAgent;

public class FlurryAnalyticsProvider implements IAnalyticsProvider {
	private Activity mActivity;
    private String mAnalyticsId;
    private ITrackingStrategy trackingStrategy;
    private boolean isTracking;
    
	public FlurryAnalyticsProvider(Activity activity, String analyticsId, ITrackingStrategy strategy)
	{
		AdUtils.log("Flurry provider created");
		this.mActivity = activity;
		this.mAnalyticsId = analyticsId;
		
		this.trackingStrategy = strategy;
	}
	
	@Override
	public void startTracking() {
		try {
			AdUtils.log("Starting Flurry tracking...");
			
			FlurryAgent.setLogEnabled(true);
			FlurryAgent.setLogEvents(true);
			FlurryAgent.setLogLevel(Log.VERBOSE);
			
			FlurryAgent.onStartSession(mActivity, mAnalyticsId);
			
			// The flag is set only after the session opens, so a failed start leaves later page
			// views dropped.
			isTracking = true;
		} catch(Exception e) {
			AdUtils.log("Could not start Flurry session");
		}
	}
	
	/**
	 * Stop tracking. Should be called when you leave the app.
	 */
	@Override
	public void stopTracking() {
		isTracking = false;
		FlurryAgent.onEndSession(mActivity);
		
		AdUtils.log("Stopped Flurry tracking...");
	}
	
	
	@Override
	public void trackPageView(String page) {
		try {
			if(isTracking) {
				AdUtils.log("Tracking page: " + page);
				
				// Any exception thrown by the strategy is logged here and the page view is lost.
				trackingStrategy.track(page);
			}
		} catch(Exception e) {
			AdUtils.log("Flurry: could not track page: " + e.getMessage());
		}
	}

	@Override
	public void setMainEventId(String mainEventString) {
		// We just ignore this for Flurry
	}
	
	

}
