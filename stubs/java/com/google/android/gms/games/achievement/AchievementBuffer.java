// Stand-in for Google Play Games services: only the members this game calls; no network.
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

public final class AchievementBuffer implements Iterable<Achievement> {
	private final List<Achievement> items;

	AchievementBuffer(List<Achievement> items) {
		this.items = items;
	}

	public Iterator<Achievement> iterator() {
		return items.iterator();
	}

	public void close() {
	}
}
