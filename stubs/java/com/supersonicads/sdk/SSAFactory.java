// Stand-in for the Supersonic Ads SDK: only the members this game calls; no network.
package com.supersonicads.sdk;

import android.app.Activity;

public class SSAFactory {
	private static SSAPublisher sPublisher;

	public static synchronized SSAPublisher getPublisherInstance(Activity activity) {
		if (sPublisher == null)
			sPublisher = new SSAPublisher();
		return sPublisher;
	}
}
