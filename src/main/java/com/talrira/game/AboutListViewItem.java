/*
 * Holds one row of the about list: an icon resource id, a title and a description.
 */
package com.talrira.game;

public class AboutListViewItem {
	public int mIconID = 0;
	public String mTitle = "";
	public String mDescription = "";
	
	public AboutListViewItem(int iconID, String title, String desc) {
		mIconID = iconID;
		mTitle = title;
		mDescription = desc;
	}
}
