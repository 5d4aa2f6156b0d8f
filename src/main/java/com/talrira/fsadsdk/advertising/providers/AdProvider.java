package com.talrira.fsadsdk.advertising.providers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.talrira.fsadsdk.statistics.AdStatisticRecorder;
import com.google.android.gms.ads.AdSize;

import java.util.List;

/**
 * Base class for all ad providers.
 * 
 */
@SuppressLint("NewApi")
public abstract class AdProvider
{

	/**
	 * Lookup table of banner sizes: {BannerSizes value, width, height}.
	 */
	private static final int[][] bannerSizeMap = {
		{BannerSizes.BANNER_120X20.getValue(), 120, 20}, {BannerSizes.BANNER_120X600.getValue(), 120, 600}, {BannerSizes.BANNER_168X28.getValue(), 168, 28}, {BannerSizes.BANNER_216X36.getValue(), 216, 36},
		{BannerSizes.BANNER_300X50.getValue(), 300, 50}, {BannerSizes.BANNER_320X50.getValue(), 320, 50}, {BannerSizes.BANNER_300X250.getValue(), 300, 250}, {BannerSizes.BANNER_468X60.getValue(), 468, 60},
		{BannerSizes.BANNER_480X60.getValue(), 480, 60}, {BannerSizes.BANNER_728X90.getValue(), 728, 90}};

	/**
	 * Set through setAdManager; every helper that delegates to it throws a NullPointerException if
	 * it is called before then.
	 */
	private AdManager mAdManager = null;

	protected boolean isHidden = false;
	/**
	 * Stays 0 until markUsage runs, so getTimeSinceLastUsed returns the full epoch time in
	 * milliseconds, which is very large.
	 */
	private long mLastTimeUsed = 0;

	protected boolean mTimerActive = false;

	/**
	 * Number of times the ad has been shown. Used to limit exposure to one specific ad.
	 */
	private int timesShown = 0;
	
	/**
	 * Set the number of times one ad may be shown.
	 */
	protected int showLimit = 2;

	private boolean adVisible = false;

	protected boolean testMode = false;
	
	/**
	 * Holds this object so the anonymous BackgroundTask subclasses and the listeners can pass the
	 * provider itself to the AdManager.
	 */
	protected AdProvider instance = null;
	
	protected RelativeLayout.LayoutParams	adParams = null;
	
	protected boolean portraitOnly = false;
	
	/**
	 * @return the adVisible
	 */
	public boolean isAdVisible()
	{
		return adVisible;
	}

	/**
	 * @return True if the ad has been shown fewer times than showLimit.
	 */
	public boolean canRefresh()
	{
		return timesShown < showLimit;
	}

	/**
	 * Increments the amount of times this ad provider has been shown. To make sure we don't display one ad repeatedly. If we don't increment this value every provider will think it has 0 times shown
	 * and the limit will never take effect.
	 */
	public void incrementTimesShown()
	{
		timesShown++;
		AdUtils.log("Times shown: " + timesShown);
	}

	/**
	 * Initialize is deferred to onPostExecute, so it runs on the UI thread only after the subclass
	 * constructor has finished and its fields are set.
	 */
	public AdProvider()
	{
		instance = this;
		BackgroundTask bt = new BackgroundTask()
		{
			protected void onPostExecute(Void t)
			{
				Initialize();
			}
		};
		// From Honeycomb onward plain execute() runs tasks one at a time on a shared serial
		// executor, so the thread pool executor is requested explicitly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			bt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			bt.execute();
	}

	
	/**
	 * Indexes bannerSizeMap by the enum value, so row i of the table must describe the size whose
	 * value is i; reordering either one gives the wrong dimensions.
	 */
	protected static int[] getBannerSizeValues(BannerSizes bannerSize)
	{
		final int val = bannerSize.getValue();
		final int w = bannerSizeMap[val][1];
		final int h = bannerSizeMap[val][2];
		AdUtils.log("Getting sizevalues " + bannerSize + " val: " + bannerSize.getValue());
		int[] result = new int[]{w, h};
		AdUtils.log(w + "X" + h);
		return result;

	}

	/**
	 * Returns the first entry in mappedBannerSizes whose size in density-scaled pixels fits the
	 * screen, so callers must list the largest size first.
	 */
	@SuppressLint("NewApi")
	protected static BannerSizes getOptimalSlotSize(Activity ctxt, List<BannerSizes> mappedBannerSizes)
	{
		DisplayMetrics displayMetrics = ctxt.getResources().getDisplayMetrics();
		double density = displayMetrics.density;
		double width = displayMetrics.widthPixels;
		double height = displayMetrics.heightPixels;
		
		// getRealMetrics includes system decorations such as the navigation bar, so the measured
		// size can be larger than the size reported by getDisplayMetrics.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			DisplayMetrics outMetrics = new DisplayMetrics();
			ctxt.getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
			density = outMetrics.density;
			width = outMetrics.widthPixels;
			height = outMetrics.heightPixels;
			AdUtils.log("Used getRealMetrics to find optimal size");
		}

		// always measure with the longer side as width
		if (width < height)
		{
			AdUtils.log("width > height, assuming invalid portrait state, switching.");
			double tempWidth = width;
			width = height;
			height = tempWidth;
		}
		
		AdUtils.log("Density: " + density + " " + width + "X" + height);
		for (BannerSizes bannerSize : mappedBannerSizes)
		{
			final int val = bannerSize.getValue();
			final int w = bannerSizeMap[val][1];
			final int h = bannerSizeMap[val][2];
			AdUtils.log("Testing " + bannerSize);
			// With a density of 2.0 and a width of 1920, the 728x90 size needs 1456x180 pixels and
			// fits, so it is chosen ahead of the smaller sizes.
			if (w * density <= width && h * density <= height)
			{
				AdUtils.log("Optimal slot size found: " + bannerSize);
				return bannerSize;
			}
		}
		// This is also the fallback for an empty list and for screens that are too small for every
		// listed size.
		AdUtils.log("Default banner returned " + BannerSizes.BANNER_320X50);
		return BannerSizes.BANNER_320X50;
	}

	/**
	 * Provider specific initialisation, run on the UI thread after construction.
	 */
	protected abstract void Initialize();

	protected abstract void createInternal(boolean testMode);

	public void setAdManager(AdManager admanager)
	{
		mAdManager = admanager;
	}
    protected int getXAlignment() {
        return mAdManager.getXAlignment();
    }

    protected int getYAlignment() {
        return mAdManager.getYAlignment();
    }

	protected AdManager getAdManager()
	{
		return mAdManager;
	}

	/**
	 * Called when the ad provider has failed to load, or request a new ad. Notifies the AdManager.
	 */
	protected void onAdViewFailed()
	{
		mAdManager.onAdViewFailed(instance);
	}

	protected Activity getActivity()
	{
		return mAdManager.getActivity();
	}

	protected void trackPageView(String page)
	{
		mAdManager.trackPageView(page);
	}

	/**
	 * @return True If the Create code has been run, so we know for sure this provider has an ad View.
	 */
	public boolean IsCreateDone()
	{
		return createDone;
	}
	
	/**
	 * This flag is never set in this class; subclasses must set it themselves, or IsCreateDone
	 * always returns false.
	 */
	protected boolean createDone = false;

	protected RelativeLayout getAdTarget()
	{
		return mAdManager.getAdTarget();
	}


	@SuppressLint({"InlinedApi", "NewApi"})
	/**
	 * Call this internally to create the corresponding view.
	 * This method makes sure any pre /post requirements are matched for all providers.
	 */
	public void create(final boolean testMode)
	{
		this.testMode = testMode;
		BackgroundTask bt = new BackgroundTask()
		{
			protected void onPostExecute(Void t)
			{
				// Layout params are built once and reused on later creates, which keeps any params
				// a subclass assigned beforehand.
				if (adParams == null)
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					{
						adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
						adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					}
					else
					{
						// old device without honeycomb. We have to set fixed with for the ad do display.
						AdUtils.log("< HONEYCOMB detected, using 320X50 sized view for banners");
						// These values are raw pixels, not dp, so the banner view is 320x50 pixels
						// regardless of density.
						adParams = new RelativeLayout.LayoutParams(320, 50);
						adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
						adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					}
					AdUtils.log("adParams initialized");
				}
				// Creating the ad resets the exposure counter, so canRefresh returns true again
				// after every create.
				timesShown = 0;
				createInternal(testMode);
				AdUtils.log(name + " - After Ad Load");
			}
		};
		bt.testMode = testMode;
		bt.name = getName();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			bt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			bt.execute();
	}
	
	public abstract String getName();
	
	/**
	 * Pause the ad. E.g. called onPause().
	 */
	public final void pause()
	{
		AdUtils.log("Called AdPause on " + this.getName());
		adVisible = false;
		BackgroundTask bt = new BackgroundTask()
		{
			protected void onPostExecute(Void t)
			{
				pauseInternal();
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			bt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			bt.execute();

	}
	protected abstract void pauseInternal();

	/**
	 * Resume loading the ad: E.g. called from onStart()
	 * 
	 * @return false if can't resume because showLimit has been reached.
	 */
	@SuppressLint("NewApi")
	public final boolean resume()
	{
		AdUtils.log("Called AdResume on " + this.getName());
		// The same limit as canRefresh: once timesShown reaches showLimit, resuming is refused.
		if (timesShown >= showLimit)
		{
			AdUtils.log("Can't resume, showlimit reached");
			getAdManager().onAdViewFailed(instance);
			return false;
		}
		BackgroundTask bt = new BackgroundTask()
		{
			protected void onPostExecute(Void t)
			{
				resumeInternal();
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			bt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			bt.execute();

		return true;
	}

	/**
	 * Called internally to call the appropriate resume methods of the networks.
	 */
	protected abstract void resumeInternal();

	/**
	 * Refresh the ad by closing and recreating it.
	 */
	public final void refresh()
	{
		AdUtils.log("Refresh " + this.getName());
		// The closeInternal and createInternal calls run in this order on the UI thread, so the
		// old view is torn down before the new one is built. refreshInternal is not called here.
		BackgroundTask bt = new BackgroundTask()
		{
			protected void onPostExecute(Void t)
			{
				closeInternal();
				createInternal(testMode);
			}
		};
		bt.testMode = testMode;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			bt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			bt.execute();

	}

	protected abstract void refreshInternal();

	/**
	 * Removes the ad no matter what state.
	 */
	public final void close()
	{
		adVisible = false;
		BackgroundTask bt = new BackgroundTask()
		{
			protected void onPostExecute(Void t)
			{
				closeInternal();
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			bt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			bt.execute();

	}

	protected abstract void closeInternal();

	/**
	 * Set time when this provider was last used.
	 */
	public void markUsage()
	{
		mLastTimeUsed = System.currentTimeMillis();
	}

	public long getTimeSinceLastUsed()
	{
		return System.currentTimeMillis() - mLastTimeUsed;
	}

	public void resetUsage()
	{
		mLastTimeUsed = 0;
	}

	/**
	 * Marks the ad visible and shows it on the UI thread.
	 */
	public final void show()
	{
		adVisible = true;
		BackgroundTask bt = new BackgroundTask()
		{
			protected void onPostExecute(Void t)
			{
				showInternal();
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			bt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			bt.execute();

	}

	protected abstract void showInternal();

	public final void hide()
	{
		adVisible = false;
		BackgroundTask bt = new BackgroundTask()
		{
			protected void onPostExecute(Void t)
			{
				AdUtils.log("HIDE INTERNAL");
				hideInternal();
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			bt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			bt.execute();
	}

	protected abstract void hideInternal();

	public void recordClick()
	{
		AdStatisticRecorder.instance().recordClick(getName());
	}

	public void recordImpression()
	{
		AdStatisticRecorder.instance().recordImpression(getName());
	}

	protected void onAdViewSuccess()
	{
		AdManager.HostAppState hostAppState = AdManager.getHostAppState();
		
		// An ad that loads while the host app is in the NO_ADS state is paused and reported as a
		// failure instead of being shown.
		if (hostAppState == AdManager.HostAppState.NO_ADS)
		{
			AdUtils.log("Ad loaded while not in show ads state. Cancelling show");
			pause();
			getAdManager().onAdViewFailed(instance);
		}
		else
		{
			getAdManager().onAdViewSuccess(instance);
		}
	}

	/**
	 * Error codes that are used in different providers.
	 * 
	 */
	protected enum AdRequestErrors
	{
		/**
		 * Something happened internal to Google Mobile Ads SDK. Sadly this tells us nothing.
		 */
		ERROR_CODE_INTERNAL_ERROR(0),
		/**
		 * The ad request was invalid. The most common cause is an invalid adUnitId.
		 */
		ERROR_CODE_INVALID_REQUEST(1),
		/**
		 * The ad request was unsuccessful due to network connectivity.
		 */
		ERROR_CODE_NETWORK_ERROR(2),
		/**
		 * The ad request was successful, but no ad was returned due to lack of ad inventory.
		 */
		ERROR_CODE_NO_FILL(3);

		private final int value;

		private AdRequestErrors(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}

		public static AdRequestErrors fromInteger(int i)
		{
			// Relies on each constant's value matching its ordinal; an input code outside 0 to 3
			// throws ArrayIndexOutOfBoundsException.
			return AdRequestErrors.values()[i];
		}
	}

	/**
	 * Sizes supported by the app Size lookup table is in the AdProvider class
	 */
	protected enum BannerSizes
	{
		BANNER_120X20 (0), BANNER_120X600 (1), BANNER_168X28 (2), BANNER_216X36 (3), BANNER_300X50 (4), BANNER_320X50 (5), BANNER_300X250 (6), BANNER_468X60 (7), BANNER_480X60 (8), BANNER_728X90 (9);

		private final int value;

		private BannerSizes(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}

		public static BannerSizes fromInteger(int i)
		{
			return BannerSizes.values()[i];
		}

		/**
		 * Only the 300x250, 468x60 and 728x90 sizes are mapped; every other size returns null
		 * after logging an error.
		 */
		public static AdSize toAdSize(BannerSizes bs)
		{
			AdSize size = null;
			switch (bs)
			{
				case BANNER_300X250 :
					size = AdSize.MEDIUM_RECTANGLE;
					break;
				case BANNER_468X60 :
					size = AdSize.FULL_BANNER;
					break;
				case BANNER_728X90 :
					size = AdSize.LEADERBOARD;
					break;
				default :
					AdUtils.log("ERROR: matching AdSize not found for: " + bs);
					break;
			}
			return size;
		}
	}

	/**
	 * doInBackground does nothing, so this task is only a way to run onPostExecute on the UI
	 * thread; subclasses put their work there.
	 */
	protected class BackgroundTask extends AsyncTask<Void, Void, Void>
	{
		public String name;
		public boolean testMode;

		@Override
		protected Void doInBackground(Void... arg0)
		{
			return null;
		}
	}

}
