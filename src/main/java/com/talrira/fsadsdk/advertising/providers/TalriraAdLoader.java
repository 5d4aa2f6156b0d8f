/*
 * Fetches campaigns away from the UI thread. doInBackground reads the country, package name,
 * platform, version code, startup counts and extra parameters from the AdManager. It builds the
 * campaign URL with ApiHelper, sends it with HttpUtils and parses the reply with
 * Campaign.getCampaigns. onPostExecute then hands the list to the AdProviderFs on the UI thread.
 * On any exception the provider receives an empty list instead of null.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.os.AsyncTask;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.providers.Talrira.Campaign;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.talrira.fsadsdk.advertising.utils.ApiHelper;
import com.talrira.fsadsdk.advertising.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class TalriraAdLoader extends AsyncTask<AdManager, Void, List<Campaign>> {

	/**
	 * Never changed in this class, so every URL built here carries a counter of 0.
	 */
	private int requestCounter = 0;
	private AdManager mAdManager;
	private List<Campaign> campaigns = null;
	private AdProviderFs listener = null;

	public TalriraAdLoader(AdProviderFs adProviderFs) {
		listener  = adProviderFs;
	}

	@Override
	protected List<Campaign> doInBackground(AdManager... adManager) {

		try {
			// Only the first AdManager is used; calling execute with none throws
			// ArrayIndexOutOfBoundsException, which the catch turns into an empty list.
			mAdManager = adManager[0];
			// Locale.getCountry returns the country code, not the language, and may be empty when
			// the locale has no country.
			String locale = mAdManager.getActivity().getResources().getConfiguration().locale.getCountry();
			String appId = mAdManager.getActivity().getPackageName();
			String platform = mAdManager.getPlatformName();
			String url = ApiHelper.getCampaignUrl(mAdManager.getBaseAddress(), appId, locale, platform, requestCounter, String.valueOf(mAdManager.getCurrentVersionCode()), mAdManager.getStartUpCount(), mAdManager.getStartCountWithVersion(), mAdManager.getAdditionalParameters());
			String response = HttpUtils.sendJsonRequest(url);
			AdUtils.log("URL called: " + url);
			AdUtils.log("Response from server is: " + response);
			campaigns = Campaign.getCampaigns(response, mAdManager);
			return campaigns;
		} catch (Exception e) {
			e.printStackTrace();
			AdUtils.log("ERROR: Failed to get campaigns");
		}
		return new ArrayList<Campaign>();
	}

	@Override
	protected void onPostExecute(List<Campaign> result) {
		// With no listener the fetched campaigns are simply dropped.
		if (listener != null) {
			listener.start(result);
		}
	}
}
