/*
 * Picks one cross-promotion from the AdManager's container and shows it in a dialog with Yes, No
 * and Never buttons. execute creates an AppInfo whose show method loads the persisted ignore list
 * into mIgnoreList, asks getCrossPromotion for the first eligible promotion, builds the dialog and
 * starts DownloadImageTask for the icon. Yes and Never both append the promotion's identifier to
 * mIgnoreList and write it back under the "ignore" key, so getCrossPromotion skips it afterwards;
 * Yes may also queue a pending reward, then opens the link and reports the click. Each show and
 * each button answer is tracked as a page view.
 */
package com.talrira.fsadsdk.advertising;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrira.fsadsdk.advertising.json.CrossPromotionCollection;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.talrira.fsadsdk.advertising.utils.ApiHelper;
import com.talrira.fsadsdk.advertising.utils.HttpUtils;
import com.talrira.fsadsdk.advertising.utils.ResourceUtils;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

public class CrossPromotionDialog {
	
	AdManager mAdManager;
	LinkListener mLinkListener;
	
	boolean mCanShowDialog=true;
	/**
	 * Absolute deadline in epoch milliseconds set by setTimeout, 0 meaning none; being volatile, a
	 * write from one thread is visible to reads on another.
	 */
	volatile long mTimeout=0;
	int mStartupCount = 0;
	Dialog mAppDlg = null;
	AppInfo appInfo;
	static final String APPRELEASE_DATAFILE="ignored_appreleases";
	static final String APPRELEASE_TITLE_ID="app_title";
	static final String APPRELEASE_APPNAME_ID="app_name";
	static final String APPRELEASE_DESCRIPTION_ID="app_desc";
	static final String APPRELEASE_PACKAGE_ID="app_package_id";
	/**
	 * Comma-joined identifiers of promotions the user answered Yes or Never to; reloaded from the
	 * APPRELEASE_DATAFILE prefs at the start of each show.
	 */
	String mIgnoreList = "";

    public CrossPromotionDialog(AdManager adManager, LinkListener linkListener) {
        mAdManager = adManager;
        mLinkListener = linkListener;
    }
    /**
     * Returns the first promotion, in collection order, that is not ignored, whose target package
     * is not installed, whose link the listener (if any) allows, and whose start count lies
     * between 0 and the current version's start count. For example, with getStartCountWithVersion
     * at 5, a start count of 3 qualifies, 6 is skipped for now and -1 never qualifies. Returns
     * null when nothing qualifies or no promotions are loaded.
     */
    CrossPromotionCollection.CrossPromotion getCrossPromotion() {
    	AdUtils.log("Getting crosspromotion");
		if (mAdManager.getContainer() == null || mAdManager.getContainer().getPromotions() == null)
			return null; // Container or promotions not set, nothing to show
		CrossPromotionCollection cl = mAdManager.getContainer().getPromotions();
		
		for (CrossPromotionCollection.CrossPromotion promotion : cl.getCrossPromotions()) {
			// mIgnoreList is a comma-joined string; only a whole identifier in it is skipped.
			if (!Arrays.asList(mIgnoreList.split(",")).contains(promotion.getIdentifier() ) && !isInstalled(promotion.getTargetPackageName())){
				AdUtils.log("Crosspromotion target package not found, ok");
				if (mLinkListener != null && !mLinkListener.canShowAdWithLink(promotion.getClickUrl()))
					continue;
				AdUtils.log("Crosspromotion can show ads, ok " + promotion.getStartCount() + " " +mAdManager.getStartCountWithVersion());
				if (promotion.getStartCount() >= 0 && promotion.getStartCount() <= mAdManager.getStartCountWithVersion()){
					AdUtils.log("Crosspromotion startcount, ok");
					return promotion;
				}
			}
                    
		}
        return null;
	}
	
    private boolean isInstalled(String packageName){
        return mAdManager.isPackageInstalled(packageName);
    }
	
    /**
     * Turns a relative timeout into a deadline: 5000 at current time T stores T + 5000, while 0
     * clears it.
     */
    public void setTimeout(long timeout) {
		if (timeout==0){
			mTimeout = 0;
		}
		else{
			mTimeout=System.currentTimeMillis() + timeout;
		}
    }

	/**
	 * Builds and shows the dialog on the calling thread; any exception is swallowed and show's
	 * true/false result is discarded.
	 */
	public void execute(long timeout, int startupCount) {
		try{
			new AppInfo().show();
        } catch (Exception e) {}
	}
	
	class AppInfo {
		String mTitle = null;
		String mAppname = null;
		String mDesc = null;
		String mPackageId = null;
		String mIconURL = null;
		Drawable mIcon = null;
	    
		boolean show(){
			try {
			    // Must be read before getCrossPromotion, which filters on this list; reloading
			    // also picks up identifiers saved by earlier dialogs.
			    mIgnoreList = mAdManager.getActivity().getSharedPreferences(APPRELEASE_DATAFILE, Context.MODE_PRIVATE).getString("ignore","");
			    CrossPromotionCollection.CrossPromotion c = getCrossPromotion();
			    if (c != null){
			      // A reward promotion whose install reward is still pending is not offered again,
			      // and show returns false without tracking.
			      if (c.getPromotionType().equals(CrossPromotionCollection.PromotionType.REWARD )) {
			    	  Reward pendingReward = Reward.getPendingInstallReward(mAdManager.getActivity(), c.getIdentifier());
			    	  if (pendingReward != null)
			    		  return false;
			      }
				  mAppDlg = new Dialog(mAdManager.getActivity());
				  mAppDlg.setCanceledOnTouchOutside(false);
				  // If any of the views below is not found, findViewById returns null and the
				  // later setText or setOnClickListener throws into the catch at the end, so show
				  // returns false without showing the dialog.
				  int appReleaseId=ResourceUtils.getResourceIdByName(mAdManager.getActivity(), mAdManager.getActivity().getPackageName(), "layout", "apprelease");
				  
				  mAppDlg.setContentView(appReleaseId);
					
				  mAppDlg.setTitle(c.getDialogTitle());
					ImageView appIcon=(ImageView)mAppDlg.findViewById(ResourceUtils.getIdAssignedByR(mAdManager.getActivity(), "apprelease_app_icon"));
					TextView appName=(TextView)mAppDlg.findViewById(ResourceUtils.getIdAssignedByR(mAdManager.getActivity(), "apprelease_app_name"));
					TextView appDesc=(TextView)mAppDlg.findViewById(ResourceUtils.getIdAssignedByR(mAdManager.getActivity(), "apprelease_app_desc"));
					Button buttonYes=(Button)mAppDlg.findViewById(ResourceUtils.getIdAssignedByR(mAdManager.getActivity(), "apprelease_button_yes"));
					Button buttonNo=(Button)mAppDlg.findViewById(ResourceUtils.getIdAssignedByR(mAdManager.getActivity(), "apprelease_button_no"));
					Button buttonNever=(Button)mAppDlg.findViewById(ResourceUtils.getIdAssignedByR(mAdManager.getActivity(), "apprelease_button_never"));

				  // The icon loads asynchronously; the dialog is shown right away and the image
				  // appears when the download finishes.
				  DownloadImageTask task = new DownloadImageTask(appIcon);
				  task.execute(c);
				   
				  appName.setText(c.getTitle());
				  appDesc.setText(c.getDescription());
				  // Final copy so the anonymous click listeners can capture it.
				  final CrossPromotionCollection.CrossPromotion promo=c;
				  buttonYes.setOnClickListener(new Button.OnClickListener(){
					  public void onClick(View view){
						       if (promo.getPromotionType().equals(CrossPromotionCollection.PromotionType.REWARD )) {
                                String identifier = promo.getIdentifier();
                                int rewardAmount = promo.getRewardAmount();
						    	  // A reward is queued only for a non-empty identifier, a positive
						    	  // amount and a target that is still not installed.
						    	  if (identifier != null && !identifier.equals("")){
						    		  if (rewardAmount > 0 && !mAdManager.isPackageInstalled(promo.getTargetPackageName())){
						    			 // add promo to rewardqueue
                                       Reward.addPendingReward(identifier, rewardAmount, mAdManager.getActivity());
						    		  }
						    	  }
						      }

						    	try{
						    		   // Adding the comma only when the list is non-empty keeps
						    		   // the a,b,c form that getCrossPromotion splits.
						    		   if (mIgnoreList.length() > 0){
						    		      mIgnoreList += "," + promo.getIdentifier();
						    		   }
						    		   else {
						    			   mIgnoreList += promo.getIdentifier();
						    		   }
							    	   SharedPreferences.Editor edit = mAdManager.getActivity().getSharedPreferences(APPRELEASE_DATAFILE, Context.MODE_PRIVATE).edit();
							    	    edit.putString("ignore", mIgnoreList);
							    	    edit.commit();
						    	} 
						    	catch(Exception e){
						    		e.printStackTrace();
						    	}
						    	
								try {
									// Track the action
									mAdManager.trackPageView("apprelease/" + promo.getIdentifier() + "/yes");
									
									// The listener gets the first chance to handle the click; the
									// link is opened with ACTION_VIEW only when there is no
									// listener or clickAdWithLink returns false.
									if (mLinkListener == null || !mLinkListener.clickAdWithLink(promo.getClickUrl())) {
										Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(promo.getClickUrl()));
										mAdManager.getActivity().startActivity(myIntent);
									}
									
									// Increment promotion click
									Locale locale = mAdManager.getActivity().getResources().getConfiguration().locale;
									String country = locale.getCountry();
									String platform = mAdManager.getPlatformName();
									
									// Reports the click to the server together with the device
									// country and platform name.
									String callUrl=ApiHelper.getPromoIncrementUrl(mAdManager.getBaseAddress(), promo.getGuid(), country, platform, mAdManager.getAdditionalParameters());
									HttpUtils.callUrl(callUrl);
								} catch (Exception e){
									e.printStackTrace();
								}
								// Dismissed even if saving, tracking or opening the link failed,
								// since those errors are caught above.
								mAppDlg.dismiss();
							}
					});
					buttonNo.setOnClickListener(new Button.OnClickListener(){
						public void onClick(View view){
							// No only tracks the answer; the promotion stays eligible for later
							// dialogs.
							mAdManager.trackPageView("apprelease/" + promo.getIdentifier() + "/no");
							mAppDlg.dismiss();
						}
					});	
					buttonNever.setOnClickListener(new Button.OnClickListener(){
						public void onClick(View view){
							try{
					    		mAdManager.trackPageView("apprelease/" + promo.getIdentifier() + "/never");

					    		// Same ignore-list update as Yes, without the reward, link or
					    		// click report.
					    		if (mIgnoreList.length() > 0){
					    			mIgnoreList += "," + promo.getIdentifier();
					    		}
					    		else {
					    			mIgnoreList += promo.getIdentifier();
					    		}
						    	   SharedPreferences.Editor edit = mAdManager.getActivity().getSharedPreferences(APPRELEASE_DATAFILE, Context.MODE_PRIVATE).edit();
						    	    edit.putString("ignore", mIgnoreList);
						    	    edit.commit();
					    		
					    	} catch(Exception e){
					    	}
							mAppDlg.dismiss();
						}
					});	
				  
					// Track the show
					mAdManager.trackPageView("apprelease/" + promo.getIdentifier() + "/show");
					
					mAppDlg.show();
					
					return true;
			    }
				return false;
			} catch (Exception e) {
				AdUtils.log("Error showing cross promotion: " + e.getMessage());
				
				return false;
			}
		}
		
	    
	    /**
	     * Downloads the promotion's image URL into a Bitmap in the background, then on the UI
	     * thread sets the icon and reports the image view to the server.
	     */
	    private class DownloadImageTask extends AsyncTask<CrossPromotionCollection.CrossPromotion, Void, Bitmap> {
	        ImageView bmImage;
	        CrossPromotionCollection.CrossPromotion promotion = null;
	        public DownloadImageTask(ImageView bmImage) {
	            this.bmImage = bmImage;
	        }

	        protected Bitmap doInBackground(CrossPromotionCollection.CrossPromotion... promotions) {
	            Bitmap icon = null;
	            try {
	            	AdUtils.log("Streaming promotion icon");
	            	// Saved so onPostExecute, which receives only the bitmap, can build the report
	            	// URL.
	            	promotion = promotions[0];
	            	String imageURL = promotions[0].getImage();
	                InputStream in = new java.net.URL(imageURL).openConnection().getInputStream();
	                icon = BitmapFactory.decodeStream(in);
	                in.close();
	            } catch (Exception e) {
	            	AdUtils.log("Error getting image: " + e.getMessage());
	            }
	            return icon;
	        }

	        protected void onPostExecute(Bitmap result) {
	        	// A null bitmap, from a failed download or decode, leaves the view unchanged and
	        	// sends no report.
	        	if (result!=null){
	            bmImage.setImageBitmap(result);
	            
	            // Get the country
	            Locale locale = mAdManager.getActivity().getResources().getConfiguration().locale;
	            String country = locale.getCountry();
	            String platform = mAdManager.getPlatformName();
	            
	            try {
				String callUrl=ApiHelper.getPromotionsImageUrl(mAdManager.getBaseAddress(),promotion.getGuid(), promotion.getImage(), country, platform, mAdManager.getAdditionalParameters());
				
					HttpUtils.callUrl(callUrl);
				} catch (Exception e) {
					AdUtils.log("Could not increment promotion count");
					
				}
	        	}
	        }
	    }
	}
}
