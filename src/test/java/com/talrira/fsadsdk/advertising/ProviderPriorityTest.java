/*
 * Checks that the saved "providerpriority" preference orders the banner providers when the game
 * starts, and that reorderInterstitials parses a string the same way for the interstitials.
 */
package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.assertEquals;

import com.talrira.fsadsdk.advertising.providers.AdProvider;
import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialProvider;
import com.talrira.game.GameTestRunner;
import com.talrira.game.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The priority string orders providers and drops the ones it doesn't name; "=value" is ignored.
 */
@RunWith(GameTestRunner.class)
public class ProviderPriorityTest {
	@Test
	public void prioritiesOrderAndDropProviders() {
		// The value is saved before start() so the new AdManager reads it. "nosuch" matches no
		// provider and is dropped, and "=2" does not change talrira's place.
		AdManager.setPrefValueString(RuntimeEnvironment.getApplication(), "providerpriority", "mopub,talrira=2,admob,nosuch");
		AdManager ads = TestSupport.start().mAdManager;
		List<String> banners = new ArrayList<String>();
		for (AdProvider p : ads.mAdProviders)
			banners.add(p.getName());
		assertEquals(Arrays.asList("mopub", "talrira", "admob"), banners);

		// Any interstitial provider the string leaves out is removed from the list, and millennial
		// stays first despite its "=5".
		ads.mInterstitialManager.reorderInterstitials("millennial=5,nosuch,in_mobi");
		List<String> interstitials = new ArrayList<String>();
		for (InterstitialProvider p : ads.mInterstitialManager.mInterstitialProviders)
			interstitials.add(p.getName());
		assertEquals(Arrays.asList("millennial", "in_mobi"), interstitials);
	}
}
