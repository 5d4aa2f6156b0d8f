/*
 * Sends a fire-and-forget request to the first URL given, reading one byte of the response on a
 * background thread and dropping every error silently.
 */
package com.talrira.fsadsdk.advertising.utils;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UrlOpener extends AsyncTask<String, Void, Void> {
	@Override
	protected Void doInBackground(String... url) {
		
		InputStream is = null;
		try {
	    	URL serverUrl = new URL(url[0]);
	    	
		    URLConnection conn = serverUrl.openConnection();
		    is = conn.getInputStream();
		    
		    is.read();							    
		} 
		catch (Exception e) {}
		finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {}
		}
		
		return null;
	}		
}
