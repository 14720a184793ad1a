/*
 * Receives the result of the Twitter app authorization started by TwitterSdk.login. On success it
 * hands the active session to the shared TwitterSdk and continues the Beldelin login on a
 * background thread; on failure it reports straight to the listener.
 */
package com.beldelin.platform.android.twitter;

import android.app.Activity;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinLang;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

final class AuthorizeCallback extends Callback<TwitterSession> {

    final TwitterSdk sdk;
    final Activity activity;
    final Beldelin.LoginListener listener;

    AuthorizeCallback(TwitterSdk sdk, Activity activity, Beldelin.LoginListener listener) {
        this.sdk = sdk;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final void success(Result<TwitterSession> sessionResult) {
        // The session is read from the session manager rather than from sessionResult;
        // ThirdPartyLoginThread reads sdk.session, so it must be set before the thread starts.
        sdk.session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        // RegistCallback hides this dialog once the Beldelin login returns.
        BeldelinToastUtil.showProgressDialog(activity, "", BeldelinLang.getInstance().loading());
        new ThirdPartyLoginThread(sdk, activity, listener).start();
    }

    @Override
    public final void failure(TwitterException e) {
        // Failure reports -1 with the exception message and no entity.
        listener.onComplete(-1, e.getMessage(), null);
    }
}
