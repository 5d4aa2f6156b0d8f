/*
 * Keeps the player's level in one static field shared process-wide.
 */
package com.talrira.game;

public class Player {
	private static int mLevel = 0;

	public static int getLevel() {
		return mLevel;
	}

	public static void setLevel(int level) {
		mLevel = level;
	}
}
