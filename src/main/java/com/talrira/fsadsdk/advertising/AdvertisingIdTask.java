/*
 * Fetches the device's advertising ID info off the main thread, then on the UI thread saves the ID
 * and the limit-ad-tracking flag into ApplicationSettings and hands the info object to the
 * AdManager. A failed lookup yields null, and then nothing is stored or changed.
 */
package com.talrira.fsadsdk.advertising;

import android.os.AsyncTask;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdvertisingIdTask extends AsyncTask<Void, AdvertisingIdClient.Info, AdvertisingIdClient.Info> {
	private AdManager mAdManager;
	
	public AdvertisingIdTask(AdManager manager){
		mAdManager=manager;
	}
	
	@Override
	protected AdvertisingIdClient.Info doInBackground(Void... params) {
		// Stays null when the lookup throws, which tells onPostExecute to skip storing.
		AdvertisingIdClient.Info info = null;
        try {
            AdUtils.log("Async: Retrieving advertising id info");
            info = AdvertisingIdClient.getAdvertisingIdInfo(mAdManager.getActivity());
        } catch (Exception e) {
        	AdUtils.log("Error getting advertising ID info: " + e.getMessage());
        }
        return info;
	}
	
	@Override
    protected void onPostExecute(AdvertisingIdClient.Info info) {
        try {
        	if (info!=null){
                AdUtils.log("ASync: putting advertising id into prefs - ID = " + info.getId());
                ApplicationSettings.setValue(mAdManager.getActivity(), "AdvertisingId", info.getId());
                // Stored as the string "1" or "0" because ApplicationSettings keeps every value as
                // a string.
                ApplicationSettings.setValue(mAdManager.getActivity(), "LimitedTracking", (info.isLimitAdTrackingEnabled() ? "1" : "0"));
                
                // Set instance variable
                mAdManager.adInfo = info;
        	}
        } catch (Exception e){
        	AdUtils.log("Error getting advertising ID info: " + e.getMessage());
        }
    }

}
