// Stand-in for the Facebook SDK 3: only the members this game calls; no network.
package com.facebook;

public enum SessionState {
	OPENING, OPENED, CLOSED
}
