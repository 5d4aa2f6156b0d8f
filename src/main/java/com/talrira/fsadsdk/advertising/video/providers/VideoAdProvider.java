/*
 * Abstract base for video ad providers: a subclass supplies its name, playback, pause and resume,
 * and a campaign check, and can be given an AdManager from outside.
 */
package com.talrira.fsadsdk.advertising.video.providers;

import com.talrira.fsadsdk.advertising.AdManager;

public abstract class VideoAdProvider {
	public static final int VIDEO_AD_PLAY_VIA_MENU = 0;
	public static final int VIDEO_AD_PLAY_VIA_PROMOTION = 1;

	protected AdManager mAdManager = null;
	
	public void setAdManager(AdManager admanager) {
		mAdManager = admanager;
	}
	
	public abstract boolean playVideo(int playType);
	public abstract String getName();
	public abstract void pause();
	public abstract void resume();
	public abstract boolean hasCampaigns();
}
