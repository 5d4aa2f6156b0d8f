/*
 * Tests how AdManager reacts to connectivity broadcasts delivered through NetworkMonitor, and what
 * destroying the activity ends. The first test removes the active network from the shadow
 * ConnectivityManager and broadcasts CONNECTIVITY_ACTION. It expects NETWORK_OFF with the banner
 * detached, then restores the network and calls showAds to bring a banner back. The second test
 * holds the startup request on a socket at AdServer.PORT and compares live AdProviderThreads
 * before and after launch. Destroy must clear NetworkMonitor.listener and let the provider thread
 * end.
 */
package com.talrira.fsadsdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.game.GameTestRunner;
import com.talrira.game.MainActivity;
import com.talrira.game.TestSupport;
import com.talrira.ihatefish.R;
import com.talrira.standin.AdServer;

import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(GameTestRunner.class)
public class NetworkMonitorTest {
	@Test
	public void networkOffClosesTheBannerAndShowAdsBringsBannersBack() {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity activity = TestSupport.start();
		RelativeLayout target = activity.mAdManager.getAdTarget();
		activity.mAdManager.showAds();
		assertTrue(TestSupport.waitFor(() -> visibleBanner(target) != null));
		// Kept so the test can check that the banner is removed from its parent, not only hidden.
		View banner = visibleBanner(target);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so the same network can be restored later.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		assertTrue(TestSupport.waitFor(() -> AdManager.getHostAppState() == AdManager.HostAppState.NETWORK_OFF && banner.getParent() == null));
		assertNull(visibleBanner(target));

		shadowOf(cm).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The test does not rely on the restored network alone; showAds is called before it
		// expects SHOW_ADS and a visible banner.
		activity.mAdManager.showAds();
		assertTrue(TestSupport.waitFor(() -> AdManager.getHostAppState() == AdManager.HostAppState.SHOW_ADS && visibleBanner(target) != null));
	}

	@Test
	public void destroyDuringTheStartupRequestEndsTheProviderThreadAndNetworkChangesReachNoManager() throws Exception {
		Set<Thread> before = providerThreads();
		ActivityController<MainActivity> controller;
		// the ad server holds the startup request until the game has started, then drops it
		try (ServerSocket adServer = new ServerSocket(AdServer.PORT)) {
			controller = TestSupport.launch();
			// accept blocks until the app's startup request connects; closing that socket drops
			// the request.
			adServer.accept().close();
		}
		Set<Thread> started = providerThreads();
		started.removeAll(before);
		// Only threads that are new since before count, so threads left alive by earlier tests are
		// ignored. Launch must have started exactly one.
		assertEquals(1, started.size());
		assertSame(controller.get().mAdManager, NetworkMonitor.listener);

		// the startup's answer waits for the main thread, and runs once the game has closed
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Waits up to 500 × 20 ms = 10 s for the startup's answer to be queued on the main looper.
		for (int i = 0; i < 500 && main.isIdle(); i++)
			Thread.sleep(20);
		assertFalse(main.isIdle());
		// Destroying while that answer is still queued must clear the listener, so later
		// connectivity broadcasts reach no manager.
		controller.pause().stop().destroy();
		assertNull(NetworkMonitor.listener);
		Thread thread = started.iterator().next();
		assertTrue(TestSupport.waitFor(() -> !thread.isAlive()));
	}

	private static Set<Thread> providerThreads() {
		Set<Thread> threads = new HashSet<Thread>();
		// getAllStackTraces yields the live threads of the JVM; only provider threads still alive
		// are kept.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof AdManager.AdProviderThread && t.isAlive())
				threads.add(t);
		return threads;
	}

	/** The banner on screen: a visible child of the ad target other than the layout's Samsung view. */
	private static View visibleBanner(RelativeLayout target) {
		for (int i = 0; i < target.getChildCount(); i++) {
			View child = target.getChildAt(i);
			// The Samsung view stays in the layout even when not shown, so it never counts as the
			// banner.
			if (child.getVisibility() == View.VISIBLE && child.getId() != R.id.samsung_ad_view)
				return child;
		}
		return null;
	}
}
