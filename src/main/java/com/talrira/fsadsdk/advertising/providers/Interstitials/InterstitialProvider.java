/*
 * Base for each network's interstitial. It holds the manager and the optional listener that
 * subclasses call back into. Subclasses must implement initialise, loadInterstitial and getName.
 * The lifecycle hooks and show do nothing by default.
 */
package com.talrira.fsadsdk.advertising.providers.Interstitials;

import com.talrira.fsadsdk.advertising.InterstitialManager;

public abstract class InterstitialProvider {
	
	protected InterstitialManager mInterstitialManager = null;
	protected InterstitialListener listener = null;

	/**
	 * The subclasses shown read the activity from this manager in initialise, so this must run
	 * first.
	 */
	public void setManager(InterstitialManager interstitialManager) {
		mInterstitialManager = interstitialManager;
	}
	
	public abstract void initialise();
	public abstract void loadInterstitial();
	public abstract String getName();
	
	public void interstitialCreate(boolean testMode) {}
	public void interstitialPause() {}
	public void interstitialResume() {}
	public void interstitialClose() {}
	public void show(){}
}
