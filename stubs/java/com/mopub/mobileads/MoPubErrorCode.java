// Stand-in for the MoPub SDK: only the members this game calls; no network.
package com.mopub.mobileads;

public enum MoPubErrorCode {
	NO_FILL
}
