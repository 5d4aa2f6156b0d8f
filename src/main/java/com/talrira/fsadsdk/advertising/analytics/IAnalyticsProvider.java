/*
 * Hooks an analytics service implements: start and stop tracking, record a page view and set the
 * main event id.
 */
package com.talrira.fsadsdk.advertising.analytics;

public interface IAnalyticsProvider {
	public void startTracking();
	public void stopTracking();
	public void trackPageView(String page);
	public void setMainEventId(String mainEventString);
}
