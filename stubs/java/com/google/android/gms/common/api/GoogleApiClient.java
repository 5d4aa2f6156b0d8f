// Stand-in for Google Play services common: only the members this game calls; no network.
package com.google.android.gms.common.api;

/** Made by GameHelper, which connects and disconnects it. */
public class GoogleApiClient {
	private boolean connected;

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Connects at once, while the real client connects asynchronously.
	 */
	public void connect() {
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}
}
