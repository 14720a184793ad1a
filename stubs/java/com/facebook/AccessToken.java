package com.facebook;

/**
 * STAND-IN for the Facebook SDK's access token (Facebook sign-in is not rebuilt).
 */
public class AccessToken {

	private static AccessToken current;

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}
}
