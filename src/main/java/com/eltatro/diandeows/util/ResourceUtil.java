/*
 * Finds a resource id by type and name in the app's own package; 0 means none was found.
 */
package com.eltatro.diandeows.util;

import android.content.Context;

/**
 * 按名字在应用包中查找资源 id
 */
public final class ResourceUtil {

	public static int getResourceId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
