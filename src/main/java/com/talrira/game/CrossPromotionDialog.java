/*
 * Shows a dialog that promotes another app, opens its store page on "yes", and keeps an ignore
 * list of package ids. execute first looks for a promotion saved in the ignored_appreleases
 * preferences and shows it at once. If none is saved, InfoLoader fetches a line-based listing in
 * the background and skips ignored and installed packages. It picks the first valid entry whose
 * icon downloads, then shows it before the deadline mTimeout or saves it, with its icon, for the
 * next execute. The fields are shared between the UI thread and the loader.
 */
package com.talrira.game;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.ihatefish.R;
import com.talrira.utils.Utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CrossPromotionDialog {
	/**
	 * One preference file holds both the ignore list, under "ignore", and the four text fields of
	 * at most one saved promotion.
	 */
	static final String APPRELEASE_DATAFILE = "ignored_appreleases";
	static final String APPRELEASE_TITLE_ID = "app_title";
	static final String APPRELEASE_APPNAME_ID = "app_name";
	static final String APPRELEASE_DESCRIPTION_ID = "app_desc";
	static final String APPRELEASE_PACKAGE_ID = "app_package_id";

	boolean mCanShowDialog = true;
	/**
	 * Absolute wall-clock deadline in milliseconds. A loaded promotion is shown only before it and
	 * saved after it. A value of 0 always counts as expired.
	 */
	volatile long mTimeout = 0;
	int mStartupCount = 0;
	AppInfo mShowInfo = null;
	Dialog mAppDlg = null;
	InfoLoader mLoader = null;
	/**
	 * Comma-separated package ids never to show, for example "a.b,c.d".
	 */
	String mIgnoreList = "";
	AdManager mAdManager;
	
	CrossPromotionDialog(AdManager adManager) {
		mAdManager = adManager;
	}
	
	/**
	 * Zero makes onPostExecute save the next loaded promotion instead of showing it. Any other
	 * value is a delay from now, so 5000 means five seconds.
	 */
	public void setTimeout(long timeout) {
		if (timeout == 0)
			mTimeout = 0;
		else
			mTimeout = System.currentTimeMillis() + timeout;
	}

	public void execute(long dialogDelay, int startupCount) {
		try {
			mTimeout = System.currentTimeMillis() + dialogDelay;
			mStartupCount = startupCount;
			// The ignore list must be read here, before anything else, because the loader's
			// filtering and the "never" button both build on it.
			mIgnoreList = mAdManager.getActivity().getSharedPreferences(APPRELEASE_DATAFILE, Context.MODE_PRIVATE).getString("ignore", "");
			
			// check if we have any dialog stored for showing
			AppInfo oldInfo = new AppInfo();
			if (oldInfo.load(mAdManager.getActivity().getSharedPreferences(APPRELEASE_DATAFILE, Context.MODE_PRIVATE)) == true) {
				try {
					// try to show it; the timeout value is not checked here
					oldInfo.show();
					// Showing a stored promotion uses it up. The file is cleared but the ignore
					// list is written back, and the cached icon file is deleted.
					SharedPreferences.Editor sped = mAdManager.getActivity().getSharedPreferences(APPRELEASE_DATAFILE, Context.MODE_PRIVATE).edit();
					sped.clear();
					sped.putString("ignore", mIgnoreList);
					sped.commit();
					mAdManager.getActivity().deleteFile(oldInfo.mPackageId + "_icon.png");
				} catch (Exception e) {e.printStackTrace();}
			} else {
				// A fresh listing is fetched only when nothing was stored, so each call handles at
				// most one promotion.
				mLoader = new InfoLoader();
				mLoader.execute(mAdManager);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * One promotion. It is valid once title, app name, description and package id are all set; the
	 * icon URL and the icon are optional.
	 */
	class AppInfo {
		String mTitle = null;
		String mAppname = null;
		String mDesc = null;
		String mPackageId = null;
		String mIconURL = null;
		Drawable mIcon = null;
		
		boolean isValid() {
			return mTitle != null && mAppname != null && mDesc != null && mPackageId != null;
		}
		
		/**
		 * Returns false if any required text field is missing. Otherwise it returns true, whether
		 * or not the file "<package>_icon.png" could be decoded.
		 */
		boolean load(SharedPreferences pref) {
			boolean success = true;
			mTitle = pref.getString(APPRELEASE_TITLE_ID, null);
			mAppname = pref.getString(APPRELEASE_APPNAME_ID, null);
			mDesc = pref.getString(APPRELEASE_DESCRIPTION_ID, null);
			mPackageId = pref.getString(APPRELEASE_PACKAGE_ID, null);
			if (isValid() == false)
				return false;
			
			// a missing icon does not prevent showing the stored dialog
			try {
			    FileInputStream fis = mAdManager.getActivity().openFileInput(mPackageId + "_icon.png");
			    mIcon = Drawable.createFromStream(fis, "src");
			    fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return success;
		}

		/**
		 * Reads the URL from mShowInfo. InfoLoader sets mShowInfo to this object just before
		 * calling, so the two match. A null URL or any fetch error returns false.
		 */
		boolean downloadIcon() {
			try {
				URL address = new URL(mShowInfo.mIconURL);
				InputStream is = (InputStream) address.getContent();
				mIcon = Drawable.createFromStream(is, "src");
				is.close();
				return true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		/**
		 * Writes the icon as a PNG at quality 100 to app-private storage, then writes the four
		 * text fields. Both steps share one try, so an icon error also skips the text fields.
		 */
		void save(SharedPreferences pref) {
			try {
				if (mIcon != null) {
					Bitmap iconBitmap = Utils.drawableToBitmap(mIcon);
					FileOutputStream fos = mAdManager.getActivity().openFileOutput(mPackageId + "_icon.png", Context.MODE_PRIVATE);
				    iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				    fos.flush();
				    fos.close();
				}
				SharedPreferences.Editor sped = pref.edit();
				sped.putString(APPRELEASE_TITLE_ID, mTitle);
				sped.putString(APPRELEASE_APPNAME_ID, mAppname);
				sped.putString(APPRELEASE_DESCRIPTION_ID, mDesc);
				sped.putString(APPRELEASE_PACKAGE_ID, mPackageId);
				sped.commit();
				
				MainActivity.trackPageView("apprelease/" + mPackageId + "/saved");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Builds and shows the dialog on the calling thread, so it must be called on the UI
		 * thread. It returns false for an invalid promotion or when building throws.
		 */
		boolean show() {
			boolean ret = false;

			if (isValid() == false)
				return ret;
			
			try {
				mAppDlg = new Dialog(mAdManager.getActivity());
				mAppDlg.setContentView(R.layout.apprelease);
				mAppDlg.setTitle(mTitle);

				ImageView appIcon = (ImageView)mAppDlg.findViewById(R.id.apprelease_app_icon);
				TextView appName = (TextView)mAppDlg.findViewById(R.id.apprelease_app_name);
				TextView appDesc = (TextView)mAppDlg.findViewById(R.id.apprelease_app_desc);
				Button buttonYes = (Button)mAppDlg.findViewById(R.id.apprelease_button_yes);
				Button buttonNo = (Button)mAppDlg.findViewById(R.id.apprelease_button_no);
				Button buttonNever = (Button)mAppDlg.findViewById(R.id.apprelease_button_never);

				appName.setText(mAppname);
				appDesc.setText(mDesc);
				if (mIcon != null)
					appIcon.setImageDrawable(mIcon);

				buttonYes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							MainActivity.trackPageView("apprelease/" + mPackageId + "/yes");
							// Opens the store listing through the market details URI for this
							// package id.
							Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mPackageId));
							mAdManager.getActivity().startActivity(myIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						mAppDlg.dismiss();
					}
				});
				
				buttonNo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.trackPageView("apprelease/" + mPackageId + "/no");
						mAppDlg.dismiss();
					}
				});

				buttonNever.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							MainActivity.trackPageView("apprelease/" + mPackageId + "/never");
							// Adds a comma only when the list is non-empty, so "" becomes "x.y"
							// and "x.y" becomes "x.y,z.w".
							if (mIgnoreList.length() > 0)
								mIgnoreList = mIgnoreList + "," + mPackageId;
							else
								mIgnoreList = mIgnoreList + mPackageId;
							SharedPreferences sp = mAdManager.getActivity().getSharedPreferences(APPRELEASE_DATAFILE, Context.MODE_PRIVATE);
							SharedPreferences.Editor sped = sp.edit();
							sped.putString("ignore", mIgnoreList);
							sped.commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
						mAppDlg.dismiss();
					}
				});

				MainActivity.trackPageView("apprelease/" + mPackageId + "/show");
				mAppDlg.show();
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return ret;
		}
	}

	/**
	 * Fetching and selection run on a background thread. onPostExecute then saves the ignore list
	 * and shows or saves the chosen promotion on the UI thread.
	 */
	private class InfoLoader extends AsyncTask<AdManager, Void, Void> {
		@Override protected Void doInBackground(AdManager... app) {
	        Map<String, AppInfo> appInfos = new HashMap<String, AppInfo>();
			try {
				// The query sends the app's package, the locale's country code, the platform and
				// the startup count.
				String country = mAdManager.getActivity().getResources().getConfiguration().locale.getCountry();
				String appid = mAdManager.getActivity().getPackageName();
		        URL url = new URL("http://ads.publisher.example/mobile/apprelease?appid=" + appid + "&locale=" + country + "&platform=android&startcount=" + mStartupCount);
		        BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

		        // lines have the form "<packageId>/<field>=<value>"; '#' starts a comment
		        String line;
		        while ((line = in.readLine()) != null) {
		        	if (line.startsWith("#"))
		        		continue;

		        	// A line is used only if it has exactly one "=" and its key has exactly one
		        	// "/". For example, "x.y/title=Hi" sets the title of x.y, while
		        	// "x.y/title=a=b" is skipped. Unknown fields still create an entry but set
		        	// nothing.
		        	String[] args = line.split("=");
		        	if (args.length == 2) {
			        	args = args[0].split("/");
			        	if (args.length == 2) {
			        		String desc = args[0];
			        		
			        		// Ignored packages never enter the map, so they are neither shown nor
			        		// appended to the list again below.
			        		if (Arrays.asList(mIgnoreList.split(",")).contains(desc))
			        			continue;
			        		
			        		AppInfo appInfo = null; 
			        		// The fields of one package may arrive on separate lines, and they
			        		// accumulate in the same AppInfo.
			        		if (appInfos.containsKey(desc))
			        			appInfo = appInfos.get(desc);
			        		else {
			        			appInfo = new AppInfo();
			        			appInfos.put(desc, appInfo);
			        			appInfo.mPackageId = desc;
			        		}
			        			
			        		if (args[1].equals("title")) {
			        			appInfo.mTitle = line.split("=")[1];
			        		}
			        		else if (args[1].equals("appname")) {
			        			appInfo.mAppname = line.split("=")[1];
			        		}
			        		else if (args[1].equals("description")) {
			        			appInfo.mDesc = line.split("=")[1];
			        		}
			        		else if (args[1].equals("icon")) {
			        			appInfo.mIconURL = line.split("=")[1];
			        		}
			        	}
		        	}
		        }
		        in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				for (Map.Entry<String, AppInfo> e : appInfos.entrySet()) {
					// Installed packages are added to the ignore list so later fetches skip them.
					// HashMap iteration order decides which valid entry is tried first.
					if (app[0].isPackageInstalled(e.getKey()) == true) {
						mIgnoreList = mIgnoreList.length() > 0 ? mIgnoreList + "," + e.getKey() : e.getKey();
						continue;
					} else if (e.getValue().isValid() == true) {
						// If no icon download succeeds, mShowInfo is left as the last valid entry
						// tried, and it is then used without an icon.
						mShowInfo = e.getValue();
						if (mShowInfo.downloadIcon() == true)
							break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override protected void onPostExecute(final Void nothing) {
			try {
				// The ignore list is saved even when nothing is shown, so installed packages found
				// by the loader persist.
				SharedPreferences sp = mAdManager.getActivity().getSharedPreferences(APPRELEASE_DATAFILE, Context.MODE_PRIVATE);
    			SharedPreferences.Editor sped = sp.edit();
				sped.putString("ignore", mIgnoreList);
				sped.commit();
			if (mShowInfo != null) {
				// Before the deadline the promotion is shown now. After it, the promotion is
				// saved, and the next execute shows it straight away.
				if (System.currentTimeMillis() < mTimeout) {
					mShowInfo.show();
				}
				else
					mShowInfo.save(sp);
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	}
}
