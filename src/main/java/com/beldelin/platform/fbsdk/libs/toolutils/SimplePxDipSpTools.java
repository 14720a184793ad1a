package com.beldelin.platform.fbsdk.libs.toolutils;

import com.beldelin.platform.fbsdk.libs.global_data_cache.GlobalDataCacheForMemory;

public class SimplePxDipSpTools {

	/**
	 * dp to pixels at the application's screen density, rounded.
	 */
	public static int dipToPx(float dipValue) {
		float density = GlobalDataCacheForMemory.getInstance.getApplication().getResources().getDisplayMetrics().density;
		return (int) (dipValue * density + 0.5f);
	}
}
