package com.cybenix.util;

import android.content.Context;

/**
 * Holds the running game activity for the static bridges, which reach Android through it.
 */
public class Views {
	private static Context context;

	public static void setContext(Context contexts) {
		context = contexts;
	}

	public static Context getContext() {
		return context;
	}
}
