/*
 * Background thread that turns the stored Twitter session into a JSON access token and sends it to
 * Beldelin's third-party login under the name twitter. It needs sdk.session to be set before
 * start, as AuthorizeCallback does.
 */
package com.beldelin.platform.android.twitter;

import android.content.Context;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinUtil;
import com.twitter.sdk.android.core.Twitter;

import java.util.ArrayList;
import java.util.List;

final class ThirdPartyLoginThread extends Thread {

    final TwitterSdk sdk;
    final Context context;
    final Beldelin.LoginListener listener;

    public ThirdPartyLoginThread(TwitterSdk sdk, Context context, Beldelin.LoginListener listener) {
        this.sdk = sdk;
        this.context = context;
        this.listener = listener;
    }

    public final void run() {
        // Three key/value entries, the consumer key and the session token and its secret, are
        // joined by BeldelinUtil.listToJson into one JSON string.
        List<String> p = new ArrayList<String>();
        p.add("oauth_consumer_key\":\"" + Twitter.getInstance().getTwitterAuthConfig().getConsumerKey());
        p.add("oauth_token\":\"" + sdk.session.getAuthToken().token);
        p.add("oauth_token_secret\":\"" + sdk.session.getAuthToken().secret);
        String access_token = BeldelinUtil.listToJson(p);

        // The result goes to RegistCallback, which reaches this thread's listener field.
        Beldelin.thirdPartyLogin(context, access_token, "twitter", Beldelin.isDebug(), new RegistCallback(this));
    }
}
