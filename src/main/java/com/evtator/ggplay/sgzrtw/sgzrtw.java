/*
 * After base setup, the activity stores itself in Views as the context, then registers a new
 * PlatformNative with PlatformManager.
 */
package com.evtator.ggplay.sgzrtw;

import android.os.Bundle;

import com.cybenix.activity.ActivityBase;
import com.cybenix.platform.PlatformManager;
import com.cybenix.util.Views;

public class sgzrtw extends ActivityBase {

	@Override
	protected  void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Views.setContext(this);
		//设置创建流平台
		PlatformManager.initPaltform(new PlatformNative()) ;
	}
}
