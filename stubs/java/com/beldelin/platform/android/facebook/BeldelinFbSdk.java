package com.beldelin.platform.android.facebook;

import android.app.Activity;
import android.content.Context;

import com.beldelin.platform.android.Beldelin;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;

/**
 * STAND-IN for the publisher SDK's Facebook sign-in (Facebook sign-in is not rebuilt). Its login
 * makes a local access token current and answers success, unless a test has the player cancel it.
 */
public class BeldelinFbSdk {

	private static BeldelinFbSdk instance;

	private static boolean cancelled = false;

	private final CallbackManager callbackManager = new CallbackManager();

	/** For tests only: whether the player cancels the next sign-ins. */
	public static void setCancelled(boolean isCancelled) {
		cancelled = isCancelled;
	}

	public static synchronized BeldelinFbSdk instance(Context context) {
		if (instance == null) {
			instance = new BeldelinFbSdk();
		}
		return instance;
	}

	public void doLogin(Activity activity, Beldelin.DialogListener listener) {
		if (cancelled) {
			listener.onComplete(Beldelin.ERROR_CANCELED, "canceled");
			return;
		}
		AccessToken.setCurrentAccessToken(new AccessToken());
		listener.onComplete(0, "");
	}

	public CallbackManager getCallbackManager() {
		return callbackManager;
	}

	/** No access token changes reach this stand-in from outside, so there is nothing to track. */
	public void startTracking() {
	}

	public void stopTracking() {
	}
}
