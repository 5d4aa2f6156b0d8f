/*
 * Collects query parameters and joins them into key=value text separated by "&", optionally
 * starting with "?".
 */
package com.talrira.fsadsdk.advertising.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UrlBuilder {
	
	private Map<String, Object> keyValMap = new HashMap<String, Object>();
	private List<String> parameterStrings = new ArrayList<String>();
	
	StringBuilder url = new StringBuilder();
	
	public UrlBuilder add(String key, Object value) {
		keyValMap.put(key, value);
		
		return this;
	}
	
	public UrlBuilder add(String parameterKeyValString) {
		parameterStrings.add(parameterKeyValString);
		
		return this;
	}
	
	public UrlBuilder clear() {
		url = new StringBuilder();
		
		return this;
	}
	
    /**
     * Map pairs come out in HashMap order and are removed once appended, while the list strings
     * and the url text persist, so repeated calls append to the earlier result unless clear() runs
     * first.
     */
    public String buildUrl(Boolean prependQuestionMark) {
		Iterator<Map.Entry<String, Object>> it = keyValMap.entrySet().iterator();
    	int counter = 0;
    	
    	if (prependQuestionMark) {
    		 url.append("?");
    	}
 	    while (it.hasNext()) {
	        Map.Entry<String, Object> pairs = it.next();
	        // counter keeps the "&" off only the first parameter written in this call.
	        url.append(((counter != 0) ? "&" : "") + pairs.getKey() + "=" + pairs.getValue());
	        // consumed key/value pairs are removed from the map
	        it.remove();
	        counter++;
	    }  
	    for (String keyValString : parameterStrings) {
	    	url.append(((counter != 0) ? "&" : "") + keyValString + "=" + keyValString);
	    	counter++;
	    }
	    
	    return url.toString();
	}
}
