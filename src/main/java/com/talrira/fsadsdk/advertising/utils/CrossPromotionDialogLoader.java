/*
 * Downloads the image of a cross promotion into a Drawable and, in a second step, shows it in the
 * held ImageView.
 */
package com.talrira.fsadsdk.advertising.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.talrira.fsadsdk.advertising.json.CrossPromotionCollection;

import java.io.InputStream;
import java.net.URL;

public class CrossPromotionDialogLoader {
	ImageView imageView;
	
	public CrossPromotionDialogLoader(ImageView imageView) {
		this.imageView = imageView;
	}

	/**
	 * Only the first promotion is used; any failure, including an empty params array, is printed
	 * and yields null.
	 */
	protected Drawable doInBackground(CrossPromotionCollection.CrossPromotion... params) {		
		Drawable d = null;
		
		try 
		{
			String dUrl = "http://192.168.1.84/adverts/"+params[0].getImage();
			URL url = new URL(dUrl); 
			InputStream is = (InputStream) url.getContent();
			d = Drawable.createFromStream(is, "src");
			is.close();
		} 
		catch (Exception e) { 
			e.printStackTrace();
		}
		
		return d;
	}

	/**
	 * A null result leaves whatever the ImageView already shows.
	 */
	protected void onPostExecute(Drawable result) {
		if (result != null) {
			imageView.setImageDrawable(result);
		}
	}
}
