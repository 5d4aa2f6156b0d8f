/*
 * Shows a single image banner from an ad server. An AdLoader task sends the app's package name and
 * country code in a request and reads "imageUrl=" and "imageLink=" lines from the text reply. It
 * downloads the image as a Drawable off the UI thread. On the UI thread it adds a 320x48 dp image
 * view at the bottom centre of the ad target, or reports failure. A click opens the link in a
 * viewing app. Pause, resume and refresh do nothing.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class AdProviderTalrira extends AdProvider
{
	ImageView mImageView			= null;
	/**
	 * Click target taken from the server reply; written by the background task and read by
	 * onPostExecute and onClick.
	 */
	String mImageLink				= "";
	Drawable mRetrievedImage		= null;
	
	AdLoader mLoader 				= null;
    
	@Override
	protected void Initialize() 
	{
	}
	@Override
	protected void resumeInternal()
	{
	}
	@Override
	protected void pauseInternal()
	{
	}

	@Override
	public String getName() 
	{
		return "talrira";
	}

	
	@Override
	public void createInternal(boolean testMode)
	{
		try
		{
			// execute returns at once; the outcome is reported later from onPostExecute.
			mLoader = new AdLoader();
			mLoader.execute(getAdManager());
		}
		catch (Exception e)
		{
            onAdViewFailed();
		}
	}
	
    @Override
    public void hideInternal()
    {
    	if (mImageView != null)
    		mImageView.setVisibility(View.GONE);
    }

    @Override
    public void showInternal()
    {
    	if (mImageView != null)
    		mImageView.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void refreshInternal()
    {
    	
    }
 
    @Override
    protected void closeInternal()
    {
    	// The view exists only after a successful load, so closing before that leaves nothing to
    	// remove.
    	if (mImageView != null)
    		getAdTarget().removeView(mImageView);
    }
    
    /**
     * Requests the ad and downloads the ad image
     */
    private class AdLoader extends AsyncTask<AdManager, Void, Void>
		       				 implements View.OnClickListener
	{
		/**
		 * Kept from doInBackground for the UI-thread work in onPostExecute and onClick.
		 */
		AdManager mAdManager		     = null;
    	
		@Override
		protected Void doInBackground(AdManager... adManager) 
		{			
			mAdManager = adManager[0];

			String providerString = "";
			
			// Network and URL errors are swallowed, which leaves providerString empty and skips
			// the image download below; onPostExecute then reports the failure.
			try 
			{
				String locale 					 = mAdManager.getActivity().getResources().getConfiguration().locale.getCountry();
				String packageName 				 = mAdManager.getActivity().getPackageName();
				// The request carries the package name and the locale's country code as query
				// parameters.
				URL url 						 = new URL("https://www.adserver.example/mobileads/requestad.php?appid=" + packageName + "&locale=" + locale);
				
				AdUtils.log("URL = " + url);
				
				BufferedReader in 				 = new BufferedReader(new InputStreamReader(url.openStream()));
	 
				String inputLine;
				
				// Each reply line is checked for the two prefixes; when a key repeats, the later
				// line wins.
				while ((inputLine = in.readLine()) != null)
				{
					if ( inputLine.startsWith("imageUrl=") )
						providerString = inputLine.substring("imageUrl=".length());
					else if ( inputLine.startsWith("imageLink=") )
						mImageLink = inputLine.substring("imageLink=".length());
				}
				in.close();
			}
			catch (MalformedURLException e) {}
			catch (IOException e) {}
			
            // Both values must be longer than one character before the image is fetched.
            if ( providerString.length() > 1 && mImageLink.length() > 1 )
            {
                try 
                {
                	URL 			url		= new URL(providerString);
                	InputStream 	is 		= (InputStream) url.getContent();
                    // Drawable.createFromStream can return null for undecodable data, which
                    // onPostExecute treats as failure.
                    mRetrievedImage 		= Drawable.createFromStream(is, "src");           		
                    is.close();
                } 
                catch (MalformedURLException e)
                {
                }
                catch (IOException e)
                {
                	e.printStackTrace();
                }
            }
            
            return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
	    	// Runs on the UI thread; without both an image and a link nothing is built and a
	    	// failure is reported, so the manager moves on to the next provider.
	    	if ( mRetrievedImage != null && mImageLink.length() > 1 )
	    	{
	    		mImageView = new ImageView(mAdManager.getActivity());
	    		mImageView.setImageDrawable(mRetrievedImage);
	            mImageView.setOnClickListener(this);
	        	
				float scale = mAdManager.getActivity().getResources().getDisplayMetrics().density;
				// The size is fixed in dp, for example at density 1.5 it is 480x72 px.
				int width	= (int) (320*scale + 0.5f);
				int height	= (int) (48*scale + 0.5f);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				getAdTarget().addView(mImageView, params);
						
				trackPageView("adreceived/talrira");
				Log.w("AndroidRuntime", this.getClass().getName() + " - onProviderCreate");
				onAdViewSuccess();
	    	} 
	    	else
	    		onAdViewFailed();
		}

		@Override
		public void onClick(View view) 
		{ 
	    	trackPageView("adclicked/talrira");
	    	// The link is parsed at click time; if no app can open it, the exception is caught and
	    	// logged.
	    	Intent myIntent 		= new Intent(Intent.ACTION_VIEW, Uri.parse(mImageLink));
	    	try {
	    		mAdManager.getActivity().startActivity(myIntent);
	    	} catch (ActivityNotFoundException e) {
	    		AdUtils.log("No app to open the ad link: " + e.getMessage());
	    	}
		}
    }
}
