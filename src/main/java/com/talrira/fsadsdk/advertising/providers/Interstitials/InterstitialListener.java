/*
 * Callbacks a provider sends to an optional listener as an interstitial loads, fails, shows, is
 * dismissed or is interacted with.
 */
package com.talrira.fsadsdk.advertising.providers.Interstitials;

public interface InterstitialListener {
    public void onLoaded();
    public void onFailed();
    public void onShow();
    public void onDismiss();
    public void onInteract();
}
