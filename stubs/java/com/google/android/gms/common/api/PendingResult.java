// Stand-in for Google Play services common: only the members this game calls; no network.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/** A result that is already there: the callback gets it posted to the main looper. */
public class PendingResult<R extends Result> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	/**
	 * The timeout is ignored here, while the real call delivers a timeout status when it expires.
	 */
	public void setResultCallback(final ResultCallback<R> callback, long time, TimeUnit unit) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
