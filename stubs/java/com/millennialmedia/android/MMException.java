// Stand-in for the Millennial Media SDK: only the members this game calls; no network.
package com.millennialmedia.android;

public class MMException extends Exception {
	private final int code;

	MMException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
