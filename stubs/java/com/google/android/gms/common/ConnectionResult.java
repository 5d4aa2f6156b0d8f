// Stand-in for Google Play services common: only the members this game calls; no network.
package com.google.android.gms.common;

public final class ConnectionResult {
	public static final int SUCCESS = 0;
}
