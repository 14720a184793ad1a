/*
 * Checks login and logout through PlatformManager on the activity GameTest launches. A guest login
 * must report loginSuccess, give a nonempty user id, and set the channel and login state, and
 * logout must clear them. A login of type ePlatformType_FACEBOOK must report loginFail and leave
 * the user logged out.
 */
package com.evtator.ggplay.sgzrtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.cybenix.platform.PlatformManager;
import com.cybenix.util.Views;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;

public class StartTest extends GameTest {

	@Test
	public void guestLoginReachesTheGameAndLogoutClearsIt() {
		assertSame(activity, Views.getContext());
		// The platform type expected before anyone logs in.
		assertEquals(13, PlatformManager.getPlatformType());

		PlatformManager.login(PlatformNative.ePlatformType_GUESS);
		awaitHeard("loginSuccess()");
		assertFalse(PlatformManager.getPlatformUserId().isEmpty());
		assertEquals(PlatformNative.ePlatformType_GUESS, PlatformManager.getPlatformChannelNo());
		// islogin reports the login state as 1 or 0.
		assertEquals(1, PlatformManager.islogin());

		PlatformManager.logout();
		awaitHeard("logoutSuccess()");
		assertEquals(0, PlatformManager.islogin());
		assertEquals(0, PlatformManager.getPlatformChannelNo());
	}

	@Test
	public void refusedLoginTellsTheGame() {
		PlatformManager.login(PlatformNative.ePlatformType_FACEBOOK);
		awaitHeard("loginFail()");
		assertFalse(Cocos2dxActivity.heard.contains("loginSuccess()"));
		assertEquals(0, PlatformManager.islogin());
	}
}
