/*
 * Keeps coin and ad-free grants in static fields backed by the iap_db preferences, and keeps
 * processed order ids in iap_processed. The fields load lazily on first use. A grant sets the
 * modified flag until markAsProcessed saves the balances, and while that flag is set, getCoins and
 * getAdFree report 0. inappPurchasesProcessed zeroes the stored grants and erases them.
 */
package com.talrira.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class InAppPurchaseStore {
	static final String PREFS_NAME = "iap_db";
	static final String PREFS_PROCESSED = "iap_processed";

	static volatile boolean mModified = false;
	static volatile int mCoins = 0;
	static volatile int mAdFree = 0;
	/**
	 * Processed ids joined in brackets, such as "[a][b]", so a lookup for "a" matches only the
	 * whole "[a]".
	 */
	static volatile String mProcessedOrders = "";
	static volatile boolean mLoaded = false;
	
	/**
	 * The synchronized members call this only while mLoaded is false, so the stored values are
	 * read once.
	 */
	public static void loadStore(Context context) {
		SharedPreferences prefs2 = context.getSharedPreferences(PREFS_PROCESSED, Context.MODE_PRIVATE);
		mProcessedOrders = prefs2.getString("processed_orders", "");
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		mCoins = prefs.getInt("numCoins", 0);
		mAdFree = prefs.getInt("adFree", 0);
		mLoaded = true;
	}
	
	public static void saveStore(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("numCoins", mCoins);
		edit.putInt("adFree", mAdFree);
		edit.commit();
	}
	
	/**
	 * Adds to the loaded balance, so 50 stored plus 100 gives 150. The result stays in memory
	 * until saveStore runs.
	 */
	public static synchronized void addCoins(Context context, int coins) {
		mModified = true;
		if (mLoaded == false)
			loadStore(context);
		mCoins += coins;
	}
	
	public static synchronized void setAdFree(Context context) {
		mModified = true;
		if (mLoaded == false)
			loadStore(context);
		mAdFree = 1;
	}
	
	/**
	 * Returns 0 while an unsaved grant is pending, not the balance.
	 */
	public static synchronized int getCoins(Context context) {
		if (mModified == true)
			return 0;

		if (mLoaded == false)
			loadStore(context);
		if (mCoins > 0)
			Log.d("IAP", "Player received " + mCoins + " stored coins");
		return mCoins;
	}

	public static synchronized int getAdFree(Context context) {
		if (mModified == true)
			return 0;

		if (mLoaded == false)
			loadStore(context);
		if (mAdFree > 0)
			Log.d("IAP", "Player received " + mAdFree + " stored ad-free");
		return mAdFree;
	}
	
	/**
	 * Erases every key in iap_db but leaves the processed-order record, so past orders still count
	 * as processed.
	 */
	public static synchronized void inappPurchasesProcessed(Context context) {
		mCoins = 0;
		mAdFree = 0;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.clear();
		edit.commit();
		mModified = false;
		Log.d("IAP", "inappPurchasesProcessed");
	}

	public static synchronized boolean isOrderProcessed(Context context, String orderId) {
		if (mLoaded == false)
			loadStore(context);
		if (mProcessedOrders.contains("[" + orderId + "]"))
			return true;
		return false;
	}

	public static synchronized void markAsProcessed(Context context, String orderId) {
		// A null order id only saves the balances and clears the modified flag; no order is
		// recorded.
		if (orderId == null) {
			saveStore(context);
			mModified = false;
			return;
		}
		
		String key = "[" + orderId + "]";
		// The order id is committed before the balances are saved, and both writes use commit,
		// which writes synchronously.
		mProcessedOrders += key;
		
		SharedPreferences.Editor editStringMap = context.getSharedPreferences(PREFS_PROCESSED, 0).edit();
		editStringMap.putString("processed_orders", mProcessedOrders);
		editStringMap.commit();
		
		saveStore(context);
		mModified = false;
	}
}
