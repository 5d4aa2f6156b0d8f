// Stand-in for the InMobi SDK: only the members this game calls; no network.
package com.inmobi.commons;

import android.content.Context;

public class InMobi {
	public enum LOG_LEVEL {
		DEBUG
	}

	public static void initialize(Context context, String appId) {
	}

	public static void setLogLevel(LOG_LEVEL level) {
	}
}
