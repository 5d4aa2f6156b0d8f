// Stand-in for the Play Games BaseGameUtils GameHelper: only the members this game calls; no network.
package com.google.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

/** Signs in at once; onStop disconnects and onStart reconnects while the user stays signed in. */
public class GameHelper {
	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private GoogleApiClient client;
	private GameHelperListener listener;
	private boolean signedIn;

	public GameHelper(Activity activity, int clientsToUse) {
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
		client = new GoogleApiClient();
	}

	public GoogleApiClient getApiClient() {
		return client;
	}

	public boolean isConnecting() {
		return false;
	}

	/**
	 * Always succeeds without any sign-in screen, so onSignInFailed is never called, unlike the
	 * real helper.
	 */
	public void beginUserInitiatedSignIn() {
		signedIn = true;
		connect();
	}

	public void signOut() {
		signedIn = false;
		client.disconnect();
	}

	public void onStart(Activity activity) {
		if (signedIn && !client.isConnected())
			connect();
	}

	public void onStop() {
		client.disconnect();
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	}

	private void connect() {
		client.connect();
		final GameHelperListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (l != null)
					l.onSignInSucceeded();
			}
		});
	}
}
