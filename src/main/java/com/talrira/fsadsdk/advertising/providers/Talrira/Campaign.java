/*
 * Turns a JSON response into campaign records and sorts them by position. Each record keeps link,
 * type, image and id strings and counts. Optional limits use Integer.MIN_VALUE to mean unset, and
 * the getters fall back from the campaign-level value to the ad-level one. Parse errors are logged
 * rather than thrown. A bad item yields a partly filled campaign, and a bad response yields the
 * campaigns parsed so far, possibly none.
 */
package com.talrira.fsadsdk.advertising.providers.Talrira;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Campaign implements Comparable<Campaign>{
	private String campaignType = null;
	private String clickLink = null;
	private String adImage = null;
	private String guid = null;
	private String identifier = null;
	/**
	 * Integer.MIN_VALUE marks a limit the JSON did not supply; the getters test for it.
	 */
	private int campaignMaxShowTimes = Integer.MIN_VALUE;
	private int campaignDisplayTime = Integer.MIN_VALUE;
	private int adMaxShowTimes = Integer.MIN_VALUE;
	private int adDisplayTime = Integer.MIN_VALUE;
	/**
	 * position is the sort key used by compareTo.
	 */
	private int position = 0;
	private int startCount = 0;
	
	private AdManager adManager = null;
	private String imageData = "";
	
	private Campaign(JSONObject json, AdManager adManager){
		this.adManager = adManager;
		parseJson(json);
	}
	
	public static List<Campaign> getCampaigns(String response, AdManager adManager) {

		List<Campaign> campaigns = new ArrayList<Campaign>();
		// Parse Json response and create campaign objects
		try {
			JSONObject jsonData = new JSONObject(response);
			// A missing campaigns key throws here and returns an empty list.
			JSONArray jsonCampaignData = jsonData.getJSONArray("campaigns");
			for(int i=0; i<jsonCampaignData.length(); i++) {
				JSONObject jsonCampaignDataItem = jsonCampaignData.getJSONObject(i);
				Campaign campaign = new Campaign(jsonCampaignDataItem, adManager);
				campaigns.add(campaign);	
			}
		} catch (Exception ex) {
			AdUtils.log("Error parsing campaigns: " +  ex.getMessage());
		}
		// Collections.sort is stable, so campaigns with equal positions keep their JSON order.
		Collections.sort(campaigns);
		return campaigns;
	}
	
	private void parseJson(JSONObject json) {
		try {
			// These keys are required. A missing key throws, and every field after it keeps its
			// default; for example, a missing guid leaves adImage and identifier null and position
			// 0.
			clickLink = json.getString("click_url");
			campaignType = json.getString("advert_type");
			guid = json.getString("guid");
			adImage = json.getString("ad_image");
			identifier = json.getString("identifier");

			position = json.getInt("position");
			startCount = json.getInt("start_count");
			// Limits arrive as strings. An empty string leaves the field unset, and a non-numeric
			// one throws NumberFormatException, which skips the remaining fields.
			if(json.has("campaign_max_show_times") && !json.getString("campaign_max_show_times").equals("")){
				campaignMaxShowTimes = Integer.parseInt(json.getString("campaign_max_show_times"));
			}
			if(json.has("campaign_display_time") && !json.getString("campaign_display_time").equals("")){
				campaignDisplayTime = Integer.parseInt(json.getString("campaign_display_time"));
			}
			if(json.has("ad_max_show_times") && !json.getString("ad_max_show_times").equals("")){
				adMaxShowTimes = Integer.parseInt(json.getString("ad_max_show_times"));
			}
			if (json.has("ad_display_time") && !json.getString("ad_display_time").equals("")) {
				adDisplayTime = Integer.parseInt(json.getString("ad_display_time"));
			}
			if (json.has("image_data") && json.getString("image_data") != "") {
				imageData = json.getString("image_data");
			}
		} catch (Exception ex) {
			AdUtils.log("Error parsing response: " +  ex.getMessage());	
		}
	}

	
	public String getAdImage(){
		return adImage;
	}
	
	public String getClickLink(){
		return clickLink;
	}
	
	public String getCampaignType(){
		return campaignType;
	}
	
	public String getGuid(){
		return guid;
	}
	
	public String getIdentifier(){
		return identifier;
	}
	
	public String getImageData() {
		return imageData;
	}
	
	/**
	 * Campaign-level time wins when set. For example, with no campaign_display_time and an
	 * ad_display_time of "5", this returns 5; with neither, it returns Integer.MIN_VALUE.
	 */
	public int getDislayTime(){
		return (campaignDisplayTime == Integer.MIN_VALUE) ? adDisplayTime : campaignDisplayTime;
	}
	
	/**
	 * Same fallback as the display time, from the campaign limit to the ad limit.
	 */
	public int getMaxShowTimes(){
		return (campaignMaxShowTimes == Integer.MIN_VALUE) ? adMaxShowTimes : campaignMaxShowTimes;
	}
	
	public int getStartCount(){
		return startCount;
	}
	
	@Override
	public int compareTo(Campaign another) {
		// Orders by ascending position using comparisons rather than subtraction, so extreme
		// values cannot overflow. For example, positions 2 and 1 sort with 1 first.
		return (this.position < another.position) ? -1 : ((this.position == another.position) ? 0 : 1 );
	}
}
