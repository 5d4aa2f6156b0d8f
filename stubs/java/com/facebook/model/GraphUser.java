// Stand-in for the Facebook SDK 3: only the members this game calls; no network.
package com.facebook.model;

public interface GraphUser {
	String getId();
	String getName();
	String getFirstName();
}
