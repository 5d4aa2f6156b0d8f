package com.talrira.fsadsdk.advertising.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An empty object to be used when no results were recieved.
 *
 */
public class EmptyJsonResultContainer implements IResultContainer {

	@Override
	public ApplicationInfo getApplicationInfo() {
		// Gives empty collections and null priority list so callers need no null checks when
		// nothing was received.
		return new ApplicationInfo(new JSONObject());
	}

	@Override
	public SettingCollection getSettings() {
		return new SettingCollection(new JSONArray());
	}

	@Override
	public CrossPromotionCollection getPromotions() {
		return new CrossPromotionCollection(new JSONArray());
	}
}
