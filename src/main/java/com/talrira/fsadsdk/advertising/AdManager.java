/*
 * Manages an app's banner ads, interstitials, analytics and a startup request to an ad server for
 * one host activity. A dedicated looper thread (AdProviderThread) owns the banner rotation, and
 * every request to it arrives as a message on the shared static mHandler. IncomingHandler
 * dispatches each message by the static hostAppState (SHOW_ADS, NO_ADS, NETWORK_OFF) and then by
 * message type. Providers report back through onAdViewSuccess/onAdViewFailed, which post their
 * name so stale callbacks can be told apart from the current one. Provider order comes from a
 * comma-separated priority string kept in SharedPreferences, which a background ProviderLoader
 * refreshes from the server for the next launch.
 */
package com.talrira.fsadsdk.advertising;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.Comparators.AdProviderComparator;
import com.talrira.fsadsdk.advertising.Comparators.InterstitialProviderComparator;
import com.talrira.fsadsdk.advertising.analytics.AnalyticsProviderFactory;
import com.talrira.fsadsdk.advertising.analytics.IAnalyticsProvider;
import com.talrira.fsadsdk.advertising.analytics.ITrackingStrategy;
import com.talrira.fsadsdk.advertising.analytics.NativeTrackingStrategy;
import com.talrira.fsadsdk.advertising.json.EmptyJsonResultContainer;
import com.talrira.fsadsdk.advertising.json.IResultContainer;
import com.talrira.fsadsdk.advertising.json.JsonResponseHandler;
import com.talrira.fsadsdk.advertising.json.SettingCollection;
import com.talrira.fsadsdk.advertising.providers.AdProvider;
import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialProvider;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.talrira.fsadsdk.advertising.utils.ApiHelper;
import com.talrira.fsadsdk.advertising.video.providers.VideoAdProvider;
import com.talrira.fsadsdk.network.NetworkChangeListener;
import com.talrira.fsadsdk.network.NetworkMonitor;
import com.talrira.fsadsdk.statistics.AdStatisticRecorder;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.simple.JSONObject;

/**
 * Expected call order: construct, chain the with* setters, call manage() once, then start(), then
 * drive showAds/hideAds and onPause/onResume/onDestroy from the activity lifecycle.
 */
public class AdManager implements NetworkChangeListener {

	public static HostAppState getHostAppState() {
		return hostAppState;
	}

	/**
	 * The current value is static, so it is shared by every AdManager in the process and decides
	 * which branch handleMessage takes.
	 */
	public static enum HostAppState {
		SHOW_ADS, NO_ADS, NETWORK_OFF
	}

	/**
	 * Integer.MIN_VALUE means no value was stored; isLimitAdTrackingEnabled then falls back to
	 * adInfo.
	 */
	private int limitedTrackignEnabled;

	/**
	 * Fetches the provider priority string off the UI thread and persists it; mReceivedPriorities
	 * records that the request finished either way.
	 */
	private class ProviderLoader extends AsyncTask<AdManager, Void, Void> {

		AdManager mAdManager = null;
		String mProviderPriorities = DEFAULT_AD_PRIORITY;

		@Override
		protected Void doInBackground(AdManager... adManager) {
			try {
				mAdManager = adManager[0];
				// getAdProviderPriorities turns a null server reply into DEFAULT_AD_PRIORITY and
				// returns null only from its own catch, so null here means the request threw.
				mProviderPriorities = getAdProviderPriorities();
			} catch (Exception e) {
				AdUtils.log("Exception in background: " + e.getMessage());
				mProviderPriorities = null;
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			// The result is only written to the preference; mAdProviders is not re-sorted here, so
			// a new server order takes effect the next time manage() sorts from the stored string.
			if (mProviderPriorities == null) { // service not found
				mProviderPriorities = getPrefValueString(mActivity,
						"providerpriority", DEFAULT_AD_PRIORITY);
				trackPageView("providerpriority/didnt_receive");
			} else {
				setPrefValueString(mActivity, "providerpriority",
						mProviderPriorities);
			}
			mReceivedPriorities = true;

		}
	}

	/**
	 * Owns the banner rotation: the current provider, its index in mAdProviders and the names of
	 * providers that failed since the last success. All of its methods run on its own looper
	 * through IncomingHandler.
	 */
	@SuppressLint("NewApi")
	public class AdProviderThread extends Thread {

		int mCurrentAdProviderIdx = 0;
		AdProvider mCurrentProvider = null;
		AdManager adMan = null;
		/**
		 * Holds provider names and is cleared on any current-provider success or when ads restart
		 * after a network outage; ProviderFailed compares its size with the provider count.
		 */
		List<String> failedProviders = null;

		private long lastShow = 0;

		public AdProviderThread(AdManager adManager) {
			adMan = adManager;
			failedProviders = new ArrayList<String>();
			if (adMan.hasAdProviders() == false) {
				AdUtils.log("No ad providers so can't show ads");
			}
		}

		public void run() {
			// The looper must exist before the Handler is built, since the Handler binds to the
			// calling thread's looper; mIsReady is set only after mHandler so manage()'s wait loop
			// finds a handler.
			Looper.prepare();

			mHandler = new IncomingHandler(this);

			mIsReady = true;

			Looper.loop();
		}

		protected void NetworkOffShowAds() {
			// Leaves NETWORK_OFF only when a connection is present again; otherwise the show
			// request is dropped and the state stays.
			if (adMan.checkNetworkConnection()) {
				AdUtils.log("NetworkOffShowAds");
				failedProviders.clear();
				hostAppState = HostAppState.SHOW_ADS;
				// After NetworkOff the current provider is null and the index is 0, so ShowNextAd
				// takes its switching branch and creates the provider at index 1, wrapping to 0
				// when there is only one.
				mHandler.sendEmptyMessage(MSG_TYPE_SHOW_NEXT_AD);
			}
		}

		protected void NetworkOffNoAds() {
			AdUtils.log("NetworkOffNoAds");
			if (mCurrentProvider != null) {
				mCurrentProvider.pause();
			}
		}

		protected void NoAds() {
			AdUtils.log("SHOW_ADS - MSG_TYPE_NOADS");

			// Drops every pending message, including the scheduled SHOW_NEXT_AD, so no rotation
			// fires while ads are hidden; the hide time is used later by ShowAds.
			mHandler.removeCallbacksAndMessages(null);
			hostAppState = HostAppState.NO_ADS;

			if (mCurrentProvider != null) {
				AdUtils.log("Provider should pause");
				mCurrentProvider.pause();
			}

			adMan.mAdHideTime = System.currentTimeMillis();
		}

		protected void NetworkOff() {
			AdUtils.log("MSG_TYPE_NETWORK_OFF");
			if (mCurrentProvider != null) {
				// The provider is closed and dropped rather than paused, and the index resets so
				// rotation restarts from the head of the list.
				mCurrentProvider.close();
				mCurrentProvider = null;
			}
			mCurrentAdProviderIdx = 0;
			hostAppState = HostAppState.NETWORK_OFF;
		}

		protected void ProviderSuccess(String providerName) {
			// Only the provider that is current right now is shown; a success resets the failure
			// list and schedules the next rotation one refresh interval later.
			if (mCurrentProvider != null
					&& mCurrentProvider.getName().equals(providerName)) {
				AdUtils.log("Ad show success. Clearing failed list");
				mCurrentProvider.show();
				failedProviders.clear();
				mHandler.sendEmptyMessageDelayed(MSG_TYPE_SHOW_NEXT_AD,
						AD_REFRESH_TIME_MS);

			} else {
				AdUtils.log("Old adprovider success call detected, closing: "
						+ providerName);

				// A success from a provider that has already been replaced closes every list entry
				// with that name so it does not display.
				for (AdProvider current : mAdProviders) {
					if (current.getName().equals(providerName)) {
						current.close();
					}
				}
			}
		}

		protected void ShowAds() {
			AdUtils.log("NO_ADS - MSG_TYPE_SHOWADS");
			// Records when ads were shown again so the hidden interval since NoAds can be
			// measured.
			mAdShowTime = System.currentTimeMillis();
			hostAppState = HostAppState.SHOW_ADS;

			AdUtils.log("Show ads in thread");
			if (mAdProviders == null || mAdProviders.isEmpty() == true) {
				AdUtils.log("Can't show ads since mAdProviders is empty");
			} else {
				// The index can point past the end if providers were removed after it was set; it
				// wraps to 0.
				if (mCurrentAdProviderIdx >= mAdProviders.size()) {
					AdUtils.log("Resetting ad provider list to 0");
					mCurrentAdProviderIdx = 0;
				}

				if (mCurrentProvider == null) {
					AdUtils.log("Current provider is null, requesting next provider");
					// No provider has been created yet, so the one at the current index is created
					// and the first rotation is scheduled a full interval later, after clearing
					// older pending messages.
					CreateProvider();
					mHandler.removeCallbacksAndMessages(null);
					mHandler.sendEmptyMessageDelayed(
							MSG_TYPE_SHOW_NEXT_AD, AD_REFRESH_TIME_MS);

				} else {

					// The difference between this show and the last NoAds is added to
					// timeCurrentAdShown, which ShowNextAd resets to 0.
					long timeShown = mAdShowTime - mAdHideTime;
					AdUtils.log("Time shown " + timeShown);

					timeCurrentAdShown += timeShown;
					AdUtils.log("timeCurrentAdShown shown "
							+ timeCurrentAdShown);

					long timeToNextRefresh = 0;

					if (timeToNextRefresh < 0)
						timeToNextRefresh = AD_REFRESH_TIME_MS;
					else {
						// Example: a gap of 20000 ms gives 60000 - 20000 = 40000 ms to the next
						// rotation; a gap of 90000 ms gives -30000, clamped to 0 so the rotation
						// runs at once.
						timeToNextRefresh = AD_REFRESH_TIME_MS
								- timeCurrentAdShown;

						if (timeToNextRefresh < 0) {
							timeToNextRefresh = 0;
						}
					}

					AdUtils.log("Time to next refresh: "
							+ timeToNextRefresh);

					// The existing provider is resumed instead of recreated, keeping its loaded
					// ad.
					mCurrentProvider.resume();

					mHandler.removeCallbacksAndMessages(null);
					mHandler.sendEmptyMessageDelayed(
							MSG_TYPE_SHOW_NEXT_AD, timeToNextRefresh);

				}
			}
		}

		protected void ShowNextAd() {
			AdUtils.log("SHOW_ADS - MSG_TYPE_SHOW_NEXT_AD");

			// lastShow only feeds the log line that reports the time between rotations.
			if (lastShow > 0) {
				AdUtils.log("LAST SHOW "
						+ (System.currentTimeMillis() - lastShow));
			}
			lastShow = System.currentTimeMillis();

			// Clearing the queue means a duplicate SHOW_NEXT_AD, such as the two ProviderFailed
			// can send, runs only once; the shown-time accumulator restarts for the new cycle.
			mHandler.removeCallbacksAndMessages(null);
			timeCurrentAdShown = 0;

			// The current provider is refreshed in place only while it allows refreshing and has
			// not failed since the last success; otherwise rotation moves on.
			if (mCurrentProvider != null
					&& mCurrentProvider.canRefresh()
					&& !failedProviders.contains(mCurrentProvider.getName())) {
				// Refresh current provider

				if (checkNetworkConnection() == false) {
					// Offline: NETWORK_OFF handling closes the provider, and no further rotation
					// is scheduled.
					mHandler.sendEmptyMessage(MSG_TYPE_NETWORK_OFF);
				} else {
					AdUtils.log("Refreshing current provider "
							+ mCurrentProvider.getName());
					mCurrentProvider.incrementTimesShown();
					mCurrentProvider.refresh();

					mHandler.sendEmptyMessageDelayed(
							MSG_TYPE_SHOW_NEXT_AD, AD_REFRESH_TIME_MS);

					AdUtils.log("Refreshing "
							+ mCurrentProvider.getName());
				}

			} else {
				// Close old provider and create new one form list
				if (mCurrentProvider != null) {
					// No SHOW_NEXT_AD is scheduled on this branch; the next step comes from the
					// new provider's success or failure callback.
					mCurrentProvider.close();
					AdUtils.log("Closing current provider "
							+ mCurrentProvider.getName());
				}

				AdUtils.log("Switching to next provider");
				// Example with three providers: index 2 becomes 3, which is past the end, so it
				// wraps to 0.
				mCurrentAdProviderIdx++;

				if (mCurrentAdProviderIdx >= mAdProviders.size()) {
					AdUtils.log("Resetting ad provider list to 0");
					mCurrentAdProviderIdx = 0;
				}
				CreateProvider();

			}
		}

		/**
		 * Handles a failure reported by name: the current provider is recorded as failed, closed
		 * and replaced; a failure from an older provider only closes that one.
		 */
		protected void ProviderFailed(String failedProviderName) {
			AdUtils.log("MSG_TYPE_PROVIDER_FAILED - SHOW_ADS");

			// if old adprovider fails, dont close existing one
			if (mCurrentProvider != null
					&& mCurrentProvider.getName().equals(failedProviderName)) {

				if (mCurrentProvider != null) {
					if (!failedProviders.contains(mCurrentProvider
							.getName())) {
						// Each name is recorded once, so the size check below counts distinct
						// failed providers.
						failedProviders.add(mCurrentProvider.getName());
						AdUtils.log("Added failed provider "
								+ mCurrentProvider.getName());
					}

					AdUtils.log("Closing failed provider "
							+ mCurrentProvider.getName());

					// Clearing mCurrentProvider makes the next ShowNextAd take its switching
					// branch instead of refreshing.
					mCurrentProvider.hide();
					mCurrentProvider.close();

					mCurrentProvider = null;

					mHandler.sendEmptyMessage(MSG_TYPE_SHOW_NEXT_AD);
				}

			} else {
				for (AdProvider current : mAdProviders) {
					if (current.getName().equals(failedProviderName)) {
						AdUtils.log("Old provider failed, closing it "
								+ failedProviderName);
						current.close();
					}
				}
			}

			// Example with three providers: after all three fail, 3 < 3 is false and the state
			// becomes NETWORK_OFF, after which only a SHOWADS message with a connection restarts
			// rotation.
			if (failedProviders.size() < mAdProviders.size()
					&& checkNetworkConnection()) {
				mHandler.sendEmptyMessage(MSG_TYPE_SHOW_NEXT_AD);
				AdUtils.log("SHould show next ad");
			} else {
				hostAppState = HostAppState.NETWORK_OFF;
			}
		}

		// used from UI thread
		protected void hideAdsInThread() {
			// Called from the caller's thread; before the provider thread has built its handler
			// the request is only logged and lost.
			if (mHandler == null)
				AdUtils.log("hideAdsInThread in thread not done, mHandler null");
			else
				mHandler.sendEmptyMessage(MSG_TYPE_NOADS);
		}

		protected void showAdsInThread() {
			if (mHandler == null)
				AdUtils.log("showAdsInThread in thread not done, mHandler null");
			else
				mHandler.sendEmptyMessage(MSG_TYPE_SHOWADS);
		}

		/**
		 * Does not close the previous provider; each caller closes or drops it first.
		 */
		private void CreateProvider() {
			if (mCurrentAdProviderIdx >= mAdProviders.size()) {
				AdUtils.log("Resetting ad provider list to 0");
				mCurrentAdProviderIdx = 0;
			}

			mCurrentProvider = mAdProviders.get(mCurrentAdProviderIdx);
			mCurrentProvider.create(TEST_MODE);
			AdUtils.log("AdManager provider thread initialized");
		}
	}

	/**
	 * The message is ignored when the current state lists no case for it, for example a
	 * SHOW_NEXT_AD while NO_ADS. Every exception is caught and logged so the looper keeps running.
	 */
	@SuppressLint("NewApi")
	static class IncomingHandler extends Handler {

		private final AdProviderThread adProviderThread;

		IncomingHandler(AdProviderThread adProviderThread) {
			this.adProviderThread = adProviderThread;
		}

		@Override
		public void handleMessage(Message msg) {
			try {

				AdUtils.log("Received " + msg.what + " CurrentState: "
						+ hostAppState);
				switch (hostAppState) {
				case SHOW_ADS:
					switch (msg.what) {
					// Already showing, so a repeated show request has no effect.
					case MSG_TYPE_SHOWADS:
						break;
					case MSG_TYPE_NOADS:
						adProviderThread.NoAds();
						break;
					case MSG_TYPE_SHOW_NEXT_AD:
						adProviderThread.ShowNextAd();
						break;
					case MSG_TYPE_PROVIDER_FAILED:
						adProviderThread.ProviderFailed((String) msg.obj);
						break;
					case MSG_TYPE_PROVIDER_SUCCESS:
						// If some showing failed but is success still
						// continue
						adProviderThread.ProviderSuccess((String) msg.obj);
						break;
					case MSG_TYPE_NETWORK_OFF:
						// mHandler is the outer class's static handler; pending rotations are
						// cleared before the provider is closed.
						mHandler.removeCallbacksAndMessages(null);
						adProviderThread.NetworkOff();
						break;

					default:
						// do nothing
						break;
					}
					break;

				case NO_ADS:
					switch (msg.what) {
					case MSG_TYPE_SHOWADS:
						adProviderThread.ShowAds();
						break;
					// A success that arrives while hidden is still handled, so a request started
					// before hiding is shown or closed.
					case MSG_TYPE_PROVIDER_SUCCESS:
						adProviderThread.ProviderSuccess((String) msg.obj);
						break;

					case MSG_TYPE_NOADS:
						// A repeated hide while hidden only pauses the current provider again.
						adProviderThread.NetworkOffNoAds();
						break;

					default:
						break;
					}

					break;

				case NETWORK_OFF:
					// While offline only show and hide requests are handled; provider callbacks
					// and rotations are dropped.
					switch (msg.what) {
					case MSG_TYPE_NOADS:
						adProviderThread.NetworkOffNoAds();
						break;
					case MSG_TYPE_SHOWADS:
						adProviderThread.NetworkOffShowAds();
						break;
					default:
						break;
					}

					break;
				default:
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
						AdUtils.log("Interrupted exception from Thread.sleep in AdManager");
						AdUtils.log(ie.getLocalizedMessage());
						Thread.currentThread().interrupt();
					}
					break;
				}
			} catch (Exception e) {
				AdUtils.log(e.getMessage());
			}
		}
	}

	/**
	 * Wall-clock milliseconds set by ShowAds and NoAds; ShowAds uses their difference.
	 */
	private long mAdShowTime = 0;
	private long mAdHideTime = 0;

	private long timeCurrentAdShown = 0;

	/**
	 * Set on the provider thread once mHandler exists; manage() polls it.
	 */
	private boolean mIsReady = false;

	// last info on network state
	boolean hasNetworkConnection = true;

	/**
	 * Used both as the refresh delay and as the wait before the first rotation after a provider is
	 * created.
	 */
	private final static int AD_REFRESH_TIME_MS = 1000 * 60; // 1 minute

	public static final String TAG = "fsad-sdk";

	static final String PREFS_NAME = "ADMANAGER_SETTINGS";

	private static final String sdkVersion = "1.1";

	// Used to show/hide banners
	private static HostAppState hostAppState = HostAppState.NO_ADS;
	/**
	 * Static, so a pause in one manager can cause a later onResume in another to show ads.
	 */
	private static boolean showAdsOnResume = false;
	public static final Object obj = new Object();
	// app pause state
	public static boolean paused = false;
	/**
	 * One handler per process, replaced by each provider thread that starts; every instance posts
	 * to the latest one.
	 */
	private static Handler mHandler = null;

	/**
	 * Only distinctness matters; handleMessage compares msg.what against these.
	 */
	private static final int MSG_TYPE_SHOWADS = 1, MSG_TYPE_NOADS = 2,
			MSG_TYPE_PROVIDER_FAILED = 4, MSG_TYPE_PROVIDER_SUCCESS = 5,
			MSG_TYPE_SHOW_NEXT_AD = 3, MSG_TYPE_NETWORK_OFF = 7;

	private static int mMarketVariation = 0;

	/**
	 * Comma-separated provider names; manage() replaces it with the market-specific default and
	 * falls back to a fixed list if that is empty.
	 */
	static String DEFAULT_AD_PRIORITY = "admob,in_mobi,millennial,mopub,mobfox";

	// true once the provider priorities request has completed
	boolean mReceivedPriorities = false;

	public boolean isReady() {
		return mIsReady;
	}

	// In case when user explicitly disable popup
	boolean mAppReleaseTimeoutDisabled = false;
	CrossPromotionDialog mAppReleaseCheck = null;
	AppRatingDialog mAppRatingDialog = null;

	// Fields------------------------------------------------------------------------
	ConnectivityManager connectivityManager = null;

	// Views
	private RelativeLayout adTarget;
	private LinkListener linkListener;

	/**
	 * Must end with "/" because request paths such as "api/startup_request" are appended directly.
	 */
	private String baseAddress = "https://ads3.talrira.net:3000/";

	/**
	 * Query-string fragment for the GET request; getCountryCodes appends "&networkMcc=" and
	 * "&simMcc=" parts to it.
	 */
	private String mAdditionalRequestParams = ""; // can be used for advanced
													// targeting

	private HashMap<String, String> additionalReqParams = null;
	private String advertisingId = null;
	private int providerShowLimit = 0;
	private String networkMcc = "";
	private String simMcc = "";
	private String locale = null;
	/**
	 * Last parsed server response, or an EmptyJsonResultContainer after a non-200 reply; null
	 * until a request completes.
	 */
	private IResultContainer container = null;

	private ITrackingStrategy trackingStrategy = null;

	int mStartupCount = 0; // 0-means not loaded yet
	int mStartupCountWithCurrentVersion = 0;
	int mCurrentVersionCode = 0;

	private boolean reorderByServer = false;
	/**
	 * Set by the activity-only constructor and by withoutAds(); manage() then skips sorting
	 * providers and the priority request.
	 */
	private boolean withoutAds = false;
	private boolean getRequest = false;
	private int mXAlignment = RelativeLayout.CENTER_HORIZONTAL;
	private int mYAlignment = RelativeLayout.ALIGN_PARENT_BOTTOM;

	AdvertisingIdClient.Info adInfo = null;

	InterstitialManager mInterstitialManager = null;

	// Methods ---------------------------------------------------------------------

	public AdManager(Activity activity) {
		// No layout and no interstitial manager are created here, and ads are turned off.
		this.activity = activity;
		withoutAds = true;
	}

	public AdManager(Activity activity, RelativeLayout target) {
		this.activity = activity;
		this.adTarget = target;
		// Interstitial support is set up here so withInterstitialProvider can add to it before
		// manage().
		mInterstitialManager = new InterstitialManager(activity);
	}

	public AdManager(Activity activity, RelativeLayout target,
			LinkListener linkListener) {
		this.activity = activity;
		this.adTarget = target;
		this.linkListener = linkListener;
		mInterstitialManager = new InterstitialManager(activity);
	}

	private void initialise(Activity activity, LinkListener linkListener)
	{
		AdUtils.log("Initialising AdManager with baseAddress: " + baseAddress);
		// mActivity is the reference the rest of the class uses; onDestroy clears it while the
		// constructor's activity field stays.
		mActivity = activity;
		mLinkListener = linkListener;

		NetworkMonitor.isConnected = hasNetworkConnection;
		// The network monitor keeps one static listener, so the most recently initialised manager
		// receives connectivity changes.
		NetworkMonitor.listener = this;

		// These reads default to 1; manage() then calls increaseStartupCounter, which replaces
		// mStartupCount with the stored value before its increment.
		mStartupCount = getPrefValueInt(mActivity, "startup_counter", 1);
		mStartupCountWithCurrentVersion = getPrefValueInt(mActivity,
				"startup_counter_currentversion", 1);

		// Get advertising ID
		advertisingId = ApplicationSettings.getValueString(mActivity,
				"AdvertisingId", null);
		// Integer.MIN_VALUE marks a missing setting so a stored 0 can be told apart from none.
		limitedTrackignEnabled = ApplicationSettings.getValueInt(mActivity,
				"LimitedTracking", Integer.MIN_VALUE);

		// Get country codes
		getCountryCodes();

		AdStatisticRecorder.init(this, getPackageName());
	}

	// --------------------------------------------------------------------------------------------------------

	public AdManager withLayout(RelativeLayout layout) {
		adTarget = layout;
		return this;
	}

	public RelativeLayout getAdTarget() {
		return adTarget;
	}

	public AdManager withLogging() {
		AdUtils.logEnabled = true;
		return this;
	}

	public AdManager withAdvertisingId() {
		try {
			// Starting the task is guarded, so a failure is logged and the builder chain still
			// returns this.
			AdvertisingIdTask task = new AdvertisingIdTask(this);
			task.execute();
		} catch (Exception e) {
			AdUtils.log("Could not get the advertising ID: " + e.getMessage());
		}
		return this;
	}
	
	public AdManager withTestPackageName(String packageName) {
		// Overrides the package name sent to the server
		testPackageName = packageName;
		return this;
	}

	public AdManager withAdProvider(AdProvider provider) {
		AdUtils.log("Adding banner support for the " + provider.getName()
				+ " network");
		// The order given here is not final; manage() sorts mAdProviders by the priority string.
		provider.setAdManager(this);
		mAdProviders.add(provider);
		return this;
	}

	public AdManager removeAdProvider(AdProvider provider) {
		// Removal uses equals, so only a matching instance is taken out of the rotation.
		if (mAdProviders.contains(provider)) {
			mAdProviders.remove(provider);
		}
		return this;
	}

	public AdManager withInterstitialProvider(InterstitialProvider provider) {
		AdUtils.log("Adding interstitial support for the " + provider.getName()
				+ " network");
		mInterstitialManager.addInterstitialProvider(provider);
		return this;
	}

	public AdManager withVideoProvider(VideoAdProvider provider) {
		provider.setAdManager(this);
		// Keyed by provider name, so adding a second provider with the same name replaces the
		// first.
		videoProviders.put(provider.getName(), provider);
		
		return this;
	}

	public AdManager withMarketVariation(int marketVariation) {
		// Static, so it affects every instance and the AppRatingDialog and askRating checks.
		mMarketVariation = marketVariation;
		return this;
	}

	public AdManager inTestMode() {
		// TEST_MODE is passed to each provider's create call, enables the test provider list and
		// makes isPackageInstalled report false.
		TEST_MODE = true;
		return this;
	}

	public AdManager withProviderLimit(int times) {
		providerShowLimit = times;
		return this;
	}

	public AdManager withoutAds() {
		withoutAds = true;
		return this;
	}

	public AdManager withOverridingProviderString(String adProviderList) {
		// Replaces the stored priority string only in test mode and only when non-empty.
		testAdProviderList = adProviderList;
		return this;
	}

	public AdManager withRequestParameters(String requestParams) {
		// The string form goes into the GET URL; the map form below is merged into the POST body.
		mAdditionalRequestParams = requestParams;
		return this;
	}

	public AdManager withRequestParameters(HashMap<String, String> requestParams) {
		additionalReqParams = requestParams;
		return this;
	}

	public AdManager withGetRequest() {
		// Switches the startup request from the JSON POST to a GET with URL parameters.
		getRequest = true;
		return this;
	}

	public AdManager withBaseServerAddress(String baseAddress) {
		// Example: a base without a trailing slash gets one, so appending "api/startup_request"
		// forms a valid path.
		if (!baseAddress.endsWith("/")) {
			baseAddress += "/";
		}
		this.baseAddress = baseAddress;
		AdUtils.log("Setting base server address to: " + this.baseAddress);
		return this;
	}

	public AdManager withXAlignment(int xAlignment) {
		// X alignment for ads
		this.mXAlignment = xAlignment;
		return this;
	}

	public AdManager withYAlignment(int yAlignment) {
		// Y alignment for ads
		this.mYAlignment = yAlignment;
		return this;
	}

	public void setAnalyticsCategoryId(String id) {
		if (mTracker != null) {
			// Before an analytics session exists this is a no-op.
			mTracker.setMainEventId(id);
		}
	}

	public AdManager withAnalyticsProvider(int provider,
			String providerIdString) {
		AdUtils.log("withAnalyticsProvider");
		// A null strategy makes the three-argument overload choose NativeTrackingStrategy.
		return withAnalyticsProvider(provider, providerIdString, null);
	}

	public AdManager withAnalyticsProvider(int provider,
			String providerIdString, ITrackingStrategy strategy) {
		AdUtils.log("withAnalyticsProvider 2");
		// No session starts here; startAnalyticsSession creates the tracker later, only when the
		// id is non-empty.
		this.analyticsProvider = provider;
		this.analyticsId = providerIdString;

		if (strategy == null) {
			this.trackingStrategy = new NativeTrackingStrategy();
		} else {
			this.trackingStrategy = strategy;
		}

		return this;
	}

	/**
	 * Gets the startup count
	 */
	public int getStartUpCount() {
		return mStartupCount;
	}

	/**
	 * Returns the number of time the application was started with this version
	 * code
	 */
	public int getStartCountWithVersion() {
		return mStartupCountWithCurrentVersion;
	}

	public String getAdditionalParameters() {
		return mAdditionalRequestParams;
	}

	public int getCurrentVersionCode() {
		return mCurrentVersionCode;
	}

	public AdManager reorderInterstitials(boolean reorder) {
		// When true, manage() sorts the interstitial providers with the same priority string as
		// the banners.
		this.reorderByServer = reorder;
		return this;
	}

	public void loadInterstitial() {
		mInterstitialManager.loadInterstitial();
	}

	public void showInterstitial() {
		mInterstitialManager.showInterstitial();
	}

	public void manage() {

		// Locale from configuration rather then default
		locale = activity.getResources().getConfiguration().locale.getCountry()
				.toUpperCase(Locale.US);

		// The locale must be read before initialise and the provider thread must be ready before
		// anything posts to mHandler.
		initialise(activity, linkListener); // user initialisation

		// The thread is created once per manager; a second manage() reuses it.
		if (adProviderThread == null) {
			try {
				adProviderThread = new AdProviderThread(this);
				adProviderThread.setUncaughtExceptionHandler(uncaughtHandler);
				adProviderThread.start();

				AdUtils.log("AdProviderThread initialized");
			} catch (Exception e) {
				AdUtils.log(e.getMessage());
			}
		}

		// wait until the provider thread has created its handler
		while (adProviderThread != null && adProviderThread.isAlive()
				&& isReady() == false) {
			// Busy-waits in 10 ms steps until the thread has built its handler, stopping early if
			// the thread died.
			try {
				AdUtils.log("sleeping");
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// ----------------------------------------------------------------| init
		AdUtils.log("Using Talrira SDK Version " + sdkVersion);

		DeviceCapabilities.detectCapabilities(mActivity);

		String appVersionId = "VERSION_NA";

		try {
			// Example: version code 12 and name "1.4" give "12/1.4" for the startup page view;
			// mCurrentVersionCode must be set before increaseStartupCounter compares versions.
			PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), 0);
			appVersionId = pInfo.versionCode + "/" + pInfo.versionName;
			mCurrentVersionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		increaseStartupCounter();

		// Getting default ad priorities by country/platform
		DEFAULT_AD_PRIORITY = MarketVariation.getDefaultAdPriority(locale,
				mMarketVariation);

		AdUtils.log("Default ad priority: " + DEFAULT_AD_PRIORITY);

		// An empty market default would leave no order for the comparator, so a fixed list is
		// used.
		if (DEFAULT_AD_PRIORITY.length() == 0) {
			DEFAULT_AD_PRIORITY = "in_mobi,millennial,admob";
			AdUtils.log("Default ad priority was empty, setting to: "
					+ DEFAULT_AD_PRIORITY);
		}

		// The order from the previous server reply, or the default on first run; the fresh reply
		// requested below applies from the next launch.
		String priorityString = getPrefValueString(mActivity,
				"providerpriority", DEFAULT_AD_PRIORITY);
		if (TEST_MODE && testAdProviderList.length() > 0) {
			priorityString = testAdProviderList;
		}

		AdUtils.log("Interstitials enabled: "
				+ (mInterstitialManager.isEnabled() ? "Yes" : "No"));

		if (mInterstitialManager.isEnabled()) {
			if (reorderByServer == true) {
				// The interstitial list is replaced by a sorted copy in server priority order.
				InterstitialProviderComparator interstitialComparator = new InterstitialProviderComparator(
						priorityString);
				mInterstitialManager.mInterstitialProviders = interstitialComparator
						.sort(mInterstitialManager.mInterstitialProviders);
			}

			// ---- Logging the list of interstitials
			if (AdUtils.logEnabled) {
				StringBuilder builder = new StringBuilder();
				builder.append("Interstitial list: ");
				for (InterstitialProvider ip : mInterstitialManager.mInterstitialProviders) {
					builder.append(ip.getName() + " ");
				}
				AdUtils.log(builder.toString());
			}
			// ---- End logging
			new CountDownTimer(5000, 1000) {

				public void onTick(long millisUntilFinished) {
				}

				// The first interstitial load is delayed by 5000 ms; the one-second ticks do
				// nothing.
				public void onFinish() {
					mInterstitialManager.loadInterstitial();
				}
			}.start();
		}

		AdUtils.log("AdStats: " + AdStatisticRecorder.instance().toString());
		// Counters are logged and then reset, so statistics start fresh for each manage().
		AdStatisticRecorder.instance().clearCounters();

		startAnalyticsSession();

		AdUtils.log("Ads enabled: " + (hasAdProviders() ? "Yes" : "No"));
		if (withoutAds == false) {
			AdUtils.log("Ads Enabled - loading....");

			AdProviderComparator comparator = new AdProviderComparator(
					priorityString);
			// Providers named earlier in priorityString come first in the rotation.
			mAdProviders = comparator.sort(mAdProviders);

			AdUtils.log("Calling mproviderloader");
			// An AsyncTask runs only once, which ties this request to a single manage() per
			// manager.
			mProviderLoader.execute(this);
		} else {
			AdUtils.log("Ads disabled - continuing...");
		}

		mAppRatingDialog = new AppRatingDialog(this, mMarketVariation);

		trackPageView("appStartup/" + appVersionId);

		if (!checkNetworkConnection()) {
			// handleMessage acts on NETWORK_OFF only in SHOW_ADS, so in the initial NO_ADS state
			// this message is ignored.
			mHandler.sendEmptyMessage(MSG_TYPE_NETWORK_OFF);
		}
	}

	public boolean isPaused() {
		// Reports the hidden-ads state, not whether the activity is paused.
		return AdManager.hostAppState == AdManager.HostAppState.NO_ADS;
	}

	private boolean hasAdProviders() {
		return (mAdProviders.size() > 0);
	}

	public boolean canShowAds() {
		return hasAdProviders();
	}

	private void startAnalyticsSession() {
		try {

			// Created once; with an empty analyticsId there is no tracker, and any exception
			// leaves it null so tracking calls do nothing.
			if (mTracker == null && analyticsId.length() != 0) {
				mTracker = AnalyticsProviderFactory.create(analyticsProvider,
						mActivity, analyticsId, trackingStrategy);
				mTracker.startTracking();
			}
		} catch (Exception e) {
			mTracker = null;
		}
	}

	public String getBaseAddress() {
		return baseAddress;
	}

	private void stopAnalyticsSession() {
		try {
			if (mTracker != null) {
				mTracker.stopTracking();
				mTracker = null;
			}
		} catch (Exception e) {
			mTracker = null;
		}
	}

	public boolean isStarted() {
		return isStarted;
	}

	public void start() {
		if (!isStarted) {
			// Only sets the flag that stop, onPause and onResume check.
			isStarted = true;
		}
	}

	public void stop() {
		AdUtils.log("AdManager: stopAdView");
		if (isStarted == false) {
			AdUtils.log("AdManager not started so can't stop");
		} else {
			// Without providers there is nothing to hide, so stop does nothing more.
			if (hasAdProviders()) {
				onPause();
			}
		}
	}

	public void onPause() {
		if (!isStarted) {
			AdUtils.log("AdManager not started so can't pause");
		} else {
			// A pause while ads are showing makes the next onResume show them again.
			if (AdManager.hostAppState == HostAppState.SHOW_ADS) {
				AdManager.showAdsOnResume = true;
				AdUtils.log("Should show ads onResume");
			}

			AdUtils.log("AdManager: pause");
			stopAnalyticsSession();

			hideAds();
		}
	}

	public void onResume() {
		AdUtils.log("AdManager: resume");

		// The started check applies only when providers exist; otherwise resume goes on to
		// analytics and counters.
		if (hasAdProviders()) {
			if (isStarted == false) {
				AdUtils.log("AdManager not started so can't resume");
				return;
			} else {
				AdStatisticRecorder.instance().sendStatistics();
			}
		}
		startAnalyticsSession();

		// Each resume counts as a startup, in addition to the one counted in manage().
		increaseStartupCounter();

		if (showAdsOnResume) {
			showAdsOnResume = false;
			showAds();
			AdUtils.log("Last state was showads, resuming ad show");
		}

		// Cross promotion is rechecked on every resume as well as after the startup request.
		runCrossPromotion();

	}

	public void onAdViewFailed(AdProvider adProvider) {
		// Only the provider name is posted; ProviderFailed compares it with the current provider
		// to detect stale failures.
		Message msg = Message.obtain();
		msg.what = MSG_TYPE_PROVIDER_FAILED;
		msg.obj = adProvider.getName();
		mHandler.sendMessage(msg);

		AdUtils.log("onAdViewSuccess");
	}

	public void hideAds() {
		AdUtils.log("AdManager: hideAds");
		if (adProviderThread != null) {
			adProviderThread.hideAdsInThread();
		} else {
			AdUtils.log("Adproviderthread is null, can't hideAds()");
		}
	}

	public void showAds() {
		// Relies on manage() having created adProviderThread.
		adProviderThread.showAdsInThread();
	}

	public List<Reward> getPendingInstallRewards() {
		return Reward.getPendingInstallRewards(mActivity);
	}

	public void updateRewardsStatus(List<Reward> rewards) {
		Reward.updateRewardsStatus(rewards, mActivity);
	}

	public String getPackageName() {
		return mActivity.getPackageName();
	}

	/*
	 * Requests the provider priority list from the server
	 */
	String getAdProviderPriorities() {
		try {
			// Uses the raw country code, while the locale field from manage() is upper-cased.
			String locale = mActivity.getResources().getConfiguration().locale
					.getCountry();
			String packageName = mActivity.getPackageName();
			if (testPackageName.length() > 0) {
				packageName = testPackageName;
			}
			
			String platform = MarketVariation.derivePlatformName(mMarketVariation);
			AdUtils.log("Initial request...");

			String priorities = null;
			// POST also sends networkMcc; GET relies on the MCC parts already in
			// mAdditionalRequestParams.
			if (getRequest) {
				priorities = getJsonFromServer(packageName, locale, String
						.valueOf(mCurrentVersionCode), platform);
			} else {
				priorities = getJsonFromServerPost(packageName, locale, String
						.valueOf(mCurrentVersionCode), platform, networkMcc);
			}

			// Reinitialise if priorities are null
			AdUtils
					.log("Priorities are "
							+ (priorities == null ? "NULL" : priorities));

			// The default is returned and then stored by ProviderLoader like a server list.
			if (priorities == null) {
				AdUtils.log("Priorities are null. Initialising...");
				priorities = DEFAULT_AD_PRIORITY;
			}
			// Runs after the response is parsed, so the cross promotion step can see the new
			// container and settings.
			runCrossPromotion();
			return priorities;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	void runCrossPromotion() {

		final AdManager manager = this;
		
		// Posted to the UI thread because this is also called from the ProviderLoader background
		// thread.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (mActivity == null) // the game closed before the startup request came back
					return;
				updatePendingRewards();

				mAppReleaseCheck = new CrossPromotionDialog(manager,
						mLinkListener);
				mAppReleaseCheck
						.execute(10000L, getPrefValueInt(
								manager.getActivity(), "startup_counter", 1));
			}
		});
	}

	public boolean hasPromotions() {
		try {
			
			// False before any response arrives and on any exception.
			return container != null ? container.getPromotions().hasPromotions() : false;
		} catch (Exception e) {
			return false;
		}
	}

	private void updatePendingRewards() {

		// Example: package "com.example.game" reads its amount from
		// "reward.install.com.example.game.amount".
		int isRewardInstallOn = ApplicationSettings.getValueInt(
				mActivity.getApplicationContext(), "reward.install.on", 0);
		String packageName = ApplicationSettings.getValueString(mActivity
				.getApplicationContext(), "reward.install.package", null);
		int amount = ApplicationSettings
				.getValueInt(mActivity.getApplicationContext(),
						"reward.install." + packageName + ".amount", 0);

		// A pending reward is added only when rewards are switched on (value 1), a package and
		// positive amount are set, and the package is not yet installed.
		if (isRewardInstallOn == 1 && packageName != null
				&& !packageName.equals("") && amount > 0
				&& !isPackageInstalled(packageName)) {
			Reward.addPendingReward(packageName, amount, mActivity);
		}

	}

	/*
	 * Posts the startup request as JSON and reads the result container from
	 * the response
	 */
	private String getJsonFromServerPost(String packageName, String locale,
			String version, String platform, String mcc) {

		AdUtils.log("Starting POST request");

		String priorities = null;
		try {
			DefaultHttpClient defaultClient = new DefaultHttpClient();

			HttpPost post = new HttpPost(baseAddress + "api/" + "startup_request");
			// The body is JSON wrapped in a "data" object under the parent.
			post.addHeader("content-type", "application/json");

			AdUtils.log("POST: " + baseAddress + "api/" + "startup_request");

			// Create the json entity

			JSONObject parent = new JSONObject();
			JSONObject data = new JSONObject();

			Map<String, String> devCapMap = DeviceCapabilities
					.getDeviceCapabilitiesAsMap();

			// Fixed schema number sent with the payload.
			data.put("jsonver", 2);
			data.put("package_name", packageName);
			data.put("locale", locale);
			data.put("mcc", mcc);
			data.put("version", version);
			data.put("platform", platform);
			data.put("startCount", mStartupCount);
			data.put("currentversionstartcount",
					mStartupCountWithCurrentVersion);

			// Extra parameters go in first and device capabilities after, so a capability with the
			// same key replaces the caller's value.
			if (additionalReqParams != null) {
				Iterator it = additionalReqParams.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pairs = (Map.Entry) it.next();
					data.put(pairs.getKey(), pairs.getValue());
				}
			}

			if (devCapMap != null) {

				Iterator it = devCapMap.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pairs = (Map.Entry) it.next();
					data.put(pairs.getKey(), pairs.getValue());
				}

			}

			parent.put("data", data);

			StringEntity se = new StringEntity(parent.toJSONString());

			post.setEntity(se);
			AdUtils.log("POST: " + parent.toJSONString());
			HttpResponse httpResponse = defaultClient.execute(post);

			AdUtils.log("Response code is "
					+ httpResponse.getStatusLine().getStatusCode());

			// A non-200 reply leaves priorities null and stores an empty container.
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				container = new EmptyJsonResultContainer();
			} else {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(httpResponse.getEntity()
								.getContent(), "UTF-8"));

				// Only the first line is read, so the reply must be single-line JSON.
				String responseText = reader.readLine();
				reader.close();
				JsonResponseHandler parser = new JsonResponseHandler(
						responseText);
				container = parser.getResultContainer();
				// The priority list and stored settings both come from the same parsed container.
				priorities = container.getApplicationInfo().getPriorityList();
				// Save settings here
				saveSettingsFromContainer();
			}
			// Reached only without an exception; an exception leaves priorities null.
			defaultClient.getConnectionManager().shutdown();

		} catch (Exception e) {
			AdUtils.log("error: " + e.getMessage());
			priorities = null;
		}
		return priorities;
	}

	private String getJsonFromServer(String packageName, String locale,
			String version, String platform) {
		String priorities = null;
		try {

			// The GET URL carries all parameters, including the counters and the extra
			// query-string fragment.
			String uri = ApiHelper.getStartUpRequestUrl(baseAddress,
					packageName, locale, version, platform, mStartupCount,
					mStartupCountWithCurrentVersion, mAdditionalRequestParams);

			URI url = new URI(uri);
			DefaultHttpClient defaultClient = new DefaultHttpClient();

			HttpGet httpGetRequest = new HttpGet(url);

			HttpResponse httpResponse = defaultClient.execute(httpGetRequest);

			AdUtils.log("Response code is "
					+ httpResponse.getStatusLine().getStatusCode());

			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				container = new EmptyJsonResultContainer();
			} else {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(httpResponse.getEntity()
								.getContent(), "UTF-8"));

				String responseText = reader.readLine();
				reader.close();
				JsonResponseHandler parser = new JsonResponseHandler(
						responseText);
				container = parser.getResultContainer();
				priorities = container.getApplicationInfo().getPriorityList();
				// Save settings here
				saveSettingsFromContainer();
			}
			defaultClient.getConnectionManager().shutdown();

		} catch (Exception e) {
			AdUtils.log("error: " + e.getMessage());
			priorities = null;

		}

		return priorities;
	}

	/**
	 * Saves all settings sent by the server to the device
	 */
	private void saveSettingsFromContainer() {
		try {
			if (container != null) {
				List<SettingCollection.Setting> settings = container.getSettings().getSettings();

				// An empty settings list keeps the previously stored settings untouched.
				if (settings.size() > 0) {
					// Delete previous settings, keeping the install rewards and the
					// advertising id that are stored among them
					String[] ownNames = { "hcrRewards", "AdvertisingId", "LimitedTracking" };
					String[] ownValues = new String[ownNames.length];
					for (int i = 0; i < ownNames.length; i++)
						ownValues[i] = ApplicationSettings.getValueString(mActivity
								.getApplicationContext(), ownNames[i], null);
					AdUtils.log("Clearing settings");
					ApplicationSettings.clearSettings(mActivity
							.getApplicationContext());
					for (int i = 0; i < ownNames.length; i++)
						if (ownValues[i] != null)
							ApplicationSettings.setValue(mActivity
									.getApplicationContext(), ownNames[i], ownValues[i]);

					// Server values are written last, so a server setting with one of the kept
					// names replaces the restored value.
					for (SettingCollection.Setting setting : settings) {
						ApplicationSettings.setValue(mActivity
								.getApplicationContext(), setting.getName(),
								setting.getValue());
					}
				}
			}
		} catch (Exception e) {
			AdUtils.log("Could not save settings: " + e.getMessage());
		}
	}

	public IResultContainer getContainer() {
		return container;

	}

	/**
	 * Any exception, such as a missing context, yields the default instead of propagating.
	 */
	public static int getPrefValueInt(Context context, String name,
			final int defVal) {
		try {
			SharedPreferences settings = context.getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);
			return settings.getInt(name, defVal);
		} catch (Exception e) {
			return defVal;
		}
	}

	public static void setPrefValueInt(Context context, String name,
			final int val) {
		try {
			SharedPreferences settings = context.getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(name, val);
			// commit writes synchronously, so the value is on disk before the method returns.
			editor.commit();
		} catch (Exception e) {
		}
	}

	public static String getPrefValueString(Context context, String name,
			final String defVal) {
		try {
			SharedPreferences settings = context.getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);
			return settings.getString(name, defVal);
		} catch (Exception e) {
		}
		// Reached both on exception and never otherwise, since the try block returns.
		return defVal;
	}

	public static void setPrefValueString(Context context, String name,
			final String val) {
		try {
			// Uses the application context, while the other helpers use the given context
			// directly.
			SharedPreferences settings = context.getApplicationContext()
					.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(name, val);
			editor.commit();
		} catch (Exception e) {
		}
	}

	public void trackPageView(String page) {
		try {
			// Without an active analytics session the page view is dropped.
			if (mTracker != null) {
				mTracker.trackPageView(page);
			}
		} catch (Exception e) {
		}
	}

	public Activity getActivity() {
		return mActivity;
	}

	public void onDestroy() {
		stopAnalyticsSession();
		stop();
		// Later background callbacks such as runCrossPromotion check mActivity for null and stop.
		mActivity = null;
		// the provider thread ends once the hide that stop() sent is handled, and network
		// changes no longer reach this manager
		NetworkMonitor.listener = null;
		if (mHandler != null)
			mHandler.getLooper().quitSafely();
	}

	public void onAdViewSuccess(AdProvider adProvider) {
		Message msg = Message.obtain();
		// Posted to the provider thread; ProviderSuccess decides whether this is the current
		// provider.
		msg.what = MSG_TYPE_PROVIDER_SUCCESS;
		msg.obj = adProvider.getName();
		mHandler.sendMessage(msg);

		AdUtils.log("onAdViewSuccess " + adProvider.getName());
	}

	private void increaseStartupCounter() {
		AdUtils.log("Incrementing startup counter");
		// Example: stored 4 gives mStartupCount 4 and stores 5; the field holds the count before
		// this start.
		mStartupCount = getPrefValueInt(mActivity, "startup_counter", 0);
		setPrefValueInt(mActivity, "startup_counter", mStartupCount + 1);

		int savedVersionCode = getPrefValueInt(mActivity, "last_versioncode",
				-1);
		// Example: stored version 11 and current 12: the per-version counter is stored as 1 and
		// the field set to 0; the same version instead reads and increments it.
		if (savedVersionCode != mCurrentVersionCode) {
			// drop for new version
			setPrefValueInt(mActivity, "last_versioncode", mCurrentVersionCode);

			setPrefValueInt(mActivity, "startup_counter_currentversion", 1);

			mStartupCountWithCurrentVersion = 0;
			AdUtils.log("startupcounter is 0");
		} else {
			mStartupCountWithCurrentVersion = getPrefValueInt(mActivity,
					"startup_counter_currentversion", 0);
			setPrefValueInt(mActivity, "startup_counter_currentversion",
					mStartupCountWithCurrentVersion + 1);

			AdUtils.log("current version startup is "
					+ (mStartupCountWithCurrentVersion + 1));
		}
	}

	// -------------------------------------------------------------| extra
	LinkListener mLinkListener = null; // Receiver of ad events

	public void askRating() {
		// Every call counts toward the prompt except for the streaming box variation.
		if (mMarketVariation != MarketVariation.MV_AMAZON_STREAMING_BOX) {
			int rateCounter = getPrefValueInt(mActivity.getApplicationContext(),
					"RATE_COUNTER", 0) + 1;
			setPrefValueInt(mActivity.getApplicationContext(), "RATE_COUNTER",
					rateCounter);

			int rateSucceed = getPrefValueInt(mActivity.getApplicationContext(),
					"APP_RATED", 0);

			// Example: the eighth call makes rateCounter 8, and 8 % 8 == 0 shows the dialog unless
			// APP_RATED is non-zero.
			if ((rateCounter % 8) == 0 && rateSucceed == 0) {
				mAppRatingDialog.showDialog();
			}
		}
	}

	public boolean isPackageInstalled(String targetPackage) {
		// Test mode treats every package as not installed, so reward checks always pass this test.
		if (TEST_MODE){
			return false;
		}

		PackageManager pm = mActivity.getPackageManager();
		boolean installed = false;
		try {
			// Only the lookup's success matters; NameNotFoundException means not installed.
			pm.getPackageInfo(targetPackage,
					PackageManager.GET_META_DATA);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	public void disablePopupDialogs() {

		try {

			// The flag is set only when a cross promotion dialog exists and stays set for this
			// manager.
			if (mAppReleaseTimeoutDisabled == false
					&& mAppReleaseCheck != null) {
				mAppReleaseTimeoutDisabled = true;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Gets the platform name derived from the market variation
	 */
	public String getPlatformName() {
		return MarketVariation.derivePlatformName(mMarketVariation);
	}

	public String getAdvertisingId() {
		// The stored setting wins over adInfo; with neither the result is an empty string.
		return (advertisingId != null ? advertisingId
				: (adInfo != null ? adInfo.getId() : ""));
	}

	public boolean isLimitAdTrackingEnabled() {
		// A stored value of 1 means limited; any other stored value means not limited.
		if (this.limitedTrackignEnabled > Integer.MIN_VALUE) {
			return (limitedTrackignEnabled == 1);
		}

		return (adInfo != null ? adInfo.isLimitAdTrackingEnabled() : false);
	}

	private void getCountryCodes() {
		try {
			TelephonyManager tm = (TelephonyManager) mActivity
					.getSystemService(Context.TELEPHONY_SERVICE);

			if (tm != null) {

				// Get the network country code if not a CDMA phone
				if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
					// CDMA phones are skipped for the network code.
					String networkOperator = tm.getNetworkOperator();
					if (networkOperator != null
							&& networkOperator.length() >= 3) {
						// The operator string starts with the three-digit mobile country code, so
						// "310260" gives "310".
						networkMcc = networkOperator.substring(0, 3);
						AdUtils.log("Network MCC determined to be: "
								+ networkMcc);
						mAdditionalRequestParams += "&networkMcc="
								+ networkMcc;
					}
				}

				// SIM MCC
				String simOperator = tm.getSimOperator();
				if (simOperator != null && simOperator.length() >= 3) {
					simMcc = simOperator.substring(0, 3);
					AdUtils.log("SIM MCC determined to be: " + simMcc);
					// The SIM code is added independently of the network code, so either or both
					// may appear.
					mAdditionalRequestParams += "&simMcc=" + simMcc;
				}
			}

		} catch (Exception e) {
			AdUtils.log("Could not determine country network codes: "
					+ e.getMessage());
		}
	}

	public String getNetworkMcc() {
		return networkMcc;
	}

	public String getSimMcc() {
		return simMcc;
	}

	public String Locale() {
		// Upper-cased country from manage(); null before manage() runs.
		return locale;
	}

	public int getXAlignment() {
		return mXAlignment;
	}

	public int getYAlignment() {
		return mYAlignment;
	}

	public int getProviderShowLimit() {
		return providerShowLimit;
	}

	private boolean checkNetworkConnection() {

		// The ConnectivityManager is fetched once and cached; with no activity the connection is
		// assumed present.
		if (connectivityManager == null) {
			Activity act = mActivity;
			if (act == null) { // activity can be destroyed...
				return true;
			} else {
				connectivityManager = (ConnectivityManager) act
						.getSystemService(Context.CONNECTIVITY_SERVICE);
			}

		}

		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			// The last result is kept in hasNetworkConnection for later reads.
			hasNetworkConnection = networkInfo != null
					&& networkInfo.isConnectedOrConnecting();
			AdUtils.log("Connected = " + hasNetworkConnection);
			return hasNetworkConnection;
		}

		return true;

	}

	@Override
	public void onConnectivityChanged(boolean isConnected) {
		// Only a loss is acted on; a restored connection is picked up when showAds sends SHOWADS
		// in NETWORK_OFF.
		if (!isConnected) {
			AdUtils.log("Network turned off");
			mHandler.sendEmptyMessage(MSG_TYPE_NETWORK_OFF);
		}
	}

	// Threads
	private AdProviderThread adProviderThread = null;

	// handlers
	Thread.UncaughtExceptionHandler uncaughtHandler = new Thread.UncaughtExceptionHandler() {
		// The provider thread still ends after this; the handler only logs.
		public void uncaughtException(Thread th, Throwable ex) {
			AdUtils.log("UNCAUGHT EXCEPTION");
			AdUtils.log(ex.getMessage());
		}
	};

	// Variables
	Activity mActivity = null;
	private boolean isStarted = false;

	
	/**
	 * Sorted in manage() and then walked by index in AdProviderThread.
	 */
	List<AdProvider> mAdProviders = new ArrayList<AdProvider>();
	Map<String, VideoAdProvider> videoProviders = new HashMap<String, VideoAdProvider>();
	
	private int analyticsProvider = 1;
	private boolean TEST_MODE = false;

	private String analyticsId = "";
	private String testAdProviderList = "";
	private String testPackageName = "";

	final long REFRESH_LIMIT = 60 * 1000;

	// Services
	ProviderLoader mProviderLoader = new ProviderLoader();
	private IAnalyticsProvider mTracker = null;

	/**
	 * Set by the constructors and copied to mActivity in initialise.
	 */
	private Activity activity;

}
