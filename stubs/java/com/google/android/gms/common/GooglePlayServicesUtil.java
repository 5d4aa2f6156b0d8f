// Stand-in for Google Play services common: only the members this game calls; no network.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
	/**
	 * Always SUCCESS here, while the real check can report Play services missing or outdated.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
