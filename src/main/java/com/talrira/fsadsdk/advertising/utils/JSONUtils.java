/*
 * Reads the array named name from the first object of jsonArray; an empty array or a missing name
 * throws JSONException.
 */
package com.talrira.fsadsdk.advertising.utils;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONUtils {
	
	public static JSONArray getSubArray(JSONArray jsonArray, String name) throws JSONException {
		return jsonArray.getJSONObject(0).getJSONArray(name);
	}
}
