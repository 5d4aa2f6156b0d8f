// Stand-in for the Amazon Mobile Ads SDK: only the members this game calls; no network.
package com.amazon.device.ads;

public class AdRegistration {
	public static void setAppKey(String appKey) {
	}

	public static void enableLogging(boolean enable) {
	}

	public static void enableTesting(boolean enable) {
	}
}
