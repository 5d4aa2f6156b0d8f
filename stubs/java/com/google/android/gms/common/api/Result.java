// Stand-in for Google Play services common: only the members this game calls; no network.
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
