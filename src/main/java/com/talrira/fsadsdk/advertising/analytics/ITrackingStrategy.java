package com.talrira.fsadsdk.advertising.analytics;

/**
 * Turns a page view string into the analytics service's own events.
 */
public interface ITrackingStrategy {
	public void track(String trackingData);
}
