/*
 * The game's single activity: its onCreate builds billing, the AdManager with its banner,
 * interstitial and analytics providers, Facebook and three video ad services, and each later
 * lifecycle callback passes the event on to those parts. State the native game needs lives in
 * static fields, so its static calls work without an activity reference: the latest activity, a
 * main-thread Handler and the store's price texts. The AdManager's chain ends with manage(),
 * withAdvertisingId() and start() in that order, and the lifecycle methods assume onCreate has set
 * mAdManager and mBillingHandler.
 */
package com.talrira.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.talrira.billing.BillingHandler;
import com.talrira.cloud.FacebookHandler;
import com.talrira.cloud.GoogleCloudManager;
import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.ApplicationSettings;
import com.talrira.fsadsdk.advertising.MarketVariation;
import com.talrira.fsadsdk.advertising.analytics.AnalyticsProviderFactory;
import com.talrira.fsadsdk.advertising.providers.AdProviderAdmob;
import com.talrira.fsadsdk.advertising.providers.AdProviderAmazon;
import com.talrira.fsadsdk.advertising.providers.AdProviderFs;
import com.talrira.fsadsdk.advertising.providers.AdProviderInMobi;
import com.talrira.fsadsdk.advertising.providers.AdProviderMillenial;
import com.talrira.fsadsdk.advertising.providers.AdProviderMoPub;
import com.talrira.fsadsdk.advertising.providers.AdProviderMobFox;
import com.talrira.fsadsdk.advertising.providers.AdProviderSamsung;
import com.talrira.fsadsdk.advertising.providers.Interstitials.AdProviderAdMobInterstitial;
import com.talrira.fsadsdk.advertising.providers.Interstitials.AdProviderInMobiInterstitial;
import com.talrira.fsadsdk.advertising.providers.Interstitials.AdProviderMillennialInterstitial;
import com.talrira.fsadsdk.advertising.providers.Interstitials.AdProviderMoPubInterstitial;
import com.talrira.ihatefish.R;
import com.talrira.videoads.AdColonyVideoAds;
import com.talrira.videoads.ImpactVideoAds;
import com.talrira.videoads.SupersonicVideoAds;

import org.cocos2dx.lib.Cocos2dxUserDefault;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's activity: builds the ad SDK, billing, social and video glue and forwards its
 * lifecycle to them. The native game reaches it through the static methods.
 */
public class MainActivity extends Activity {
	static {
		// Runs once when the class loads, so the native game library is in place before any method
		// that calls into it.
		System.loadLibrary("game");
	}

	/**
	 * The latest activity to pass onCreate; null until then and never cleared, so static callers
	 * reach whichever instance was created last.
	 */
	private static MainActivity mActivityInstance = null;
	/**
	 * Made in onCreate on the main thread, so work posted to it from the native side runs on that
	 * thread.
	 */
	private static Handler mHandler = null;
	/**
	 * Static, so prices filled in by billing outlive a re-created activity; a later put for the
	 * same item replaces the earlier price.
	 */
	private static Map<String, String> mInAppItemPrices = new HashMap<String, String>();

	public AdManager mAdManager = null;
	public BillingHandler mBillingHandler = null;
	/**
	 * The three video ad objects exist from construction, before onCreate initializes them with
	 * the activity.
	 */
	public AdColonyVideoAds mAdColony = new AdColonyVideoAds();
	public ImpactVideoAds mImpact = new ImpactVideoAds();
	public SupersonicVideoAds mSupersonic = new SupersonicVideoAds();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivityInstance = this;
		mHandler = new Handler();

		Cocos2dxUserDefault.initPreferences(this);
		// The layout has to be set first, because the AdManager below looks up its banner
		// container by id in it.
		setContentView(R.layout.main);
		// before the AdManager starts, whose startup answer rewrites the settings it reads
		mBillingHandler = new BillingHandler(this);

		// Banner providers are registered in this order; after the server's startup answer names
		// preferred providers, those come first and the rest keep this order (the startup test
		// expects admob,in_mobi,millennial,mopub,mobfox,amazon,samsung and the last one).
		mAdManager = new AdManager(this, (RelativeLayout) findViewById(R.id.ad_target))
				.withAdProvider(new AdProviderAdmob("YOUR_ADMOB_BANNER_ID"))
				.withAdProvider(new AdProviderInMobi("YOUR_INMOBI_ID"))
				.withAdProvider(new AdProviderMillenial("YOUR_MILLENNIAL_BANNER_ID"))
				.withAdProvider(new AdProviderMoPub("YOUR_MOPUB_BANNER_ID", "YOUR_MOPUB_TABLET_BANNER_ID"))
				.withAdProvider(new AdProviderMobFox("YOUR_MOBFOX_PUBLISHER_ID"))
				.withAdProvider(new AdProviderAmazon("YOUR_AMAZON_APP_KEY"))
				.withAdProvider(new AdProviderSamsung("YOUR_SAMSUNG_INVENTORY_ID", R.layout.main, R.id.samsung_ad_view))
				.withAdProvider(new AdProviderFs(null))
				.withInterstitialProvider(new AdProviderAdMobInterstitial("YOUR_ADMOB_INTERSTITIAL_ID"))
				.withInterstitialProvider(new AdProviderInMobiInterstitial("YOUR_INMOBI_ID"))
				.withInterstitialProvider(new AdProviderMillennialInterstitial("YOUR_MILLENNIAL_INTERSTITIAL_ID"))
				.withInterstitialProvider(new AdProviderMoPubInterstitial("YOUR_MOPUB_INTERSTITIAL_ID", "YOUR_MOPUB_TABLET_INTERSTITIAL_ID"))
				.withAnalyticsProvider(AnalyticsProviderFactory.FLURRY_ANALYTICS_PROVIDER, "YOUR_FLURRY_API_KEY")
				.withMarketVariation(MarketVariation.MV_GOOGLE_PLAY);
		// Must come before withAdvertisingId() and start(), as the comment below spells out.
		mAdManager.manage();
		// after manage(), which gives the AdManager the activity the id task reads
		mAdManager.withAdvertisingId();
		// Begins the startup work, including the server request whose answer later rewrites the ad
		// settings and provider order.
		mAdManager.start();

		// Gets the saved Bundle so the Facebook session can be restored after the activity is
		// re-created.
		FacebookHandler.onCreate(this, savedInstanceState);

		// Each video service gets the activity during onCreate, before any of their onResume calls
		// below.
		mAdColony.initialize(this);
		mImpact.initialize(this);
		mSupersonic.initialize(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Google sign-in follows the activity's visibility: connected in onStart and released in
		// onStop.
		GoogleCloudManager.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleCloudManager.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The AdManager's resume is where the startup tests see statistics posted and a cross
		// promotion offered again.
		mAdManager.onResume();
		FacebookHandler.onResume();
		mAdColony.onResume(this);
		mImpact.onResume(this);
		mSupersonic.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses go to the AdManager, Facebook, AdColony and Supersonic; the Impact object gets
		// only an onResume here.
		mAdManager.onPause();
		FacebookHandler.onPause();
		mAdColony.onPause();
		mSupersonic.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdManager.onDestroy();
		FacebookHandler.onDestroy();
		mSupersonic.onDestroy();
		// Billing is torn down last, after the ad and social parts.
		mBillingHandler.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both cloud handlers, and each one picks out the request codes it
		// started.
		FacebookHandler.onActivityResult(requestCode, resultCode, data);
		GoogleCloudManager.onActivityResult(requestCode, resultCode, data);
		// The billing helper can be null, and then the result is not passed to billing.
		if (mBillingHandler.getHelper() != null)
			mBillingHandler.getHelper().handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FacebookHandler.onSaveInstanceState(outState);
	}

	public static MainActivity getActivityInstance() {
		// Null before the first onCreate.
		return mActivityInstance;
	}

	public static Handler getHandler() {
		return mHandler;
	}

	public static void setInAppItemPrice(String item, String price) {
		// Called with each item's price text; the billing test reads back six prices once the
		// activity has started.
		mInAppItemPrices.put(item, price);
	}

	/**
	 * Read by the native game for the store's price text.
	 */
	public static String getInAppItemPrice(String item) {
		// Null for an item no price has been stored for.
		return mInAppItemPrices.get(item);
	}

	/**
	 * A setting the ad server sent, or defaultValue.
	 */
	public static int getSettingInt(String name, int defaultValue) {
		// Reads through the latest activity as the Context, so the value is whatever the last
		// stored startup answer set; the startup test gets 12000 for iap_coins0 where the default
		// is 9000.
		return ApplicationSettings.getValueInt(mActivityInstance, name, defaultValue);
	}

	public static void trackPageView(String page) {
		// Page views that come before onCreate, or before the AdManager is built, are dropped and
		// not queued.
		if (mActivityInstance != null && mActivityInstance.mAdManager != null)
			mActivityInstance.mAdManager.trackPageView(page);
	}
}
