package com.talrira.fsadsdk.advertising.utils;

import android.content.Context;

/**
 * Finds the host app's resources by name, so the SDK needs no R of its own.
 */
public class ResourceUtils {
	public static int getResourceIdByName(Context context, String packageName, String type, String name) {
		// getIdentifier returns 0 when no such resource exists, so callers must check for 0.
		return context.getResources().getIdentifier(name, type, packageName);
	}

	public static int getIdAssignedByR(Context context, String idName) {
		// Looks only in the app's own package, e.g. "ad_target" gives R.id.ad_target.
		return getResourceIdByName(context, context.getPackageName(), "id", idName);
	}
}
