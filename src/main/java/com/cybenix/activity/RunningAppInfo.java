package com.cybenix.activity;

/**
 * A running package, as PlatformUtils.queryAllRunningAppInfo lists it.
 */
public class RunningAppInfo {
	private String pkgName;

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
}
