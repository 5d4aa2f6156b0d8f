/*
 * Builds request URLs for the ad server. Each endpoint has a fixed path-and-query template; its
 * uppercase placeholder words are swapped for the given values with String.replace, and the base
 * address goes in front. The methods are pure string functions that share only the templates. The
 * campaign and startup variants also splice in the device capability query from
 * DeviceCapabilities. Placeholders are replaced one after another and every occurrence is
 * replaced, so a value that contains a placeholder word handled later in the chain is rewritten
 * too. A null value makes replace throw NullPointerException.
 */
package com.talrira.fsadsdk.advertising.utils;

import com.talrira.fsadsdk.advertising.DeviceCapabilities;

public class ApiHelper {

    /**
     * The templates start with "api/" and carry no leading slash, so the base address must end
     * with "/" to form a valid path; ADDITIONS sits last, so an empty additions string leaves a
     * trailing "&".
     */
    private static String advertImageUrl = "api/get_advert_image?guid=GUID&advert_image=ADVERT_IMAGE&locale=LOCALE&platform=PLATFORM&ADDITIONS";
    private static String promotionImageUrl = "api/get_promotion_image?guid=GUID&promotion_image=PROMOTION_IMAGE&locale=LOCALE&platform=PLATFORM&ADDITIONS";
    private static String adIncrementUrl = "api/increment_ad_requests?guid=GUID&locale=LOCALE&platform=PLATFORM&ADDITIONS";
    private static String promoIncrementUrl = "api/increment_promotion_clicks?guid=GUID&locale=LOCALE&platform=PLATFORM&ADDITIONS";
    private static String getCampaignUrl = "api/campaigns?package_name=PACKAGE_NAME&locale=LOCALE&request=REQUEST&platform=PLATFORM&version=VERSION&startCount=START_COUNT&currentversionstartcount=CVSC&DEV_CAPABILITIES&ADDITIONS";
    private static String startupRequestUrl = "api/startup_request?package_name=PACKAGE_NAME&locale=LOCALE&version=VERSION&platform=PLATFORM&startCount=START_COUNT&currentversionstartcount=CVSC&DEV_CAPABILITIES&ADDITIONS";
    private static String promotionImageUrlBase64 = "api/get_promotion_image?guid=GUID&promotion_image=PROMOTION_IMAGE&has_image=1";

    public static String getAdvertImageUrl(String baseAddress, String guid, String advertImage, String locale, String platform, String additions) {
        return new StringBuilder().append(baseAddress).append(advertImageUrl.replace("GUID", guid).replace("ADVERT_IMAGE", advertImage).replace("LOCALE", locale).replace("PLATFORM", platform).replace("ADDITIONS", additions)).toString();
    }

    /**
     * Unlike the other builders, this one sends no locale, platform or extra parameters and always
     * asks for has_image=1.
     */
    public static String getBase64PromotionImageUrl(String baseAddress, String guid, String promotionImage) {
        return new StringBuilder().append(baseAddress).append(promotionImageUrlBase64.replace("GUID", guid).replace("PROMOTION_IMAGE", promotionImage)).toString();
    }

    public static String getPromotionsImageUrl(String baseAddress, String guid, String promotionImage, String locale, String platform, String additions) {
        return new StringBuilder().append(baseAddress).append(promotionImageUrl.replace("LOCALE", locale).replace("PLATFORM", platform).replace("ADDITIONS", additions).replace("GUID", guid).replace("PROMOTION_IMAGE", promotionImage)).toString();
    }

    public static String getAdIncrementUrl(String baseAddress, String guid, String locale, String platform, String additions) {
        return new StringBuilder().append(baseAddress).append(adIncrementUrl.replace("LOCALE", locale).replace("PLATFORM", platform).replace("ADDITIONS", additions).replace("GUID", guid)).toString();
    }

    public static String getPromoIncrementUrl(String baseAddress, String guid, String locale, String platform, String additions) {
        return new StringBuilder().append(baseAddress).append(promoIncrementUrl.replace("LOCALE", locale).replace("PLATFORM", platform).replace("ADDITIONS", additions).replace("GUID", guid)).toString();
    }

    /**
     * Counters are written as decimal text; lowercase query keys such as currentversionstartcount
     * stay untouched because String.replace is case-sensitive, so only the uppercase CVSC and
     * VERSION tokens are substituted.
     */
    public static String getCampaignUrl(String baseAddress, String packageName, String locale, String platform, int requestCounter, String version, int startCount, int currentVersionStartCount, String additionalParameters) {
        return new StringBuilder().append(baseAddress).append(getCampaignUrl.replace("PACKAGE_NAME", packageName).replace("LOCALE", locale).replace("PLATFORM", platform).replace("REQUEST", Integer.toString(requestCounter)).replace("VERSION", version).replace("ADDITIONS", additionalParameters).replace("START_COUNT", Integer.toString(startCount)).replace("CVSC", Integer.toString(currentVersionStartCount)).replace("DEV_CAPABILITIES", DeviceCapabilities.getDeviceCapabilitiesAsRequestParams())).toString();
    }

    public static String getStartUpRequestUrl(String baseAddress, String packageName, String locale, String version, String platform, int startCount, int currentVersionStartCount, String additionalParameters) {
        return new StringBuilder().append(baseAddress).append(startupRequestUrl.replace("PACKAGE_NAME", packageName).replace("LOCALE", locale).replace("VERSION", version).replace("PLATFORM", platform).replace("START_COUNT", Integer.toString(startCount)).replace("CVSC", Integer.toString(currentVersionStartCount)).replace("ADDITIONS", additionalParameters).replace("DEV_CAPABILITIES", DeviceCapabilities.getDeviceCapabilitiesAsRequestParams())).toString();
    }
}
