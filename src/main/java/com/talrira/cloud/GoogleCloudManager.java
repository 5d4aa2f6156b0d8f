/*
 * Wraps one static GameHelper for Google Play Games sign-in and achievements, and bridges it to
 * native game code. signInGoogle creates the helper lazily on MainActivity's handler. Until then
 * the lifecycle, status and achievement methods find it null and do nothing or return false. A
 * successful sign-in calls the native success hook, then loads achievement state, converts it and
 * stores it in SynchronizedDataContainer as JSON. The host activity's onStart, onStop and activity
 * results reach the helper only once it exists. Most methods print and swallow any exception
 * rather than passing it to the caller.
 */
package com.talrira.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.talrira.game.MainActivity;
import com.talrira.utils.Log;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.games.basegameutils.GameHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class GoogleCloudManager {
	private static final String						TAG	= "fsgoogle";
	
	private static final String	CLOUD_PREFERENCES											= "cloudprefs";	// pref nimi
	private static final String	UUID_KEY													= "uuid";		// uuid key nimi

	/**
	 * Null until the first signInGoogle run; every null check below exists because sign-in may
	 * never have been requested.
	 */
	private static GameHelper						mGameHelper									= null;
	/**
	 * Passed to the helper in setup. On success it first notifies native code and then starts the
	 * asynchronous achievement load, so native code hears of sign-in before any achievement JSON
	 * is stored.
	 */
	private static GameHelper.GameHelperListener	mGameHelperListener							= new GameHelper.GameHelperListener() {
																									public void onSignInSucceeded() {
																										Log.d(TAG, "onSignInSucceeded");
																										nativeOnSignInSuccess();
																										loadAchievements();
																									}
																									
																									public void onSignInFailed() {
																										Log.d(TAG, "onSignInFailed");
																										nativeOnSignInFailed();
																									}
																								};
	
	public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Ignored when the helper has not been created yet.
		if (mGameHelper != null)
			mGameHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	// Call tämä start-metodissa
	public static void onStart(final Activity theActivity) {
		// Before signInGoogle has created the helper this does nothing.
		if (mGameHelper != null && mGameHelper.getApiClient() != null) {
			mGameHelper.onStart(theActivity);
		}
	}
	
	// Stop-metodi
	public static void onStop() {
		// Not stopped while a connection is in progress, so a sign-in already under way is left
		// running.
		if (mGameHelper != null && mGameHelper.getApiClient() != null && !mGameHelper.isConnecting()) {
			mGameHelper.onStop();
		}
	}
	
	/**
	 * True only while the helper reports it is connecting; false when no helper exists or the
	 * check throws.
	 */
	public static boolean isGoogleSigningIn() {
		try {
			if (mGameHelper != null && mGameHelper.getApiClient() != null) {
				return mGameHelper.isConnecting();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * True only when a helper and its API client exist and the client reports it is connected;
	 * unlockAchievement and setAchievementSteps are gated on this.
	 */
	public static boolean isGoogleSignedIn() {
		try {
			if (mGameHelper != null && mGameHelper.getApiClient() != null) {
				return mGameHelper.getApiClient().isConnected();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public static void signInGoogle() {
		// Posted to MainActivity's handler, so helper creation and sign-in run on that handler's
		// thread; this method returns before sign-in begins.
		MainActivity.getHandler().post(new Runnable() {
			public void run() {
				try {
					// Created once and reused; later calls only begin a new user-initiated sign-in
					// with the same listener.
					if (mGameHelper == null) {
						Log.d(TAG, "Creating gamehelper");
						// Client-lippujen bittimaski
						mGameHelper = new GameHelper(MainActivity.getActivityInstance(), 5);
						mGameHelper.setup(mGameHelperListener);
					}

					Log.d(TAG, "Logging in");
					mGameHelper.beginUserInitiatedSignIn();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Does nothing before the helper exists.
	 */
	public static void signOutGoogle() {
		try {
			if (mGameHelper != null) {
				mGameHelper.signOut();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showAchievements() {
		try {
			// Posted to the handler so the achievements screen is launched from that thread with
			// request code 0; its result comes back through onActivityResult if the activity
			// forwards it.
			MainActivity.getHandler().post(new Runnable() {
				public void run() {
					try {
						if (MainActivity.getActivityInstance() != null && mGameHelper != null && mGameHelper.getApiClient() != null) {
							Log.d(TAG, "Show achievements");
							MainActivity.getActivityInstance().startActivityForResult(Games.Achievements.getAchievementsIntent(mGameHelper.getApiClient()), 0);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void unlockAchievement(final String name) {
		try {
			// The unlock is sent only while connected; otherwise the request is dropped, not
			// queued.
			if (isGoogleSignedIn() == true) {
				Log.d(TAG, "Unlocking: " + name);
				Games.Achievements.unlockImmediate(mGameHelper.getApiClient(), name);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setAchievementSteps(final String name, final int steps) {
		try {
			if (isGoogleSignedIn() == true) {
				// Same connection gate as unlockAchievement; the step count is passed to setSteps
				// exactly as given.
				Games.Achievements.setSteps(mGameHelper.getApiClient(), name, steps);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isGooglePlayServicesInstalled() {
		try {
			// Any status other than SUCCESS, including one the user could resolve by updating, is
			// reported as not installed.
			int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MainActivity.getActivityInstance());
			if (result == ConnectionResult.SUCCESS) {
				return true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public static int getApiLevel() {
		// FROYO is only a fallback, used if reading SDK_INT throws.
		int ret = Build.VERSION_CODES.FROYO;
		try {
			ret = Build.VERSION.SDK_INT;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * Implemented in native code; the success and failure hooks are called from the sign-in
	 * listener above.
	 */
	public static native void nativeOnAchievementProgressLoaded(final String name, final boolean unlocked, final int steps);
	public static native void nativeOnSignInSuccess();
	public static native void nativeOnSignInFailed();
	
	/**
	 * Needs a connected client, which holds because it is only called from onSignInSucceeded;
	 * passing false to load asks for cached data rather than a forced reload.
	 */
	private static void loadAchievements() {
		Log.d(TAG, "Loading achievements");
		PendingResult<Achievements.LoadAchievementsResult> req = Games.Achievements.load(mGameHelper.getApiClient(), false);
		
		// Runs when the result arrives or after the 60-second timeout. Stored achievements change
		// only on an OK status with a non-null buffer, so a failed load keeps the previous JSON.
		req.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
			@Override
			public void onResult(Achievements.LoadAchievementsResult result) {
				try {
					Log.d(TAG, "Achievement loading result: " + result.getStatus().toString());
					if (result != null && result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK && result.getAchievements() != null) {
						ArrayList<AchievementData> array = new ArrayList<AchievementData>();
	    				
						final AchievementBuffer achievementBuffer = result.getAchievements();
						final Iterator<Achievement> iterator = achievementBuffer.iterator();
						
						while (iterator.hasNext()) {
							Achievement a = iterator.next();
							final String id = a.getAchievementId();
							final boolean unlocked = a.getState() == Achievement.STATE_UNLOCKED;
							// Non-incremental achievements always report 0 steps. For example, a
							// locked incremental achievement at 3 steps becomes its id, false, 3.
							int steps = 0;
							if (a.getType() == Achievement.TYPE_INCREMENTAL) {
								steps = a.getCurrentSteps();
							}
							array.add(new AchievementData(id, unlocked, steps));
						}
						
						// The buffer is closed only after every entry has been copied into plain
						// AchievementData objects, so nothing stored afterwards refers to it.
						achievementBuffer.close();
						SynchronizedDataContainer.setAchievements(array);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 60, TimeUnit.SECONDS);
	}
}
