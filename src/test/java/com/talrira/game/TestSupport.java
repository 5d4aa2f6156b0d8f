package com.talrira.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Shared by the tests: starts MainActivity as the system would and waits on work that runs on
 * background threads.
 */
public class TestSupport {
	public static MainActivity start() {
		return launch().get();
	}

	/** Starts MainActivity and hands back its controller, to pause, resume or turn it. */
	public static ActivityController<MainActivity> launch() {
		// setup() runs create, start, postCreate, resume and visible; idle() then runs what those
		// steps posted to the main looper.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles the main looper until the condition holds, for at most ten seconds.
	 */
	public static boolean waitFor(BooleanSupplier condition) {
		return waitFor(condition, 10000);
	}

	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean())
				return true;
			try {
				// The sleep gives background threads time to post their results before the next
				// idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a failure.
				return false;
			}
		}
		// One last check after the deadline, so a condition that turned true during the final
		// sleep still counts.
		return condition.getAsBoolean();
	}

	// The store's purchase screen answers OK through MainActivity.onActivityResult
	public static int buy(MainActivity activity, String sku, Intent resultData) {
		activity.mBillingHandler.purchase(activity, sku);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(10001, started.requestCode);
		// No coins while the purchase screen is open; they arrive only with its result.
		assertEquals(0, InAppPurchaseStore.getCoins(activity));
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, resultData);
		idle();
		return InAppPurchaseStore.getCoins(activity);
	}
}
