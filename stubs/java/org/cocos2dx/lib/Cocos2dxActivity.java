package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the Cocos2d-x engine's activity (the engine is not rebuilt). It loads the game's
 * native library as the engine does, runs GL-thread work on the UI thread, and records every call
 * that the game's native library (the stand-in in stubs/native/game.c) hands on to it, so that a
 * run prints and a test reads what the game heard.
 */
public class Cocos2dxActivity extends Activity {

	/** What the game heard, oldest first, each as name(arg, ...). */
	public static final List<String> heard = new CopyOnWriteArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.loadLibrary("game");
	}

	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}

	/** Called from the game's native library for each call it receives. */
	static void gameHeard(String name, Object[] args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			call.append(i == 0 ? "" : ", ").append(arg instanceof byte[] ? Arrays.toString((byte[]) arg) : arg);
		}
		String line = call.append(')').toString();
		heard.add(line);
		System.out.println("game heard: " + line);
	}
}
