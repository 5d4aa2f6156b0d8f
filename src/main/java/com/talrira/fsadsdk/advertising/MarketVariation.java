/*
 * Maps integer market codes to platform names and supplies a default priority string of ad
 * providers.
 */
package com.talrira.fsadsdk.advertising;

public class MarketVariation 
{
    public static final int MV_GOOGLE_PLAY = 0;
    public static final int MV_AMAZON_APPSTORE = 1;
    public static final int MV_SAMSUNG_APPSTORE = 2;
    public static final int MV_MYGAMEZ = 5;
    public static final int MV_NOKIA_STORE = 6;
    public static final int MV_AMAZON_STREAMING_BOX = 8;

    public MarketVariation()
    {
    }

    public static String derivePlatformName(int marketVariation)
    {
        // Codes that match no case in the switch, such as 3, 4 or 7, fall through and keep this
        // android default.
        String platform = "android";

        switch(marketVariation)
        {
            case MV_GOOGLE_PLAY:
                platform = "android";
                break;
            case MV_AMAZON_APPSTORE:
                platform = "amazon";
                break;
            case MV_AMAZON_STREAMING_BOX:
                platform = "amazonsb";
                break;
            case MV_SAMSUNG_APPSTORE:
                platform = "samsung";
                break;
            case MV_MYGAMEZ:
                platform = "mygamez";
                break;
            case MV_NOKIA_STORE:
                platform = "nokia";
                break;
        }

        return platform;
    }

    public static String getDefaultAdPriority(String platformName, int marketVariation)
    {
        // A comma-separated list of provider names in the same form the comparators parse. The
        // result depends only on marketVariation and never reads platformName.
        String defaultList = "in_mobi,admob,mopub,millennial,mobfox";

        if(marketVariation == MV_SAMSUNG_APPSTORE) {
            // For the Samsung store the samsung provider goes first, which gives
            // "samsung,in_mobi,admob,mopub,millennial,mobfox".
            defaultList = "samsung," + defaultList;
        }

        return defaultList;
    }

}
