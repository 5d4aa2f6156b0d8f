/*
 * Static, lock-guarded holders for values handed between threads: the video ad result, fetched
 * sync and shared data, and friend and achievement lists stored as JSON array strings. Each value
 * has its own lock object, and the setters are also synchronized on the class. Setters therefore
 * serialize with each other, while getters wait only on the field lock. Friend and achievement
 * lists are converted to JSON when stored, so readers get ready strings.
 */
package com.talrira.cloud;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SynchronizedDataContainer {
	private static final String		TAG	= "fscloud";
	/**
	 * Guards videoAdResult, which is meant to hold one of the four VIDEO_AD_RESULT constants;
	 * nothing here rejects other values.
	 */
	private static final Object videoAdResultLock = new Object();
	private static int videoAdResult = 0;
	public static final int VIDEO_AD_RESULT_NONE = 0;
	public static final int VIDEO_AD_RESULT_WAITING = 1;
	public static final int VIDEO_AD_RESULT_FAILED = 2;
	public static final int VIDEO_AD_RESULT_SUCCESS = 3;
	
	private static final Object	syncLock	= new Object();
	private static String		syncData	= null;
	
	private static final Object	data0Lock	= new Object();
	private static String		data0		= null;
	
	private static final Object	friendsLock	= new Object();
	private static String		friendsJson	= null;
	
	private static final Object	achievementsLock	= new Object();
	private static String	achievementsJson		= null;
	
	public static int getVideoAdResult() {
		synchronized(videoAdResultLock) {
			return videoAdResult;
		}
	}
	
	public static synchronized void setVideoAdResult(int result) {
		synchronized(videoAdResultLock) {
			videoAdResult = result;
		}
	}
	
	public static String getSyncData() {
		synchronized (syncLock) {
			return syncData;
		}
	}
	
	public static synchronized void setSyncData(String data) {
		synchronized (syncLock) {
			syncData = data;
		}
	}
	
	public static String getData0() {
		synchronized (data0Lock) {
			return data0;
		}
	}
	
	public static synchronized void setData0(String data) {
		synchronized (data0Lock) {
			data0 = data;
		}
	}
	
	public static final String	FRIEND_ID		= "id";
	public static final String	FRIEND_ID_SHA1	= "id_sha1";
	public static final String	FRIEND_BID		= "bid";
	public static final String	FRIEND_NAME		= "name";
	public static final String	FRIEND_ICON_PATH= "icon_path";
	public static final String	FRIEND_ME		= "me";
	
	public static String getFriends() {
		synchronized (friendsLock) {
			return friendsJson;
		}
	}
	
	/**
	 * Null clears the stored JSON, but an empty list leaves the previous value unchanged. The
	 * string is assigned only after the whole array is built, so an exception keeps the old one.
	 */
	public static synchronized void setFriends(ArrayList<Friend> friends) {
		synchronized (friendsLock) {
			try {
				if (friends == null) {
					friendsJson = null;
				}
				else if (friends.size() > 0) {
					final JSONArray array = new JSONArray();
					for (Friend f : friends) {
						final JSONObject friend = new JSONObject();
						friend.put(FRIEND_ID, f.ID);
						friend.put(FRIEND_ID_SHA1, f.ID_SHA1);
						// org.json removes a key whose value is null, so a friend without a name
						// or icon path has no such key.
						friend.put(FRIEND_NAME, f.name);
						friend.put(FRIEND_ICON_PATH, f.iconPath);
						// With name and icon path unset, a friend becomes for example
						// {"id":"42","id_sha1":"ab","me":true}.
						friend.put(FRIEND_ME, f.isMe);
						array.put(friend);
					}
					
					friendsJson = array.toString();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static final String	ACHIEVEMENT_ID		= "id";
	public static final String	ACHIEVEMENT_UNLOCKED	= "unlocked";
	public static final String	ACHIEVEMENT_STEPS	= "steps";
	
	public static String getAchievements() {
		synchronized (achievementsLock) {
			return achievementsJson;
		}
	}
	
	/**
	 * Unlike setFriends, an empty list clears the stored JSON to null; a non-empty list yields
	 * entries like {"id":"a1","unlocked":false,"steps":3}.
	 */
	public static synchronized void setAchievements(ArrayList<AchievementData> achievements) {
		synchronized (achievementsLock) {
			try {
				if (achievements.size() > 0) {
					final JSONArray array = new JSONArray();
					for (AchievementData a : achievements) {
						final JSONObject obj = new JSONObject();
						obj.put(ACHIEVEMENT_ID, a.id);
						obj.put(ACHIEVEMENT_UNLOCKED, a.unlocked);
						obj.put(ACHIEVEMENT_STEPS, a.steps);
						array.put(obj);
					}
					
					achievementsJson = array.toString();
				}
				else {
					achievementsJson = null;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
