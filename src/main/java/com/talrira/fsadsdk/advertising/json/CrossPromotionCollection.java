/*
 * Builds a list of cross promotions from a JSON array, parsing each element into a CrossPromotion
 * whose fields start at their declared defaults. Parsing stops at the first element that is not an
 * object and keeps those already added. getCrossPromotions sorts the stored list in place by
 * ascending position on every call and returns that same list, so callers hold the live
 * collection.
 */
package com.talrira.fsadsdk.advertising.json;

import android.util.Log;

import com.talrira.fsadsdk.advertising.DeviceCapabilities;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrossPromotionCollection {
	ArrayList<CrossPromotion> promotions = new ArrayList<CrossPromotion>();
	
	public CrossPromotionCollection(JSONArray promotionJson) {
		parseJson(promotionJson);
	}
	
	private void parseJson(JSONArray promotionJson) {
		try {
			// An empty array, as used for the empty result container, leaves the list empty, so
			// hasPromotions returns false.
			for(int i = 0; i < promotionJson.length(); i++) {
				promotions.add(new CrossPromotion(promotionJson.getJSONObject(i)));
			}
		} catch(JSONException ex){
			AdUtils.log(ex.getMessage());
		}
	}
	
	public void addPromotion(CrossPromotion setting) {
		promotions.add(setting);
	}
	
	public List<CrossPromotion> getCrossPromotions() {
		Collections.sort(promotions);
		return promotions;
	}
	
	public boolean hasPromotions() {
		return promotions.size() > 0;
	}
	
	public class CrossPromotion implements Comparable<CrossPromotion> {
		protected CrossPromotion(JSONObject json) {
			parseJson(json);
		}
		
		/**
		 * Keys are read in this order and a missing one throws, which ends the parse at that key.
		 * Fields read before it keep their JSON values and the rest keep their defaults. For
		 * example, a missing "guid" leaves identifier, imageData, active, position and later
		 * fields at their defaults, and the type stays NORMAL.
		 */
		private void parseJson(JSONObject json) {
			try {
				title = json.getString("title");
				dialogTitle = json.getString("dialog_title");
				description = json.getString("description");
				clickUrl = json.getString("click_url");
				image = json.getString("promotion_image");
				guid = json.getString("guid");
				identifier = json.getString("identifier");
				imageData = json.getString("image_data");
				active = json.getBoolean("active");
				position = json.getInt("position");
				startCount = json.getInt("start_count");
				targetPackageName = json.getString("targetPackageName");
				
				// The reward key is optional, so its absence does not abort parsing; rewardAmount
				// then stays 0.
				if(json.has("reward")) {
					rewardAmount = json.getInt("reward");
				}
				
				final String typeStr = json.getString("type");
				
				// The type name is upper-cased before the enum lookup, so "reward" maps to REWARD.
				if(!typeStr.equals(null))
					promotionType = PromotionType.valueOf(typeStr.toUpperCase());
				
			} catch(JSONException ex){
				Log.d("fsad-sdk", ex.getMessage());
			}
		}
		
		public String getTitle() {
			return title;
		}
		
		public String getDescription() {
			return description;
		}
		
		public String getClickUrl() {
			return clickUrl;
		}
		
		public String getImage() {
			return image;
		}
		
		public String getGuid() {
			return guid;
		}
		
		public String getIdentifier() {
			return identifier;
		}
		
		/**
		 * parseJson never assigns cpuArchitecture, ramAmount, the resolution fields or
		 * versionNumber, so these getters return their declared defaults.
		 */
		public String getCpuArchitecture() {
			return cpuArchitecture;
		}
		
		public int getRamAmount() {
			return ramAmount;
		}
		
		public int getResolutionHeight() {
			return resolutionHeight;
		}
		
		public int getResolutionWidth() {
			return resolutionWidth;
		}
		
		public int getVersionNumber() {
			return versionNumber;
		}
		
		public boolean getUnitySupport() {
			return unitySupport;
		}
		
		public String getDialogTitle() {
			return dialogTitle;
		}
		
		public String getImageData() {
			return imageData;
		}
		
		public boolean matchesCapabilities() {
			// Returns true unless unitySupport is set and the device reports no Unity support.
			// parseJson never sets unitySupport, so it stays false here and the result is true.
			if(!unitySupport || (unitySupport && DeviceCapabilities.isUnitySupported())) {
				return true;
			}
			return false;
		}
		
		public PromotionType getPromotionType() {
			return promotionType;
		}
		
		public int getRewardAmount() {
			return rewardAmount;
		}
		
		public boolean isActive() {
			return active;
		}
		
		public int getStartCount() {
			return startCount;
		}
		
		@Override
		public int compareTo(CrossPromotion another) {
			// Orders by ascending position. Equal positions compare as 0, so the stable
			// Collections.sort keeps their array order; for example, positions 2, 0, 1 sort to 0,
			// 1, 2.
			return position < another.position ? -1 : (position == another.position ? 0 : 1);
		}
		
		public String getTargetPackageName() {
			return this.targetPackageName;
		}

		private String title = "";
		private String description = "";
		private String clickUrl = "";
		private String image = "";
		private String guid = "";
		private String identifier = "";
		private String dialogTitle = "";
		private String cpuArchitecture = "";
		private String imageData = "";
		/**
		 * These defaults are what a promotion reports for any key that was missing or skipped by
		 * an early stop in parsing.
		 */
		private PromotionType promotionType = PromotionType.NORMAL;
		private boolean active = false;
		private String targetPackageName = null;
		private int versionNumber = 0;
		private int resolutionWidth = 0;
		private int resolutionHeight = 0;
		private int ramAmount = 0;
		private int rewardAmount = 0;
		private int position = 0;
		private int startCount = 0;
		private boolean unitySupport = false;
	}
	
	public enum PromotionType {
		NORMAL,
		REWARD
	}
}
