/*
 * Ends the Beldelin third-party login by hiding the progress dialog and passing code, message and
 * user unchanged to the listener held by the login thread.
 */
package com.beldelin.platform.android.twitter;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinToastUtil;

final class RegistCallback implements Beldelin.RegistListener {

    final ThirdPartyLoginThread loginThread;

    RegistCallback(ThirdPartyLoginThread loginThread) {
        this.loginThread = loginThread;
    }

    public final void onComplete(int code, String msg, BeldelinEntity user) {
        BeldelinToastUtil.hideProgressDialog();
        // This listener is the UserStatusLoginListener wrapper from TwitterSdk.login, so its
        // user-status check still applies.
        loginThread.listener.onComplete(code, msg, user);
    }
}
