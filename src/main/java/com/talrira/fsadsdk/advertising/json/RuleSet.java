/*
 * Collects ad-provider rules from a JSON array, descending through the "rulesets" and then the
 * "rules" sub-arrays via JSONUtils. It builds one Rule per element. Each Rule keeps a name, an
 * integer version and the ordered provider identifiers, and getPriorityList renders those as a
 * comma-separated string.
 */
package com.talrira.fsadsdk.advertising.json;

import android.util.Log;

import com.talrira.fsadsdk.advertising.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleSet {
	ArrayList<Rule> rules = new ArrayList<Rule>();
	
	public RuleSet(JSONArray jsonRuleSetArray) {
		parseJson(jsonRuleSetArray);
		processRules();
	}
	
	private void parseJson(JSONArray jsonArray) {
		try {
			
			JSONArray rulesArray = JSONUtils.getSubArray(JSONUtils.getSubArray(jsonArray, "rulesets"), "rules");
			
			Rule r;
			
			// Elements are parsed in order; a non-object element ends the loop, keeping the rules
			// already added.
			for(int i = 0; i < rulesArray.length(); i++) {				
				r = new Rule(rulesArray.getJSONObject(i));
				
				Log.d("fsad-sdk", "Adding rule");
				
				rules.add(r);
			}
			
		} catch(JSONException ex){
			Log.d("fsad-sdk", ex.getMessage());
		}
	}
	
	public void addRule(Rule rule) {
		rules.add(rule);
	}
	
	public List<Rule> getRules() {
		return rules;
	}
	

	
	private void processRules() {
		
	}
	
	
	/**
	 * A named, versioned list of ad providers.
	 *
	 */
	public class Rule  {
		private List<String> providers = new ArrayList<String>();
		private String name;
		private int version;
		
		public Rule(JSONObject json) {
			parseJson(json);
		}
		
		/**
		 * A missing key stops parsing at that point, so providers read before it stay in the list.
		 * The version arrives as a string and is converted, so "3" gives 3.
		 */
		private void parseJson(JSONObject json) {
			try {
				name = json.getString("name");
				version = Integer.parseInt(json.getString("version"));
				
				JSONArray providerArray = json.getJSONArray("ad_providers");
				
				for(int i = 0; i < providerArray.length(); i++) {
					// Identifiers keep their array order, which getPriorityList treats as the
					// priority order.
					providers.add(providerArray.getJSONObject(i).getString("identifier"));
				}
			} catch(JSONException ex){
				Log.d("fsad-sdk", ex.getMessage());
			}
		}
		
		public String getPriorityList() {
			// Each identifier gets a trailing comma: [a, b] gives "a,b,", and no providers gives
			// an empty string.
			String priorityList = "";
			
			for(String provider : providers) {
				priorityList+=provider+",";
			}
		
			return priorityList;
		}
		
		public String getName() {
			return name;
		}
		
		public int getVersion() {
			return version;
		}
	}
	
	
}
