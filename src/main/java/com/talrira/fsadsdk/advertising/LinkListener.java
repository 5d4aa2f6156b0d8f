package com.talrira.fsadsdk.advertising;

/**
 * Lets the host app veto an ad's link or take over its click.
 */
public interface LinkListener {
	public boolean canShowAdWithLink(String link);

	/**
	 * @return true when the click was handled, so the link is not opened.
	 */
	public boolean clickAdWithLink(String link);
}
