// Stand-in for Google Play Games services: only the members this game calls; no network.
package com.google.android.gms.games.achievement;

/**
 * A concrete class here; in Play Games services Achievement is an interface.
 */
public final class Achievement {
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;

	private final String id;
	final int state;
	final int type;
	final int steps;

	public Achievement(String id, int state, int type, int steps) {
		this.id = id;
		this.state = state;
		this.type = type;
		this.steps = steps;
	}

	public String getAchievementId() {
		return id;
	}

	public int getState() {
		return state;
	}

	public int getType() {
		return type;
	}

	public int getCurrentSteps() {
		return steps;
	}
}
