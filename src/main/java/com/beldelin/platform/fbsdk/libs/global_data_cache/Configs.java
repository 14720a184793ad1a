package com.beldelin.platform.fbsdk.libs.global_data_cache;

/**
 * The fbsdk's texts, read from the application's resources.
 */
public class Configs {

	public static String getString(int resId) {
		return GlobalDataCacheForMemory.getInstance.getApplication().getString(resId);
	}
}
