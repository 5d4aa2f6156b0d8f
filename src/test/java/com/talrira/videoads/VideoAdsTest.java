/*
 * Plays videos through the three VideoAdProvider networks, which run on stubbed SDKs, and checks
 * the coin rewards and the revive result held in SynchronizedDataContainer. The stub switches, the
 * player level, the video result and the store are all static, so setUp resets each of them before
 * every test. Results are posted to the main looper, so every play is followed by idle before
 * anything is read.
 */
package com.talrira.videoads;

import static com.talrira.cloud.SynchronizedDataContainer.VIDEO_AD_RESULT_FAILED;
import static com.talrira.cloud.SynchronizedDataContainer.VIDEO_AD_RESULT_SUCCESS;
import static com.talrira.cloud.SynchronizedDataContainer.VIDEO_AD_RESULT_WAITING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.res.Configuration;

import com.applifier.impact.android.ApplifierImpact;
import com.jirbo.adcolony.AdColony;
import com.supersonicads.sdk.SSAPublisher;
import com.talrira.cloud.SynchronizedDataContainer;
import com.talrira.fsadsdk.advertising.ApplicationSettings;
import com.talrira.game.GameTestRunner;
import com.talrira.game.InAppPurchaseStore;
import com.talrira.game.MainActivity;
import com.talrira.game.Player;
import com.talrira.game.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(GameTestRunner.class)
public class VideoAdsTest {
	private Context mContext;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		// Without these resets, a noFill or skip set by one test would carry into the next.
		AdColony.reset();
		ApplifierImpact.noFill = ApplifierImpact.skip = false;
		SSAPublisher.noFill = SSAPublisher.skip = false;
		Player.setLevel(0);
		SynchronizedDataContainer.setVideoAdResult(SynchronizedDataContainer.VIDEO_AD_RESULT_NONE);
		InAppPurchaseStore.inappPurchasesProcessed(mContext);
		InAppPurchaseStore.loadStore(mContext);
	}

	@Test
	public void menuPlayPaysByLevelOnceAfterTurningUntilProcessed() {
		ActivityController<MainActivity> controller = TestSupport.launch();
		// turning the device keeps the one activity, so one listener pays
		Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The activity is turned before the video plays, so the reward shows whether a listener
		// from before the turn also pays.
		controller.configurationChange(turned);
		TestSupport.idle();
		MainActivity activity = controller.get();
		Player.setLevel(4);
		activity.mAdColony.playVideo(VideoAdProvider.VIDEO_AD_PLAY_VIA_MENU);
		TestSupport.idle();
		// The count is exactly 300, not twice that, so only one listener credited the play after
		// the turn.
		assertEquals(300, InAppPurchaseStore.getCoins(activity));

		// Once processed, the coins read 0, and the reload at the next step keeps them at 0, so
		// the reward is not paid a second time.
		InAppPurchaseStore.inappPurchasesProcessed(activity);
		assertEquals(0, InAppPurchaseStore.getCoins(activity));
		InAppPurchaseStore.loadStore(activity);
		assertEquals(0, InAppPurchaseStore.getCoins(activity));
	}

	@Test
	public void reviveSetsResultAndPaysNothing() {
		MainActivity activity = TestSupport.start();
		Player.setLevel(4);
		assertEquals(VIDEO_AD_RESULT_SUCCESS, revive(activity.mAdColony));
		// A revive at level 4 reports success but adds no coins.
		assertEquals(0, InAppPurchaseStore.getCoins(activity));

		// With skip set the video ends skipped, and the revive reports failure.
		AdColony.skip = true;
		assertEquals(VIDEO_AD_RESULT_FAILED, revive(activity.mAdColony));
	}

	@Test
	public void impactAndSupersonicPayTheServerSettings() {
		// With these settings a reward is base plus perlevel times the level. At level 3 a menu
		// play gives 300 + 50 × 3 = 450 and a promotion play gives 400 + 60 × 3 = 580.
		ApplicationSettings.setValue(mContext, "reward.videoplay.base", "300");
		ApplicationSettings.setValue(mContext, "reward.videoplay.perlevel", "50");
		ApplicationSettings.setValue(mContext, "reward.videoplay_via_promo.base", "400");
		ApplicationSettings.setValue(mContext, "reward.videoplay_via_promo.perlevel", "60");
		MainActivity activity = TestSupport.start();
		Player.setLevel(3);

		activity.mImpact.playVideo(VideoAdProvider.VIDEO_AD_PLAY_VIA_MENU);
		TestSupport.idle();
		assertEquals(450, InAppPurchaseStore.getCoins(activity));
		// Processing clears the 450, so the next check sees 580 alone, not 1030.
		InAppPurchaseStore.inappPurchasesProcessed(activity);

		activity.mSupersonic.playVideo(VideoAdProvider.VIDEO_AD_PLAY_VIA_PROMOTION);
		TestSupport.idle();
		assertEquals(580, InAppPurchaseStore.getCoins(activity));
	}

	@Test
	public void impactAndSupersonicRevive() {
		MainActivity activity = TestSupport.start();
		// Supersonic closes after crediting: the close must not undo the success
		assertEquals(VIDEO_AD_RESULT_SUCCESS, revive(activity.mImpact));
		assertEquals(VIDEO_AD_RESULT_SUCCESS, revive(activity.mSupersonic));
		assertEquals(0, InAppPurchaseStore.getCoins(activity));

		ApplifierImpact.skip = true;
		SSAPublisher.skip = true;
		assertEquals(VIDEO_AD_RESULT_FAILED, revive(activity.mImpact));
		assertEquals(VIDEO_AD_RESULT_FAILED, revive(activity.mSupersonic));
		assertEquals(0, InAppPurchaseStore.getCoins(activity));
	}

	@Test
	public void noCampaignsWhenTheNetworksHaveNoFill() {
		// The switches are set before start, because the campaign fetch is posted while the
		// activity starts.
		AdColony.noFill = true;
		ApplifierImpact.noFill = true;
		SSAPublisher.noFill = true;
		MainActivity activity = TestSupport.start();
		assertFalse(activity.mAdColony.hasCampaigns());
		assertFalse(activity.mImpact.hasCampaigns());
		assertFalse(activity.mSupersonic.hasCampaigns());
	}

	/**
	 * WAITING is set first, so the result read back can only come from this play. Idle then runs
	 * the posted SDK callbacks.
	 */
	private static int revive(VideoAdProvider provider) {
		SynchronizedDataContainer.setVideoAdResult(VIDEO_AD_RESULT_WAITING);
		provider.playVideo(VideoAdProvider.VIDEO_AD_REVIVE);
		TestSupport.idle();
		return SynchronizedDataContainer.getVideoAdResult();
	}
}
