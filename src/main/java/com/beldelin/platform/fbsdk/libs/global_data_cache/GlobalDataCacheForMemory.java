package com.beldelin.platform.fbsdk.libs.global_data_cache;

import android.app.Application;

/**
 * The fbsdk's data kept in memory: the application that its views take resources from.
 */
public class GlobalDataCacheForMemory {

	public static final GlobalDataCacheForMemory getInstance = new GlobalDataCacheForMemory();

	private Application application;

	private GlobalDataCacheForMemory() {
	}

	public Application getApplication() {
		return application;
	}

	public void setApplication(Application application) {
		this.application = application;
	}
}
