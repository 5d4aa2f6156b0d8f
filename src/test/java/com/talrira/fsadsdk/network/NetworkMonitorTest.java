package com.talrira.fsadsdk.network;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.game.GameTestRunner;
import com.talrira.game.MainActivity;
import com.talrira.game.TestSupport;
import com.talrira.ihatefish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(GameTestRunner.class)
public class NetworkMonitorTest {
	@Test
	public void networkOffClosesTheBannerAndShowAdsBringsBannersBack() {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity activity = TestSupport.start();
		RelativeLayout target = activity.mAdManager.getAdTarget();
		activity.mAdManager.showAds();
		assertTrue(TestSupport.waitFor(() -> visibleBanner(target) != null));
		View banner = visibleBanner(target);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		assertTrue(TestSupport.waitFor(() -> AdManager.getHostAppState() == AdManager.HostAppState.NETWORK_OFF && banner.getParent() == null));
		assertNull(visibleBanner(target));

		shadowOf(cm).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		activity.mAdManager.showAds();
		assertTrue(TestSupport.waitFor(() -> AdManager.getHostAppState() == AdManager.HostAppState.SHOW_ADS && visibleBanner(target) != null));
	}

	/** The banner on screen: a visible child of the ad target other than the layout's Samsung view. */
	private static View visibleBanner(RelativeLayout target) {
		for (int i = 0; i < target.getChildCount(); i++) {
			View child = target.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE && child.getId() != R.id.samsung_ad_view)
				return child;
		}
		return null;
	}
}
