package com.evtator.ggplay.sgzrtw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beldelin.platform.android.Beldelin;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game as a player would, with nobody logged in, and waits for what the game hears.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

	protected sgzrtw activity;

	@Before
	public void launch() {
		Beldelin.logout(null);
		Beldelin.setPaid(false);
		PlatformNative.isLogin = false;
		Cocos2dxActivity.heard.clear();
		activity = Robolectric.buildActivity(sgzrtw.class).setup().get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the game has heard call, for up to twenty seconds. */
	protected static void awaitHeard(String call) {
		long end = System.currentTimeMillis() + 20000;
		while (!Cocos2dxActivity.heard.contains(call) && System.currentTimeMillis() < end) {
			idle();
			Thread.yield();
		}
		assertTrue("game did not hear " + call + ", heard " + Cocos2dxActivity.heard, Cocos2dxActivity.heard.contains(call));
	}
}
