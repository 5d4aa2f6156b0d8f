/*
 * Serves as the base for the rewarded-video adapters. It defines the play-type codes they receive
 * in playVideo, the shared mActivity that subclasses set in initialize, and getReward, the coin
 * amount each adapter credits after a non-revive view.
 */
package com.talrira.videoads;

import android.app.Activity;

import com.talrira.fsadsdk.advertising.ApplicationSettings;
import com.talrira.game.MainActivity;
import com.talrira.game.Player;

public abstract class VideoAdProvider {
	public final static int VIDEO_AD_PLAY_VIA_MENU = 0;
	public final static int VIDEO_AD_PLAY_VIA_PROMOTION = 1;
	public final static int VIDEO_AD_REVIVE = 2;

	protected Activity mActivity = null;
	public final static int DEFAULT_VIDEO_AD_REWARD = 200;

	public abstract boolean hasCampaigns();

	public abstract boolean playVideo(int playType);

	/**
	 * The reward is base plus level times per-level, both read from ApplicationSettings with
	 * defaults 200 and 25. With the defaults at level 4, that is 200 + 4 × 25 = 300.
	 * VIDEO_AD_REVIVE and unknown types get the flat 200.
	 */
	public static int getReward(int playType) {
		int reward = DEFAULT_VIDEO_AD_REWARD;
		
		if (playType == VIDEO_AD_PLAY_VIA_MENU) {
			reward = ApplicationSettings.getValueInt(MainActivity.getActivityInstance(), "reward.videoplay.base", reward)
				+ Player.getLevel() * ApplicationSettings.getValueInt(MainActivity.getActivityInstance(), "reward.videoplay.perlevel", 25);
		} else if (playType == VIDEO_AD_PLAY_VIA_PROMOTION) {
			reward = ApplicationSettings.getValueInt(MainActivity.getActivityInstance(), "reward.videoplay_via_promo.base", reward)
					+ Player.getLevel() * ApplicationSettings.getValueInt(MainActivity.getActivityInstance(), "reward.videoplay_via_promo.perlevel", 25);
		}
		
		return reward;
	}
	
	public static native void onVideoAdReviveCompleted();
}
