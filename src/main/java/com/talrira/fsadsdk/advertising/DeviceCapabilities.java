/*
 * Gathers device facts into one static map shared by all callers: CPU architecture, SDK level,
 * model, screen resolution and phone-or-tablet type. detectCapabilities fills the map from an
 * Activity; until it runs, every key holds an empty string. The other methods read that map,
 * either as the live map itself or as a query string.
 */
package com.talrira.fsadsdk.advertising;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.util.HashMap;
import java.util.Map;

public class DeviceCapabilities {
    /**
     * Seeded with all five keys mapped to empty strings so readers find a value before detection
     * runs.
     */
    static Map<String, String> mCapabilities = new HashMap<String, String>()
    {{
        put(CPU_ARCHITECTURE, "");
        put(ANDROID_VERSION, "");
        put(DEVICE_RESOLUTION, "");
        put(DEVICE_MODEL, "");
        put(DEVICE_TYPE, "");
     }};
     
     public static final String CPU_ARCHITECTURE="cpu";
     public static final String ANDROID_VERSION="drdver";
     public static final String DEVICE_RESOLUTION="res";
     public static final String DEVICE_MODEL="device";
     public static final String DEVICE_TYPE = "device_type";
     
     public static Map<String, String> getDeviceCapabilitiesAsMap(){
     	return mCapabilities;    
     }
     
    public static boolean isUnitySupported(){
        // Substring test on the lowercased os.arch value: armv7l gives true, aarch64 gives false.
        return mCapabilities.get(CPU_ARCHITECTURE).contains("armv7"); 
    }
    
    public static String getDeviceCapabilitiesAsRequestParams(){
        boolean firstItemAdded = false;
        String url="";
        
        // Pairs follow HashMap iteration order, which is unspecified, and are joined with &, e.g.
        // cpu=armv7l&drdver=19 with the rest in any order.
        for (Map.Entry<String, String> entry : mCapabilities.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if(firstItemAdded)
                    url+="&";
            url += key + "=" + value;
            firstItemAdded = true;
        }
        return url;
    }

    @SuppressLint("NewApi")
	public static void detectCapabilities(Activity activity){

        // The map is cleared first, so if a step below throws, the key that step sets and every
        // later key are absent rather than empty.
        mCapabilities.clear();

        try {
            String arch=System.getProperty("os.arch").toLowerCase();
          	mCapabilities.put(CPU_ARCHITECTURE,arch);
           	mCapabilities.put(ANDROID_VERSION, String.valueOf(Build.VERSION.SDK_INT));
           	mCapabilities.put(DEVICE_MODEL, getDeviceModel().replaceAll(" ", "_"));
        	
           	int width=0;
           	int height=0;
           	
         	// getSize needs API 13; older versions fall back to the Display width and height
         	// getters.
         	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
         		Point size = new Point();
        		WindowManager w = activity.getWindowManager();
        		w.getDefaultDisplay().getSize(size);
                width = size.x;
           		height = size.y;
        		
         	}
         	else{
         		Display d = activity.getWindowManager().getDefaultDisplay();
          	    width = d.getWidth();
          	    height = d.getHeight();
         	}
        	mCapabilities.put(DEVICE_RESOLUTION, width + "x" + height);
        	mCapabilities.put(DEVICE_TYPE, getDeviceType(activity));
        	
        } catch (Exception e) {
            AdUtils.log("Problem determining device capabilities");
            e.printStackTrace();
        }
    }
    
    public static String getDeviceType(Context context){
    	String type="phone";
    	// Masks out the screenLayout size bits; LARGE and XLARGE count as tablet, while SMALL,
    	// NORMAL and undefined count as phone.
    	int screenSize=context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    	if (screenSize >=Configuration.SCREENLAYOUT_SIZE_LARGE)
    		type="tablet";
    	return type;
    }
    
    static String getDeviceModel()
    {
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        String model = Build.MODEL.toUpperCase();
        
        // Adds the manufacturer unless the model already starts with it: ACME and X1 give ACME X1,
        // while ACME and ACME X1 stay ACME X1; detectCapabilities then turns the spaces into
        // underscores.
        if (!model.startsWith(manufacturer)) {
            return manufacturer + " " + model;
        } else {
            return model;
        }
    }
    
}
