/*
 * Callback handed whether the device is connected once connectivity changes.
 */
package com.talrira.fsadsdk.network;

public interface NetworkChangeListener {
	public void onConnectivityChanged(boolean isConnected);
}
