/*
 * Shows the Beldelin login dialog in its notice mode, non-cancelable, with the caller's listener
 * attached; it is posted to the UI thread by UserStatusLoginListener.
 */
package com.beldelin.platform.android.twitter;

import android.app.Activity;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinLoginAppDialog;

final class LoginNoticeRunnable implements Runnable {

    final TwitterSdk sdk;
    final Activity activity;
    final Beldelin.LoginListener listener;

    public LoginNoticeRunnable(TwitterSdk sdk, Activity activity, Beldelin.LoginListener listener) {
        this.sdk = sdk;
        this.activity = activity;
        this.listener = listener;
    }

    public final void run() {
        BeldelinLoginAppDialog dialog = new BeldelinLoginAppDialog(activity, listener);

        dialog.setShowPage(12);
        dialog.isShowNotice = true;

        // Non-cancelable, so the dialog can only close through its own controls, which hold the
        // listener.
        dialog.setCancelable(false);
        dialog.show();

        dialog.showLoginNotice();
    }
}
