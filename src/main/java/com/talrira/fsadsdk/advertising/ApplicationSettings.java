/*
 * Wraps one private SharedPreferences file, APP_SETTINGS, as a string key-value store; ints are
 * saved as strings and parsed back on read. Each method catches its own exceptions and falls back
 * to false, the given default, or doing nothing.
 */
package com.talrira.fsadsdk.advertising;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrira.fsadsdk.advertising.utils.AdUtils;

public class ApplicationSettings {
    final static String SETTINGS_NAME="APP_SETTINGS";
    
   
    public static boolean clearSettings(Context context){
      AdUtils.log("Clearing settings");
      boolean commitResult=false;
		try {
			// commit writes synchronously and its boolean is returned; an exception leaves the
			// result false.
			commitResult= context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
      } catch (Exception e) {
    	  AdUtils.log("Could not clear application settings: " + e.getMessage());
      }
      return commitResult;
    }
	
    public static void setValue(Context context, String name, String value){
        AdUtils.log("Settings setting value: name = " +name+ " with values = "+value);
    	try {
    		SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
    		SharedPreferences.Editor editor = settings.edit();
    		editor.putString(name, value);
    		// Both a false commit and an exception are ignored, so callers get no signal when a
    		// write does not land.
    		editor.commit();
        }catch (Exception e) {}
    }
    
    public static int getValueInt(Context context, String name, int defaultValue){
    	int result = defaultValue;
    	try {
    		// A missing key reads as "", which parseInt rejects, so the default is returned; "12"
    		// gives 12, "abc" gives the default.
    		String value=context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE).getString(name, "");
    		result=Integer.parseInt(value);
        }catch (Exception e) {
        }
    	return result;
    }
    
    public static String getValueString(Context context, String name, String defaultValue){
    	String value="";
    	try {
    		value=context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE).getString(name, defaultValue);
        }catch (Exception e) {
        	value=defaultValue;
        }
    	return value;
    }
    
    public static boolean hasValue(Context context, String name){
    	boolean hasValue=false;
    	try {
    		hasValue=context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE).contains(name);
        }catch (Exception e) {
        }
    	return hasValue;
    }
    
}
