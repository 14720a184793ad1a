package com.evtator.ggplay.sgzrtw;

import com.cybenix.platform.PlatformManager;

import org.junit.Test;

/**
 * The README's start command: launches sgzrtw under Robolectric and plays the game's part as the
 * native game would, printing what the game hears. Not a test (surefire runs it only by name).
 */
public class StartApp extends GameTest {

	@Test
	public void play() {
		System.out.println("started " + activity.getClass().getName() + ", platform type " + PlatformManager.getPlatformType());
		PlatformManager.login(PlatformNative.ePlatformType_GUESS);
		awaitHeard("loginSuccess()");
		System.out.println("user id " + PlatformManager.getPlatformUserId() + ", name " + PlatformManager.getPlatformUserName()
				+ ", islogin " + PlatformManager.islogin());
		PlatformManager.logout();
		awaitHeard("logoutSuccess()");
		System.out.println("after logout islogin " + PlatformManager.islogin());
	}
}
