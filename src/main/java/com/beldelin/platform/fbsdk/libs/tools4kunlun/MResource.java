package com.beldelin.platform.fbsdk.libs.tools4kunlun;

import android.content.Context;

/**
 * Looks resources up by type and name, so that library code needs no R of the app.
 */
public class MResource {

	public static int getIdByName(Context context, String className, String name) {
		return context.getResources().getIdentifier(name, className, context.getPackageName());
	}
}
