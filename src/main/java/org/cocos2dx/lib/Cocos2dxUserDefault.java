/*
 * Provides a static key-value store over one private SharedPreferences file, with writes batched
 * in a shared editor. initPreferences must run first, because every getter, setter and hasValue
 * dereferences mPreferences. Setters create the editor lazily and only stage changes, and flush
 * commits them, drops the editor and tells the backup manager the data changed.
 */
package org.cocos2dx.lib;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxUserDefault {
	private static BackupManager mBackupManager = null;
	private static SharedPreferences mPreferences = null;
	/**
	 * Non-null only between the first set call and the next flush; getters read the preferences,
	 * so staged values are not visible to them until flush commits.
	 */
	private static SharedPreferences.Editor mEditor = null;
	
	public static String GAME_SETTINGS_FILENAME = "hillclimbprefs";
	
	public static void initPreferences(Context context) {
		mPreferences = context.getSharedPreferences(GAME_SETTINGS_FILENAME, Context.MODE_PRIVATE);
		mBackupManager = new BackupManager( context );
	}
    public static void setIntegerForKey(String key, int value) {
		if (mEditor == null) mEditor = mPreferences.edit();
		mEditor.putInt(key, value);
    }
    
    public static void setFloatForKey(String key, float value) {
    	if (mEditor == null) mEditor = mPreferences.edit();
		mEditor.putFloat(key, value);
    }
    
    public static void setStringForKey(String key, String value) {
    	if (mEditor == null) mEditor = mPreferences.edit();
		mEditor.putString(key, value);
    }
    
    public static boolean hasValue( String key )
    {
    	return mPreferences.contains( key );
    }
    
    public static int getIntegerForKey(String key, int defaultValue) {
    	return mPreferences.getInt(key, defaultValue);
    }
    
    public static float getFloatForKey(String key, float defaultValue) {
    	return mPreferences.getFloat(key, defaultValue);
    }
    
    public static String getStringForKey(String key, String defaultValue) {
    	return mPreferences.getString(key, defaultValue);
    }
    
    public static void flush() {
    	// No pending editor means nothing was set since the last flush, so neither a commit nor a
    	// backup notification happens.
    	if (mEditor != null) {
	    	mEditor.commit();
	    	mEditor = null;
	    	
    	    mBackupManager.dataChanged(); // notify BackupManager that data changed
    	    System.out.println( "Flushing: Calling Backup Manager data changed." );
    	}
    }
}
