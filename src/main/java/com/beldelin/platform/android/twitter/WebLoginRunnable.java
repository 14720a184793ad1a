/*
 * Runs on BeldelinToastUtil.handler to open the Beldelin web login dialog at the given URL, with
 * the wrapped login listener receiving the result.
 */
package com.beldelin.platform.android.twitter;

import android.app.Activity;

import com.beldelin.platform.android.BeldeLinLoginDialog;
import com.beldelin.platform.android.Beldelin;

final class WebLoginRunnable implements Runnable {

    final TwitterSdk sdk;
    final Activity activity;
    final String url;
    final Beldelin.LoginListener listener;
    WebLoginRunnable(TwitterSdk sdk, Activity activity, String url, Beldelin.LoginListener listener) {
        this.sdk = sdk;
        this.activity = activity;
        this.url = url;
        this.listener = listener;
    }

    public final void run() {
        BeldeLinLoginDialog dialog = new BeldeLinLoginDialog(activity, url);
        // The dialog reports the login outcome to the listener, so the caller gets no result until
        // the dialog finishes.
        dialog.showLogin(listener);
    }
}
