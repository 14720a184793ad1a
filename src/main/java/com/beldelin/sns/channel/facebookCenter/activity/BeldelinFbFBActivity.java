/*
 * Runs the Facebook login inside a transparent, untitled activity. Login goes through
 * BeldelinFbSdk, and success is judged only by whether a current access token exists afterwards.
 * On success the activity passes itself to the static onCallback listener, which must finish it.
 * Activity results are forwarded to the SDK's callback manager, and tracking is started in onStart
 * and stopped in onDestroy.
 */
package com.beldelin.sns.channel.facebookCenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.facebook.AccessToken;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.facebook.BeldelinFbSdk;

public class BeldelinFbFBActivity extends Activity {

	/**
	 * Static slot that the launcher fills before starting this activity. Being static, the last
	 * assignment applies to every instance.
	 */
	public static onCallbackListener onCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content is attached to the window.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		BeldelinFbSdk.instance(this).doLogin(this, new Beldelin.DialogListener() {

			@Override
			public void onComplete(int error_code, String errorMessage) {
				AccessToken accessToken = AccessToken.getCurrentAccessToken();
				// error_code is ignored; a non-null current token alone counts as a successful
				// login.
				if (accessToken != null) {
					if (onCallback != null) {
						onCallback.callback(BeldelinFbFBActivity.this);
					}
				} else {
					// Cancelled or failed: nothing is handed on, so this screen closes itself.
					finish();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook CallbackManager only learns the login result through this forwarding, so
		// removing it leaves the DialogListener above uncalled.
		BeldelinFbSdk.instance(this).getCallbackManager().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BeldelinFbSdk.instance(this).stopTracking();

	}

	@Override
	protected void onStart() {
		super.onStart();
		BeldelinFbSdk.instance(this).startTracking();
	}

	public interface onCallbackListener {

		void callback(Activity activity);
	}
}
