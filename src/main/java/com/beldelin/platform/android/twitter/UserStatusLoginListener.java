/*
 * Wraps the caller's login listener and checks the user status of each login result before passing
 * it on. Results that match the notice case open the notice dialog on the UI thread; all others
 * reach the caller's listener unchanged.
 */
package com.beldelin.platform.android.twitter;

import android.app.Activity;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinUtil;

final class UserStatusLoginListener implements Beldelin.LoginListener {

    final TwitterSdk sdk;
    final Activity activity;
    final Beldelin.LoginListener listener;

    UserStatusLoginListener(TwitterSdk sdk, Activity activity, Beldelin.LoginListener listener) {
        this.sdk = sdk;
        this.activity = activity;
        this.listener = listener;
    }

    public final void onComplete(int status,String msg, BeldelinEntity entity) {
        // Status 0 with a user status of 8 or 9 sends the user to the notice dialog and stores the
        // entity in sdk; the caller's listener is not called here but passed on to the dialog.
        BeldelinUtil.logd("beldelin.TwitterSdk", "user_status " + (entity != null ? entity.getUserStatus() : null));
        if(status == 0 && entity != null && (8 == entity.getUserStatus()
                || 9 == entity.getUserStatus())){
            sdk.entity = entity;
            activity.runOnUiThread(new LoginNoticeRunnable(sdk, activity, listener));
        }else{
            listener.onComplete(status, msg, entity);
        }
    }
}
