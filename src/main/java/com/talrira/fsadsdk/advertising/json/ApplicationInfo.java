package com.talrira.fsadsdk.advertising.json;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application information specific to one application.
 */
public class ApplicationInfo {
	/**
	 * The ordered list of ad providers.
	 */	
	String priorityList = null;
	
	/**
	 * Creates a new instance and parses the JSON.
	 * 
	 * @param json The JSON that holds application information.
	 */
	public ApplicationInfo(JSONObject json) {
		parseJson(json);
	}
		
	/**
	 * A missing "providers" key leaves priorityList null, as with the empty object used by
	 * EmptyJsonResultContainer.
	 */
	private void parseJson(JSONObject json) {
		try {
			priorityList = json.getString("providers");
		} catch(JSONException ex){
			Log.d("fsad-sdk", ex.getMessage());
		}
	}
	
	public String getPriorityList() {
		return priorityList;
	}
}
