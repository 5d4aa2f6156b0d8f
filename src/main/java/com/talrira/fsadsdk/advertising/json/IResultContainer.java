/*
 * Gives access to the three parts of a parsed server response: application info, settings and
 * cross promotions.
 */
package com.talrira.fsadsdk.advertising.json;

public interface IResultContainer {
	public ApplicationInfo getApplicationInfo();
	public SettingCollection getSettings();
	public CrossPromotionCollection getPromotions();
}
