// Stand-in for Google Play services advertising id: only the members this game calls; no network.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public final class AdvertisingIdClient {
	/** The id is a UUID made from the package name, so it is stable per app; tracking is not limited. */
	public static Info getAdvertisingIdInfo(Context context) {
		// Answers at once on any thread, while Play services throws IllegalStateException on the
		// main thread.
		return new Info(UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString(), false);
	}

	public static final class Info {
		private final String id;
		private final boolean limitAdTracking;

		public Info(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}
}
