/*
 * Parses a server response string into a result container in three steps: the application object,
 * the settings array and the promotions array. An optional integer "jsonver", defaulting to 1,
 * selects the settings format. Each step parses the whole string again, and the first failure
 * skips the remaining steps. The parts not reached stay null, so an unparsable string leaves all
 * three null.
 */
package com.talrira.fsadsdk.advertising.json;

import com.talrira.fsadsdk.advertising.utils.AdUtils;

import org.json.JSONObject;

public class JsonResponseHandler {
	private JsonResultContainer resultContainer = new JsonResultContainer();
	
	public JsonResponseHandler(String result) {
		parseJson(result);
	}
	
	private void parseJson(String result) {
		AdUtils.log("result is: " + result);
		try {
			JSONObject jobj = new JSONObject(result);
			int jsonVer = 1;
			
			try {
				// The cast needs an integer value. A missing key, or a string such as "2", throws
				// here and is ignored, keeping version 1.
				jsonVer = (Integer)jobj.get("jsonver");
			} catch(Exception e) {
				
			}
			
			AdUtils.log("Parsing jsonver " + jsonVer);
			

			resultContainer.setApplicationInfo(new ApplicationInfo(new JSONObject(result)
			.getJSONObject("application")));

			resultContainer.setSettingCollection(new SettingCollection(new JSONObject(result)
			.getJSONArray("settings"), jsonVer));

			resultContainer.setPromotionCollection(new CrossPromotionCollection(new JSONObject(result)
			.getJSONArray("promotions")));

		} catch (Exception e) {
			AdUtils.log("Error parding JSON " + e.getMessage());
		}
	}
	
	public IResultContainer getResultContainer() {
		return resultContainer;
	}
	
	/**
	 * Filled only through the handler's protected setters; each getter returns null for any part
	 * the parse did not reach.
	 */
	public class JsonResultContainer implements IResultContainer {
		protected void setApplicationInfo(ApplicationInfo applicationInfo) {
			this.applicationInfo = applicationInfo;
		}
		
		protected void setSettingCollection(SettingCollection settingsCollection) {
			this.settingCollection = settingsCollection;
		}
		
		protected void setPromotionCollection(CrossPromotionCollection promotionCollection) {
			this.crossPromotionCollection = promotionCollection;
		}
		
		@Override
		public ApplicationInfo getApplicationInfo() {
			return applicationInfo;
		}

		@Override
		public SettingCollection getSettings() {
			return settingCollection;
		}
		
		@Override
		public CrossPromotionCollection getPromotions() {
			return crossPromotionCollection;
		}

		private SettingCollection settingCollection = null;
		private CrossPromotionCollection crossPromotionCollection = null;
		private ApplicationInfo applicationInfo = null;
	}
}
