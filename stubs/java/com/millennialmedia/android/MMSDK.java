// Stand-in for the Millennial Media SDK: only the members this game calls; no network.
package com.millennialmedia.android;

import android.content.Context;

public class MMSDK {
	public static void initialize(Context context) {
	}

	/** A fixed view id for the ad view. */
	public static int getDefaultAdId() {
		return 0x4D4D0001;
	}
}
