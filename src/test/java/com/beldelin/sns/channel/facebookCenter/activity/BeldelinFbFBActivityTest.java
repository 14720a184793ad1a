package com.beldelin.sns.channel.facebookCenter.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.facebook.AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeldelinFbFBActivityTest {

	@Test
	public void loginHandsTheActivityToTheCallback() {
		final Activity[] called = new Activity[1];
		BeldelinFbFBActivity.onCallback = new BeldelinFbFBActivity.onCallbackListener() {
			@Override
			public void callback(Activity activity) {
				called[0] = activity;
			}
		};
		BeldelinFbFBActivity activity = Robolectric.buildActivity(BeldelinFbFBActivity.class).setup().get();
		assertSame(activity, called[0]);
		assertNotNull(AccessToken.getCurrentAccessToken());
	}
}
