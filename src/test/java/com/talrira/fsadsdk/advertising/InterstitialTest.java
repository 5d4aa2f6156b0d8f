/*
 * Tests the interstitial manager of the AdManager that TestSupport starts, moving the main
 * looper's clock forward with idle(ms) and recording each listener callback as a string in events.
 * setUp clears the no-fill flags on the four SDK classes, starts the game and installs the
 * recording listener, which names the current provider on each load. tearDown clears the flags
 * again because they are static and carry over between tests. The tests cover load, show, dismiss
 * and reload, handing on through the providers after failures, and a provider that throws on load.
 */
package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;
import com.inmobi.monetization.IMInterstitial;
import com.millennialmedia.android.MMInterstitial;
import com.mopub.mobileads.MoPubInterstitial;
import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialProvider;
import com.talrira.game.GameTestRunner;
import com.talrira.game.TestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Interstitials of the AdManager MainActivity built: loaded by manage(), shown by showInterstitial().
 */
@RunWith(GameTestRunner.class)
public class InterstitialTest {
	AdManager ads;
	InterstitialManager interstitials;
	List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		// The flags are static, so a failing run of another test could leave them set; clearing
		// them first makes admob fill.
		noFill(false);
		ads = TestSupport.start().mAdManager;
		interstitials = ads.mInterstitialManager;
		interstitials.interstitialEventListener = new InterstitialEventListener() {
			public void onLoad() { events.add("load " + interstitials.mCurrentInterstitialProvider.getName()); }
			public void receivedAd() { events.add("received"); }
			public void failedToReceiveAd() { events.add("failed"); }
			public void allProvidersFailed() { events.add("all failed"); }
			public void onShow() { events.add("show"); }
			public void onDismiss() { events.add("dismiss"); }
		};
	}

	@After
	public void tearDown() {
		noFill(false);
	}

	@Test
	public void loadsAfterManageShowsOnceLoadedAndLoadsAgainAfterDismissal() {
		// At 4.9 s nothing has loaded yet, so showing records nothing. By 5.1 s the manager is
		// loading, so the first load from manage() starts between those two times.
		idle(4900);
		ads.showInterstitial();
		assertEquals(Arrays.asList(), events);
		idle(200);
		assertEquals(InterstitialManager.AdState.loading, interstitials.interstitialState);
		// Showing while the ad is still loading adds no "show" event, as the assertion after two
		// more seconds checks.
		ads.showInterstitial();
		idle(2000);
		assertEquals(Arrays.asList("load admob", "received"), events);

		// Loading again while an ad is already received records nothing new; only the show that
		// follows adds "show", and idling adds "dismiss".
		ads.loadInterstitial();
		idle(2000);
		ads.showInterstitial();
		TestSupport.idle();
		assertEquals(Arrays.asList("load admob", "received", "show", "dismiss"), events);

		// After dismissal a new load starts again from admob.
		ads.loadInterstitial();
		idle(2000);
		assertEquals(Arrays.asList("load admob", "received", "show", "dismiss", "load admob", "received"), events);
	}

	@Test
	public void failureHandsOnAndAllFailedStopsUntilNextLoad() {
		// The total below is 5000 + 8000 + 10000 = 23000 ms: the first load, four two-second gaps,
		// then ten quiet seconds.
		noFill(true);
		// each provider's load is two seconds after the last failure; then nothing more
		idle(5000 + 4 * 2000 + 10000);
		assertEquals(Arrays.asList("load admob", "failed", "load in_mobi", "failed", "load millennial", "failed",
				"load mopub", "failed", "all failed"), events);

		// Once all providers have failed, only an explicit loadInterstitial restarts the chain,
		// and it starts again at admob.
		noFill(false);
		events.clear();
		ads.loadInterstitial();
		idle(2000);
		assertEquals(Arrays.asList("load admob", "received"), events);
	}

	@Test
	public void aProviderThatThrowsOnLoadLetsTheNextLoadStart() {
		List<String> loads = new ArrayList<String>();
		// A separate manager holding only the throwing provider, so the providers of ads play no
		// part.
		InterstitialManager manager = new InterstitialManager(ads.getActivity());
		manager.addInterstitialProvider(new InterstitialProvider() {
			public void initialise() {}
			public void loadInterstitial() {
				loads.add(getName());
				throw new IllegalStateException("SDK not ready");
			}
			public String getName() { return "throwing"; }
		});
		manager.loadInterstitial();
		idle(2000);
		manager.loadInterstitial();
		idle(2000);
		// Both loads reached the provider, so the exception from the first did not keep the second
		// from starting.
		assertEquals(Arrays.asList("throwing", "throwing"), loads);
	}

	static void idle(long ms) {
		// Runs every main-looper task that falls due within that many milliseconds of simulated
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void noFill(boolean on) {
		// The chained assignment sets all four static flags to the same value.
		InterstitialAd.noFill = IMInterstitial.noFill = MMInterstitial.noFill = MoPubInterstitial.noFill = on;
	}
}
