package com.talrira.fsadsdk.advertising.interfaces;

import android.graphics.drawable.Drawable;

/**
 * Interface fields are implicitly static and final, so these six are shared constants fixed at
 * null rather than per-object state. Implementers supply data through the five getters.
 */
public interface IAppInfo {
	public String mTitle = null;
	public String mAppname = null;
	public String mDesc = null;
	public String mPackageId = null;
	public String mIconURL = null;
	public Drawable mIcon = null;
	
	public String getTitle();
	public String getAppName();
	public String getDescription();
	public String getPackageId();
	public Drawable getIcon();
}
