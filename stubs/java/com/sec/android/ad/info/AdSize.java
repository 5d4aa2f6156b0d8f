// Stand-in for the Samsung AdHub SDK: only the members this game calls; no network.
package com.sec.android.ad.info;

public enum AdSize {
	BANNER_320x50
}
