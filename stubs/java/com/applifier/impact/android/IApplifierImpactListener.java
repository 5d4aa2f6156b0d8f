// Stand-in for the Applifier Impact SDK: only the members this game calls; no network.
package com.applifier.impact.android;

public interface IApplifierImpactListener {
	void onImpactClose();
	void onImpactOpen();
	void onVideoStarted();
	void onVideoCompleted(String campaignId, boolean skipped);
	void onCampaignsAvailable();
	void onCampaignsFetchFailed();
}
