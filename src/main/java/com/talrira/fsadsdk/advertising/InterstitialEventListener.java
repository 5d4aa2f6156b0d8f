/*
 * Callbacks an interstitial reports through: load, ad received or failed, every provider failed,
 * shown and dismissed.
 */
package com.talrira.fsadsdk.advertising;

public interface InterstitialEventListener {
	public void onLoad();
	public void receivedAd();
	public void failedToReceiveAd();
	public void allProvidersFailed();
	public void onShow();
	public void onDismiss();
}
