/*
 * Shows a rotating image banner built from a list of campaigns, placed at the bottom centre of the
 * ad target. createInternal builds the image view, starts a TalriraAdLoader and loads the
 * per-campaign show counts from SharedPreferences. start takes the campaign list and calls showAd,
 * which walks forward from campaignIndex to the first campaign that passes the show-count,
 * startup-count and link-listener checks. It downloads that campaign's image in a
 * DownloadImageTask, saves the new count and starts a CountDownTimer. When the timer finishes,
 * campaignIndex moves on and showAd runs again, and a click shortens the wait to 500 ms. Pause,
 * resume and close share ctimer and timeLeft so a paused campaign resumes with its remaining time.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.LinkListener;
import com.talrira.fsadsdk.advertising.providers.Talrira.Campaign;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.talrira.fsadsdk.advertising.utils.ApiHelper;
import com.talrira.fsadsdk.advertising.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdProviderFs extends AdProvider{

	/**
	 * SharedPreferences file holding, under the key "ignore_ads", the show count of every campaign
	 * started so far.
	 */
	static final String APPRELEASE_DATAFILE = "ignored_ads";
	
	String mIgnoreList					= "";
	ImageView mImageView				= null;
	String clickLink 					= "";
    Drawable mRetrievedImage            = null;
	/**
	 * Show counts keyed by campaign identifier; loaded at creation, raised by one each time a
	 * campaign starts and written back after every change.
	 */
	HashMap<String, Integer>shownCampaigns = new HashMap<String, Integer>();
	List<Campaign> campaigns = new ArrayList<Campaign>();
	/**
	 * Position in campaigns; it only moves forward (skips, timer finish, close) and nothing in
	 * this class resets it, so once it reaches the end showAd reports failure.
	 */
	int campaignIndex = 0;
	int showCount = 0;
	/**
	 * Default rotation time of 60 s; a campaign's display time overwrites it, and the new value
	 * stays in use for later campaigns that give none.
	 */
	long refreshTimeInMs = 60000L; // in milliseconds
	/**
	 * Milliseconds left at the last timer tick; resumeInternal restarts the countdown from this
	 * value.
	 */
	long timeLeft = 0;
	TalriraAdLoader mLoader = null;
	CountDownTimer ctimer = null;
	LinkListener mLinkListener = null;

	public AdProviderFs(LinkListener aListener) {
		super();
		mLinkListener = aListener;
	}

	@Override
	protected void Initialize() {

	}

	@Override
	public String getName() {
		return "talrira";
	}

	@Override
	public void createInternal(boolean testMode) {
		try {
			// Any exception while building the view, starting the loader or reading counts stops
			// the timer and reports the provider as failed.
			constructView();
			mLoader = new TalriraAdLoader(this);
			mLoader.execute(getAdManager());
			buildIgnoreList();
		} catch (Exception e) {
			AdUtils.log(getName() + " - failed onProviderCreate");
			stopTimer();
			onAdViewFailed();
		}
	}

	void buildIgnoreList() {
		try {
			SharedPreferences prefs = getActivity().getSharedPreferences(
					APPRELEASE_DATAFILE, Context.MODE_PRIVATE);
			// Example: "abc:2,def:1," splits into "abc:2" and "def:1" because String.split drops
			// the trailing empty part. An empty preference splits into [""], and adParts[1] then
			// throws, which leaves an empty map.
			mIgnoreList = prefs.getString("ignore_ads", "");
			String[] ads = mIgnoreList.split(",");
			for (String s : ads) {
				String[] adParts = s.split(":");
				shownCampaigns.put(adParts[0], Integer.parseInt(adParts[1]));
			}
		} catch (Exception e) {
			// A single malformed entry discards the whole map, including entries already parsed.
			shownCampaigns = new HashMap<String, Integer>();
		}
	}

	void constructView() {
		mImageView = new ImageView(getActivity());
		float scale = getActivity().getResources().getDisplayMetrics().density;
		float[] optimalSize = getOptimalSlotSize();
		// Converts dp to pixels with rounding, for example 468 dp at density 2 gives (int)(936.5)
		// = 936 px.
		int width = (int) (optimalSize[0]*scale + 0.5f);
		int height = (int) (optimalSize[1]*scale + 0.5f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		getAdTarget().addView(mImageView, params);
		AdUtils.log(this.getClass().getName() + " - onProviderCreate");
	}

	/**
	 * Checks our ignore list for the ad (campaign) as well as checking if this
	 * was the n:th time starting up
	 * 
	 * @param campaign
	 * @return true if we can show the campaign
	 */
	private boolean canShowCampaign(Campaign campaign) {
		boolean canShowAd = true;
		try {
			// check if we have already shown this ad max times
			if (shownCampaigns.containsKey(campaign.getIdentifier())) {
				// we shown campaign, check for correct count
				int shownTimes = shownCampaigns.get(campaign.getIdentifier());
				// A campaign is blocked only once its stored count exceeds the maximum, so a count
				// equal to the maximum still passes; Integer.MIN_VALUE means no maximum was given.
				if (campaign.getMaxShowTimes() != Integer.MIN_VALUE && shownTimes > campaign.getMaxShowTimes())
					return false;
			}
			// check our "starton" time filter
			canShowAd = getAdManager().getStartUpCount() >= campaign
					.getStartCount();
		} catch (Exception e) {
			AdUtils.log("Exception in canShowCampaign: "
					+ e.getClass() + " " + e.getMessage() + " "
					+ e.getCause());
		}
		return canShowAd;
	}

	public void showAd() {
		if (campaigns == null || campaigns.size() <= 0 || campaignIndex >= campaigns.size()) {
			AdUtils.log(this.getClass().getName() + " - Calling ad failed");
			stopTimer();
			onAdViewFailed();
			return;
		}
		try {
			// A new task is made on each call because an AsyncTask can execute only once; it runs
			// only for the campaign that is actually started.
			DownloadImageTask task = new DownloadImageTask(mImageView);
			boolean campaignStarted = false;
			// Skipped campaigns move campaignIndex forward for good, and the loop stops with
			// campaignIndex left on the campaign it started.
			while (!campaignStarted && campaignIndex < campaigns.size()) { // if no other ad set to display
				String clickLink = campaigns.get(campaignIndex).getClickLink();
				if (!canShowCampaign(campaigns.get(campaignIndex))) { // we'll skip showing ad if we shouldn't start it up
					campaignIndex++;
					continue;
				}
				if ((mLinkListener != null) && (!mLinkListener.canShowAdWithLink(clickLink))) {
					campaignIndex++;
					continue;
				}
				task.execute(campaigns.get(campaignIndex));
				trackPageView("adreceived/talrira");
				mImageView.setOnClickListener(new TalriraAdClickListener(getAdManager(), campaigns.get(campaignIndex)));
				campaignStarted = true;
				if (campaigns.get(campaignIndex).getDislayTime() != Integer.MIN_VALUE) {
					// Display time is given in seconds, for example 15 becomes 15000 ms.
					refreshTimeInMs = 1000 * campaigns.get(campaignIndex).getDislayTime();
				}
				// When this timer finishes, it advances campaignIndex and calls showAd again,
				// which keeps the rotation going.
				startCountdown(refreshTimeInMs);
				String id = campaigns.get(campaignIndex).getIdentifier();
				// A first show stores 1 and later shows add 1; the count is saved at once so it
				// survives restarts and feeds canShowCampaign.
				shownCampaigns.put(id, shownCampaigns.containsKey(id) ? shownCampaigns.get(id) + 1 : 1);
				writeIgnoredAds();	
			}
			// Reached when every remaining campaign was skipped, so the provider reports failure.
			if (!campaignStarted) {
				AdUtils.log(this.getClass().getName() + " - no more valid campaigns available");
				stopTimer();
				onAdViewFailed();				
			}
		} catch (Exception e) {
			AdUtils.log(getClass().getName() + " - " + e.getMessage());
			stopTimer();
			onAdViewFailed();
		}
	}

	private void writeIgnoredAds() {
		String ignoreList = "";
		// Builds "id:count," for each entry, the format buildIgnoreList parses; identifiers
		// containing ':' or ',' would split into the wrong parts when read back.
		for (String key : shownCampaigns.keySet()) {
			ignoreList += key + ":" + String.valueOf(shownCampaigns.get(key))
					+ ",";
		}
		SharedPreferences prefs = getActivity().getSharedPreferences(
				APPRELEASE_DATAFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("ignore_ads", ignoreList);
		// commit writes synchronously before returning.
		edit.commit();
	}

	private float[] getOptimalSlotSize() {

		// 320x50 dp is returned when the display metrics cannot be read.
		float[] retArray = new float[] {320, 50};
		try {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			double density = displayMetrics.density;
			double screenWidth = displayMetrics.widthPixels;
			double screenHeight = displayMetrics.heightPixels;
			// Rows go from largest to smallest and the first row that fits is taken, so the
			// largest fitting size wins; with none fitting, 320x50 is kept.
			float[][] maparray = { { 11, 728, 90 }, { 12, 468, 60 }, { 15, 320, 50 } }; // {size ID, width, height}
			for (int i = 0; i < maparray.length; i++) {
				int width = (int) maparray[i][1];
				int height = (int) maparray[i][2];
				// Example: at density 2 on a 1080-px-wide screen, 728 needs 1456 px and fails,
				// while 468 needs 936 px and is taken if 120 px of height fits.
				if (width * density <= screenWidth
						&& height * density <= screenHeight) {
					AdUtils.log("Size = " + maparray[i][1]);
					retArray[0] = maparray[i][1];
					retArray[1] = maparray[i][2];
					break;
				} 
			}
		} catch (Exception e) {
		}
		return retArray;
	}
	
	/**
	 * Downloads the ad image for a campaign and reports the serve
	 */
	private class DownloadImageTask extends
			AsyncTask<Campaign, Void, Bitmap> {
		ImageView bmImage;
		/**
		 * Kept from doInBackground so that onPostExecute reports the serve for the same campaign.
		 */
		Campaign campaign = null;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		@Override
		protected Bitmap doInBackground(Campaign... c) {
			Bitmap bmp = null;
			try {
				campaign = c[0];
				String url = c[0].getAdImage();
				AdUtils.log("Calling ad image: " + url);
				// Blocking network read, allowed here because doInBackground runs off the UI
				// thread.
				java.io.InputStream in = new java.net.URL(url)
						.openConnection().getInputStream();
				bmp = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				// the null result is reported as a failure by onPostExecute, on the UI thread
				AdUtils.log("Error getting ad image: " + e.getMessage());
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				bmImage.setImageBitmap(result);
				// The country code of the current locale goes into the serve report.
				String locale = getActivity().getResources().getConfiguration().locale.getCountry();
				AdManager adManager = getAdManager();
				String platform = adManager.getPlatformName();
				try {
					// The serve is reported only after the image is set; a failed report is logged
					// and the ad stays on screen.
					String aUrl = ApiHelper.getAdvertImageUrl(adManager.getBaseAddress(), 
							campaign.getGuid(), campaign.getAdImage(),
							locale, platform, adManager.getAdditionalParameters());
					HttpUtils.callUrl(aUrl);
				} catch (Exception e) {
					// failed to inc servecount
					AdUtils.log("Could not increment advert serve count");
				}
			} else {
				// Without an image, the rotation stops and the provider is marked failed.
				stopTimer();
				onAdViewFailed();
			}
	    }
	}

	/**
	 * Custom click listener for fs ad, will report the click and move on to the next campaign
	 */
	private class TalriraAdClickListener implements View.OnClickListener {

		private AdManager adManager;
		private Campaign campaign;

		public TalriraAdClickListener(AdManager adManager, Campaign campaign) {
			super();
			this.adManager = adManager;
			this.campaign = campaign;
		}

		@Override
		public void onClick(View v) {
			try {
				adManager.trackPageView("adclicked/talrira");
				// The link listener gets the click first; only when it is absent or returns false
				// is the link opened with ACTION_VIEW.
				if (mLinkListener == null || !mLinkListener.clickAdWithLink(campaign.getClickLink())) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(campaign.getClickLink()));
					getActivity().startActivity(myIntent);				
				}
				String locale = getActivity().getResources().getConfiguration().locale.getCountry();
				String platform = adManager.getPlatformName();
				HttpUtils.callUrl(ApiHelper.getAdIncrementUrl(adManager.getBaseAddress(), 
						campaign.getGuid(), locale, platform, adManager.getAdditionalParameters()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after the try block, so the 500 ms countdown starts even if reporting failed;
			// its onFinish advances to the next campaign.
			stopTimer();
			startCountdown(500L); // request for the next
		}

	}

	private void stopTimer() {
		try {
			// ctimer stays non-null after cancel, so repeated calls just cancel it again.
			if (ctimer != null) {
				ctimer.cancel();
			}
		} catch (Exception e) {
			AdUtils.log("Error stopping timer: " + e.getMessage());
		}
	}

	@Override
	public void pauseInternal() {
		AdUtils.log(getClass().getName() + ": Pausing ad");
		try {
			// timeLeft is kept so resumeInternal can continue the same campaign.
			if (ctimer != null) {
				ctimer.cancel();
			}
		} catch (Exception e) {

		}
		hideInternal();
	}

	@Override
	protected void resumeInternal() {
		AdUtils.log(getClass().getName() + ": Resuming ad");
		showInternal();
		// If timeLeft is 0, the new timer finishes at once and the next campaign is shown.
		startCountdown(timeLeft);
	}

	@Override
	protected void closeInternal() {
		try {
			// Moves past the current campaign before the timer is cancelled and the view is
			// removed.
			campaignIndex++;
			if (ctimer != null) {
				ctimer.cancel();
			}
			getAdTarget().removeView(mImageView);
		} catch (Exception e) {

		}
	}

	@Override
	public void hideInternal() {
		if (mImageView != null) {
			mImageView.setVisibility(View.GONE);
		} else {
			AdUtils.log("Cannot hide FS provider, view null");
		}
	}

	@Override
	public void showInternal() {
		if (mImageView != null) {
			mImageView.setVisibility(View.VISIBLE);
		} else {
			AdUtils.log("Cannot show FS provider, view null");
		}
	}

	void startCountdown(long duration) {
		// Replaces ctimer without cancelling the previous timer, so only the newest one can be
		// stopped through stopTimer.
		ctimer = new CountDownTimer(duration, 1000L) {
			public void onTick(long millisUntilFinished) {
				timeLeft = millisUntilFinished;
			}

			public void onFinish() {
				timeLeft = 0;
				campaignIndex++; // show next ad
				showAd();
			}
		}.start();
	}

	public void start(List<Campaign> campaigns) {
		AdUtils.log("Campaigns retrieved; Showing Ads");
		// Replaces the list but keeps campaignIndex, so showing starts from the current position.
		this.campaigns = campaigns;
		showAd();
	}	

	@Override
	protected void refreshInternal() {
	
	}
}
