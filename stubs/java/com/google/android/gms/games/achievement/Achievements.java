// Stand-in for Google Play Games services: only the members this game calls; no network.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps each achievement as unlockImmediate/setSteps left it; load() returns them. */
public final class Achievements {
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

	private static final Map<String, Achievement> store = new LinkedHashMap<String, Achievement>();

	/** For tests: forgets every stored achievement. */
	public static synchronized void clearAll() {
		store.clear();
	}

	public interface LoadAchievementsResult extends Result {
		AchievementBuffer getAchievements();
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}

	public void unlockImmediate(GoogleApiClient client, String id) {
		synchronized (Achievements.class) {
			Achievement a = store.get(id);
			store.put(id, a == null ? new Achievement(id, Achievement.STATE_UNLOCKED, Achievement.TYPE_STANDARD, 0)
					: new Achievement(id, Achievement.STATE_UNLOCKED, a.type, a.steps));
		}
	}

	/**
	 * Unlike the library, steps here may go down and never unlock the achievement at a total.
	 */
	public void setSteps(GoogleApiClient client, String id, int steps) {
		synchronized (Achievements.class) {
			Achievement a = store.get(id);
			int state = a == null ? Achievement.STATE_REVEALED : a.state;
			store.put(id, new Achievement(id, state, Achievement.TYPE_INCREMENTAL, steps));
		}
	}

	/**
	 * Lists only achievements stored by unlockImmediate or setSteps, not every one the game
	 * defines as the library does.
	 */
	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		final AchievementBuffer buffer;
		synchronized (Achievements.class) {
			buffer = new AchievementBuffer(new ArrayList<Achievement>(store.values()));
		}
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
			public Status getStatus() {
				return new Status(GamesStatusCodes.STATUS_OK);
			}

			public AchievementBuffer getAchievements() {
				return buffer;
			}
		});
	}
}
