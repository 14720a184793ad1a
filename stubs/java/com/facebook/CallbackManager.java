package com.facebook;

import android.content.Intent;

/**
 * STAND-IN for the Facebook SDK's callback manager: no Facebook screen answers here, so no
 * activity result is ever its own.
 */
public class CallbackManager {

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
