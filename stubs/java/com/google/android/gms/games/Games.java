// Stand-in for Google Play Games services: only the members this game calls; no network.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;

public final class Games {
	public static final Achievements Achievements = new Achievements();
}
