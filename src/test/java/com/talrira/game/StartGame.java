package com.talrira.game;

import com.talrira.standin.AdServer;
import com.talrira.standin.BackendServer;
import com.talrira.standin.PictureServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start: launches MainActivity with the stand-in servers up and prints the app's
 * log for a few seconds of its life. Not one of the tests.
 */
@RunWith(GameTestRunner.class)
public class StartGame {
	@Test
	public void run() throws Exception {
		// Sends Robolectric's log to stdout so the app's log lines print.
		ShadowLog.stream = System.out;
		AdServer adServer = new AdServer();
		PictureServer pictureServer = new PictureServer();
		BackendServer backend = new BackendServer();
		adServer.start();
		pictureServer.start();
		backend.start();
		try {
			MainActivity activity = TestSupport.start();
			// A condition that never holds keeps the main looper idling for the full 5000 ms.
			TestSupport.waitFor(() -> false, 5000);
			System.out.println("MainActivity is up: " + activity.getClass().getName());
		} finally {
			// Stopped in finally so a failed start leaves no server running.
			adServer.stop();
			pictureServer.stop();
			backend.stop();
		}
	}
}
