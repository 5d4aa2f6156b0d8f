/*
 * Plain holder pairing an achievement ID with its unlocked flag and step count.
 */
package com.talrira.cloud;

public class AchievementData {

	public String id = null;
	public boolean unlocked = false;
	public int steps = 0;
	
	public AchievementData(String id, boolean unlocked, int steps) {
		this.id = id;
		this.unlocked = unlocked;
		this.steps = steps;
	}
}
