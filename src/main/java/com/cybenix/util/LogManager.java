/*
 * Static logging helpers: showLog writes each message to the Android log at verbose level under
 * one fixed tag.
 */
package com.cybenix.util;

import android.content.Context;
import android.util.Log;

public class LogManager {
	private static Context context = null;

	public static void setContext(Context contexts) {
		context = contexts;
	}

	public static void showLog(String log) {
		Log.v("Lszr-message", log);
	}

	public static void showToast(String text) {
	}
}
