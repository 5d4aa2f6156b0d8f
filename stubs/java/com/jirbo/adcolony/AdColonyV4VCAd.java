// Stand-in for the AdColony SDK: only the members this game calls; no network.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class AdColonyV4VCAd {
	private final String mZone;

	public AdColonyV4VCAd(String zoneId) {
		mZone = zoneId;
	}

	// Plays at once: the reward is a success only if the zone has a video and the viewer did not skip
	public void show() {
		final AdColonyV4VCReward reward = new AdColonyV4VCReward(AdColony.isAvailable(mZone) && !AdColony.skip);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (AdColonyV4VCListener l : new ArrayList<AdColonyV4VCListener>(AdColony.sV4VC))
					l.onAdColonyV4VCReward(reward);
			}
		});
	}
}
