// Stand-in for the MobFox SDK: only the members this game calls; no network.
package com.adsdk.sdk;

public class Ad {
}
