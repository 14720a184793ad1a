/*
 * Robolectric tests of the Facebook login screen's outcome. A completed setup hands the activity
 * itself to the static onCallback and leaves a current access token, while a cancelled login
 * finishes the screen without calling back.
 */
package com.beldelin.sns.channel.facebookCenter.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.beldelin.platform.android.facebook.BeldelinFbSdk;
import com.facebook.AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeldelinFbFBActivityTest {

	/**
	 * A one-slot array lets the anonymous listener record the activity it receives.
	 */
	private final Activity[] called = new Activity[1];

	@Before
	public void listen() {
		BeldelinFbFBActivity.onCallback = new BeldelinFbFBActivity.onCallbackListener() {
			@Override
			public void callback(Activity activity) {
				called[0] = activity;
			}
		};
	}

	@Test
	public void loginHandsTheActivityToTheCallback() {
		BeldelinFbFBActivity activity = Robolectric.buildActivity(BeldelinFbFBActivity.class).setup().get();
		assertSame(activity, called[0]);
		assertNotNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void cancelledLoginClosesTheScreenWithoutCallback() {
		// The token is cleared and the cancel flag set first, so the screen starts as a cancelled
		// login.
		AccessToken.setCurrentAccessToken(null);
		BeldelinFbSdk.setCancelled(true);
		try {
			assertTrue(Robolectric.buildActivity(BeldelinFbFBActivity.class).setup().get().isFinishing());
			assertNull(called[0]);
		} finally {
			// The flag is reset in finally because it is static and would otherwise carry over
			// into later tests.
			BeldelinFbSdk.setCancelled(false);
		}
	}
}
