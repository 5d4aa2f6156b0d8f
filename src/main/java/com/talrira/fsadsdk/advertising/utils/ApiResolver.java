/*
 * Holds the server base address, the two storage URLs and a platform name derived from the market
 * variation. It joins the base address with one of the feature path constants and a UrlBuilder
 * query. Setters return this, so configuration can be chained after construction.
 */
package com.talrira.fsadsdk.advertising.utils;

import com.talrira.fsadsdk.advertising.MarketVariation;

public class ApiResolver {
	
	public static final String ADVERT_IMAGE_URL = "api/get_advert_image?";
	public static final String PROMOTION_IMAGE_URL = "api/get_promotion_image?";
	public static final String AD_INCREMENT_URL = "api/increment_ad_requests?";
	public static final String PROMO_INCREMENT_URL = "api/increment_promotion_clicks?";
	public static final String STARTUP_REQUEST_URL= "api/startup_request?";
	public static final String GET_CAMPAIGN_URL = "api/campaigns?";
	
	private String platform;
	private String promotionStorageUrl;
	private String advertisementStorageUrl;
		
	private String baseAddress = "http://203.0.113.10:3000/app_dev.php/";	
	
	public ApiResolver(int marketVariation) {
		promotionStorageUrl = "http://203.0.113.10/promotions/";
		advertisementStorageUrl = "http://203.0.113.10/advertisements/";
		
		platform = MarketVariation.derivePlatformName(marketVariation);
	}
	
	public ApiResolver setBaseAddress(String baseAddress) {
		this.baseAddress = baseAddress;
		
		return this;
	}
	
	public ApiResolver setPromotionStorageUrl(String URL) {
		promotionStorageUrl = URL;
		
		return this;
	}
	
	public ApiResolver setAdvertisementStorageUrl(String URL) {
		advertisementStorageUrl = URL;
		
		return this;
	}
	
	public String getBaseAddress() {
		return baseAddress;
	}
	
	/**
	 * Recomputes platform the same way the constructor does, for URLs resolved afterwards.
	 */
	public void setMarketVariation(int marketVariation) {
		platform = MarketVariation.derivePlatformName(marketVariation);	
	}
	
	public String getPlatform() {
		return platform;
	}
	
	public String getAdvertisementStorageUrl() {
		return advertisementStorageUrl;
	}
	
	public String getPromotionStorageUrl() {
		return promotionStorageUrl;
	}
	
	/**
	 * The feature constants already end in "?", so the builder is asked not to prepend one;
	 * buildUrl consumes the builder's key-value pairs and keeps its text, so resolving the same
	 * builder twice gives different results.
	 */
	public String resolveUrl(String featureUrl, UrlBuilder builder) {
		return baseAddress + featureUrl + builder.buildUrl(false);
	}
	
}
