/*
 * Turns slash-separated tracking strings into Flurry events. The leading prefix selects the event
 * kind and the later segments become named parameters. Prefixes are tested in order with
 * startsWith, so the first match wins. A string matching no prefix is logged whole as the event
 * name, with no parameters. Any exception, such as one raised by reading a segment that is not
 * there, is logged and that event is dropped.
 */
package com.talrira.fsadsdk.advertising.analytics;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class NativeTrackingStrategy implements ITrackingStrategy {

	@Override
	public void track(String trackingData) {
		try {
			// The tracking data is split on '/' into the event and its values
			final String[] parameters = trackingData.split("/");
			Map<String, String> trackingParameters = new HashMap<String, String>();
			
			// Example: "stage/3/level_complete/7" splits to [stage, 3, level_complete, 7] and
			// gives stage=3, level=7. Any other stage string, such as "stage/2/start/car", counts
			// as a stage start with vehicle=car.
			if(trackingData.startsWith("stage")) {
				// Check of it is a level_complete action
				if(trackingData.contains("level_complete")) {
					AdUtils.log("Tracking: Event = level_complete, Stage = " + parameters[1] + ", level = " + parameters[3]);
					
					trackingParameters.put("event", "level_complete");
					trackingParameters.put("stage", parameters[1]);
					trackingParameters.put("level", parameters[3]);
				} else {
					AdUtils.log("Tracking: Event = stage_start, Stage = " + parameters[1] + ", vehicle= " + parameters[3]);

					trackingParameters.put("event", "stage_start");
					trackingParameters.put("stage", parameters[1]);
					trackingParameters.put("vehicle", parameters[3]);
				}
								
				FlurryAgent.logEvent("stage", trackingParameters);
			} else if(trackingData.startsWith("upgrade")) {
				// Segments 1 and 2 are read here, so "upgrade/engine/4" gives name=engine,
				// level=4, and no event key is added.
				AdUtils.log("Tracking: Event = upgrade_purchased, name = " + parameters[1] + ", level = " + parameters[2]);
				trackingParameters.put("name", parameters[1]);
				trackingParameters.put("level", parameters[2]);

				FlurryAgent.logEvent("upgrade_purchased", trackingParameters);
			} else if(trackingData.startsWith("more")) {
	        	// With nothing after the prefix, the event is still logged, just with an empty
	        	// parameter map.
	        	if(parameters.length > 1) {
	        		AdUtils.log("Tracking: Event = more, name = " + parameters[1]);
	        		trackingParameters.put("event", parameters[1]);
	        	}
	        	
	        	FlurryAgent.logEvent("more", trackingParameters);
	        } else if(trackingData.startsWith("adreceived")) {
	        	// Log ad recieved by provider
	        	if(parameters.length > 1) {
	        		AdUtils.log("Tracking: Event = ad_received, provider = " + parameters[1]);
	        		trackingParameters.put("provider", parameters[1]);
	        	}
	        	
	        	FlurryAgent.logEvent("ad_received", trackingParameters);
	        } else if(trackingData.startsWith("appStartup")) {
	        	if(parameters.length > 1) {
	        		AdUtils.log("Tracking: Event = appStartup, version = " + parameters[1] + ", release = " + parameters[2]);
	        		trackingParameters.put("version", parameters[1]);
	        		trackingParameters.put("release", parameters[2]);
	        	}
	        	
	        	FlurryAgent.logEvent("app_startup", trackingParameters);
	        } else if(trackingData.startsWith("providerpriority")) {
	        	if(parameters.length > 1) {
	        		AdUtils.log("Tracking: Event = provider_priority");
	        		trackingParameters.put("event", parameters[1]);
	        	}
	        	
	        	FlurryAgent.logEvent("provider_priority", trackingParameters);
	        } else if(trackingData.startsWith("iap")) {
	        	if(parameters.length >= 2) {
	        		AdUtils.log("Tracking: Event = iap, event = " + parameters[1] + ", release = " + parameters[2]);
	        		// The two segments are joined with an underscore into one value, so
	        		// "iap/buy/gems" gives event=buy_gems.
	        		trackingParameters.put("event", parameters[1] + "_" + parameters[2]);
	        	}
	        	
	        	FlurryAgent.logEvent("iap", trackingParameters);
	        }
	        else {
				AdUtils.log("Strategy is Tracking: " + trackingData);
				// The whole string, slashes included, becomes the event name.
				FlurryAgent.logEvent(trackingData);	
	        }
		} catch(Exception e) {
			AdUtils.log("Error tracking data.");
		}

	}

}
