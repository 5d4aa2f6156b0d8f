// Stand-in for Google Play Games services: only the members this game calls; no network.
package com.google.android.gms.games;

public final class GamesStatusCodes {
	public static final int STATUS_OK = 0;
}
