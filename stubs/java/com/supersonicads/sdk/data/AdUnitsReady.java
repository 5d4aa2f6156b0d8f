// Stand-in for the Supersonic Ads SDK: only the members this game calls; no network.
package com.supersonicads.sdk.data;

public class AdUnitsReady {
	private final String mNumOfAdUnits;

	public AdUnitsReady(String numOfAdUnits) {
		mNumOfAdUnits = numOfAdUnits;
	}

	public String getNumOfAdUnits() {
		return mNumOfAdUnits;
	}
}
