/*
 * Asks the user to rate the host app and sends them to the matching app store. The constructor
 * captures the app label and package name, and showDialog builds a three-button alert whose clicks
 * come back to onClick. onClick tracks the choice, opens the store URI from getRatingUri on Yes,
 * and records APP_RATED on Yes or Never; No only tracks the choice.
 */
package com.talrira.fsadsdk.advertising;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.talrira.fsadsdk.advertising.utils.AdUtils;

public class AppRatingDialog implements DialogInterface.OnClickListener {


    AdManager mAdManager;
    Activity mActivity;
    /**
     * One of the MarketVariation constants; it picks the store URI scheme in getRatingUri.
     */
    int mMarketVariation=0;
    String mAppName=null;
    String mPackageId=null;
    
    public AppRatingDialog(AdManager manager, int marketVariation) {
        mAdManager=manager;
        mActivity=mAdManager.getActivity();
        
        mMarketVariation=marketVariation;
        // If the package lookup throws, mAppName and mPackageId both keep their null defaults.
        try {
            PackageManager pm = mActivity.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mActivity.getPackageName(), 0);
            mAppName = pm.getApplicationLabel(pi.applicationInfo).toString();
            
            mPackageId = mActivity.getPackageName();
        } catch (Exception e) {}
    }
    
    public Uri getRatingUri() {
        Uri marketUri;
        switch(mMarketVariation){
            case MarketVariation.MV_AMAZON_STREAMING_BOX:
                marketUri = Uri.parse("amzn://apps/android?p=" + mPackageId);
                break;
            case MarketVariation.MV_AMAZON_APPSTORE:
                marketUri = Uri.parse("amzn://apps/android?p=" + mPackageId);
                break;
            case MarketVariation.MV_SAMSUNG_APPSTORE:
                marketUri = Uri.parse("samsungapps://ProductDetail/" + mPackageId);
                break;
            case MarketVariation.MV_GOOGLE_PLAY:
            default:
                marketUri = Uri.parse("market://details?id=" + mPackageId);
                break;
        }
        return marketUri;
    }

    public void showDialog() {
        try {
            // The view is tracked before the dialog is built, so it is counted even if building or
            // showing fails.
            mAdManager.trackPageView("askRating");

            AlertDialog fullversionAlert = new AlertDialog.Builder(mActivity).create();
            fullversionAlert.setTitle("Rate " + mAppName + "?");
            
            String msg = "Would you like to rate " + mAppName + " and possibly give some feedback?" +
                         "\n\n" +
                         "By giving us constructive feedback you help us create the best possible experience for our users.";
                         
            
            fullversionAlert.setMessage(msg);
            fullversionAlert.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", this);
            fullversionAlert.setButton(AlertDialog.BUTTON_NEUTRAL, "No", this);
            fullversionAlert.setButton(AlertDialog.BUTTON_NEGATIVE, "Never", this);
            
            fullversionAlert.show();
                
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                mAdManager.trackPageView("rateApp/yes");
                Intent myIntent = new Intent(Intent.ACTION_VIEW, getRatingUri());
                // A missing store app is only logged; the APP_RATED flag below is still written.
                try {
                    mActivity.startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    AdUtils.log("No app to open the rating link: " + e.getMessage());
                }
                
                // Remember user clicked this
                AdManager.setPrefValueInt(mActivity.getApplicationContext(), "APP_RATED", 1);
                break;
                
            case AlertDialog.BUTTON_NEUTRAL:
                // No writes nothing, leaving APP_RATED unset.
                mAdManager.trackPageView("rateApp/no");
                break;

            case AlertDialog.BUTTON_NEGATIVE:
                mAdManager.trackPageView("rateApp/never");
                // Never records the same APP_RATED flag as Yes but opens no store.
                AdManager.setPrefValueInt(mActivity.getApplicationContext(), "APP_RATED", 1);
                break;
        }
    }
}
