/*
 * Holds name/value settings parsed from a JSON array in one of two formats chosen by version.
 * Lookups by name ignore case and scan in insertion order, so with duplicate names the first one
 * added wins. getSettingByName never returns null; an unknown name yields a new setting with empty
 * name and value.
 */
package com.talrira.fsadsdk.advertising.json;

import android.util.Log;

import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingCollection {
	ArrayList<Setting> settings = new ArrayList<Setting>();
	
	public SettingCollection(JSONArray settingsJson) {
		parseJson(settingsJson);
	}
	
	public SettingCollection(JSONArray settingsJson, int jsonver) {
		// Version 2 and above reads both keys directly, and a missing key ends parsing there.
		// Older versions build each entry through Setting's own parser, which tolerates missing
		// keys.
		if(jsonver >= 2) {
			parseJsonV2(settingsJson);
		} else {
			parseJson(settingsJson);
		}
	}
	
	private void parseJson(JSONArray settingsJson) {
		try {
			for(int i = 0; i < settingsJson.length(); i++) {
				JSONObject o = settingsJson.getJSONObject(i);
				Setting setting = new Setting(o);
				// an entry lacking its name or value is left out, as version 2 requires both
				if (setting.getName() != null && setting.getValue() != null)
					addSetting(setting);
			}
		} catch(JSONException ex){
			Log.d("fsad-sdk", ex.getMessage());
		}
	}
	
	private void parseJsonV2(JSONArray settingsJson) {
		AdUtils.log("Parsing JsonV2 " + settingsJson);
		try {
			for(int i = 0; i < settingsJson.length(); i++) {
				JSONObject o = settingsJson.getJSONObject(i);
				String key = o.getString("name");
				String value =  o.getString("value");
				
				addSetting(new Setting(key, value));
			}
			
			AdUtils.log("JsonV2 parse done");
		} catch(JSONException ex){
			AdUtils.log("Exception in parseJsonV2");
			Log.d("fsad-sdk", ex.getMessage());
		}
	}
	
	public void addSetting(Setting setting) {
		settings.add(setting);
	}
	
	public List<Setting> getSettings() {
		return settings;
	}
	
	public Setting getSettingByName(String name) {
		for(Setting setting : settings) {
			// Every stored setting must have a non-null name or this comparison throws. The
			// parsers only add entries whose name was read.
			if(setting.name.equalsIgnoreCase(name)) {
				return setting;
			}
		}
		
		return new Setting("", "");
	}
	
	public boolean settingExistsWithName(String name) {
		for(Setting s : settings) {
			if(s.name.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;		
	}
	
	public class Setting {
		private String name;
		private String value;
		
		public Setting(JSONObject json) {
			parseJson(json);
		}
		
		/**
		 * Used by the version 2 parser and for the empty fallback returned by getSettingByName.
		 */
		protected Setting(String name, String value) {
			this.name = name;
			this.value = value;
		}
		
		/**
		 * If name is missing, both fields stay null. If only value is missing, name is set and
		 * value stays null. Either way the collection's version 1 parser then skips the entry.
		 */
		private void parseJson(JSONObject json) {
			try {
				name = json.getString("name");
				value = json.getString("value");
			} catch(JSONException ex){
				Log.d("fsad-sdk", ex.getMessage());
			}
		}
		
		public String getName() {
			return name;
		}
		
		public String getValue() {
			return value;
		}
	}
}
