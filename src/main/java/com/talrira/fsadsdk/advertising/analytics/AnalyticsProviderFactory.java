/*
 * Maps a numeric provider id to an analytics provider. Id 2 builds a Flurry provider that uses the
 * given tracking strategy. Id 1, or any unknown id, falls through to Google Analytics, which
 * ignores the strategy.
 */
package com.talrira.fsadsdk.advertising.analytics;

import android.app.Activity;

public class AnalyticsProviderFactory {
	public static final int GOOGLE_ANALYTICS_PROVIDER = 1;
	public static final int FLURRY_ANALYTICS_PROVIDER = 2;
	
	public static IAnalyticsProvider create(int providerId, Activity activity, String analyticsId, ITrackingStrategy strategy) {
		IAnalyticsProvider provider;
		
		switch(providerId) {
		case FLURRY_ANALYTICS_PROVIDER:
			provider = new FlurryAnalyticsProvider(activity, analyticsId, strategy);
			break;
		case GOOGLE_ANALYTICS_PROVIDER:
		default:
			provider = new GoogleAnalyticsProvider(analyticsId, activity);
			break;	
		}
		
		return provider;
	}
}
