package com.talrira.utils;

/**
 * The game's log calls, handed on to android.util.Log.
 */
public class Log {
	/**
	 * Tag and message are passed on unchanged.
	 */
	public static void d(String tag, String message) {
		android.util.Log.d(tag, message);
	}

	public static void e(String tag, String message) {
		android.util.Log.e(tag, message);
	}

	public static void w(String tag, String message) {
		android.util.Log.w(tag, message);
	}
}
