// Stand-in for the InMobi SDK: only the members this game calls; no network.
package com.inmobi.monetization;

public enum IMErrorCode {
	NO_FILL
}
