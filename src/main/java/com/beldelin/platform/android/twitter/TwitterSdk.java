/*
 * Entry point for Twitter login and logout, kept as one shared instance. The constructor
 * initializes Twitter core only when both consumer values are present in the app metadata and the
 * Twitter SDK is available, and records that in initialized. login wraps the caller's listener,
 * then uses the Twitter app through TwitterAuthClient when it can, or else opens the Beldelin web
 * login. The package-private session and entity fields carry state that the callback classes fill
 * in during login.
 */
package com.beldelin.platform.android.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinConf;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.ArrayList;
import java.util.List;

public class TwitterSdk {

    /**
     * Set by AuthorizeCallback on success and read by ThirdPartyLoginThread.
     */
    TwitterSession session;
    private TwitterAuthClient authClient;

    /**
     * Stays false when either consumer value is empty or the Twitter SDK is absent; login and
     * onActivityResult check it before touching the auth client.
     */
    private boolean initialized = false;

    private static TwitterSdk instance;
    private TwitterSdk(Context context){
        Bundle metaData = BeldelinProxy.getInstance().getMetaData();
        String consumerKey = metaData.getString("Beldelin.Twitter.CONSUMER_KEY");
        if(TextUtils.isEmpty(consumerKey)){
            BeldelinUtil.logd("beldelin.TwitterSdk", "Beldelin.Twitter.CONSUMER_KEY is null");
            initialized = false;
            return;
        }
        String consumerSecret = metaData.getString("Beldelin.Twitter.CONSUMER_SECRET");
        if(TextUtils.isEmpty(consumerSecret)){
            BeldelinUtil.logd("beldelin.TwitterSdk", "Beldelin.Twitter.CONSUMER_SECRET is null");
            initialized = false;
            return;
        }

        if(Beldelin.hasTwitterSdk()) {
            Twitter.initialize(new TwitterConfig.Builder(context)
                    .logger(new DefaultLogger(Log.DEBUG))
                    .twitterAuthConfig(new TwitterAuthConfig(consumerKey, consumerSecret))
                    .debug(Beldelin.isDebug())
                    .build());

            initialized = true;
        }
    }

    /**
     * Only the first context is used; later calls get the same instance, already initialized or
     * not.
     */
    public static TwitterSdk getInstance(Context context){
        if(instance == null){
            instance = new TwitterSdk(context);
        }
        return instance;
    }

    private Beldelin.LoginListener loginListener;
    /**
     * Set by UserStatusLoginListener when the login result needs the notice dialog.
     */
    BeldelinEntity entity;
    public void login(final Activity activity, Beldelin.LoginListener listener){
        // All paths below report through this wrapper, never the caller's listener directly.
        loginListener = new UserStatusLoginListener(this, activity, listener);

        if(Beldelin.hasTwitterSdk()) {
            boolean useSdk = true;
            if(!initialized){
                BeldelinUtil.logd("beldelin.TwitterSdk", "Twitter core is not initialized,please check CONSUMER_KEY and CONSUMER_SECRET");
                useSdk = false;
            }else {
                // The app path also requires the com.twitter.android package among the installed
                // packages; each package name is logged while the list is built.
                List<PackageInfo> packages = activity.getPackageManager().getInstalledPackages(0);
                List<String> packageNames = new ArrayList<String>();
                if(packages != null) {
                    for (int i = 0; i < packages.size(); i++) {
                        String packName = packages.get(i).packageName;
                        BeldelinUtil.logd("beldelin.TwitterSdk", packName);
                        packageNames.add(packName);
                    }
                }

                boolean isTwitterInstalled = packageNames.contains("com.twitter.android");
                if (!isTwitterInstalled) {
                    BeldelinUtil.logd("beldelin.TwitterSdk", "Twitter client is not installed");
                    useSdk = false;
                }
            }

            if(useSdk){
                TwitterAuthClient client = getAuthClient();
                // Any pending authorization is cancelled first so the new request starts fresh.
                client.cancelAuthorize();
                client.authorize(activity, new AuthorizeCallback(this, activity, loginListener));
                return;
            }
        }
        try {
            // Web fallback: the product id is appended as pid, and the dialog is posted to
            // BeldelinToastUtil.handler. Any exception while building the URL reports -2 with no
            // entity.
            String url = BeldelinConf.getConf().twitterWebLoginUrl().appendQuery("&pid=" + Beldelin.getProductId());
            BeldelinUtil.logd("beldelin.TwitterSdk", url);
            BeldelinToastUtil.handler.post(new WebLoginRunnable(this, activity, url, loginListener));
        }catch (Exception e){
            loginListener.onComplete(-2, "start WebLogin failed", null);
            BeldelinUtil.logd("beldelin.TwitterSdk", "start WebLogin failed");
        }
    }
    public void logout(Context context){
        // Without initialization there is no auth client, and no authorization to cancel.
        if(Beldelin.hasTwitterSdk() && initialized) {
            getAuthClient().cancelAuthorize();
        }
    }

    /**
     * Created lazily under a class lock with a second null check. If construction throws,
     * authClient stays null, null is returned, and the next call tries again.
     */
    private TwitterAuthClient getAuthClient() {
        if (authClient == null) {
            synchronized (TwitterSdk.class) {
                if (authClient == null) {
                    try{
                        authClient = new TwitterAuthClient();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        return authClient;
    }

    /**
     * Only results carrying the auth client's request code are passed on, and only once Twitter
     * core is initialized: before that there is no auth client.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (initialized && requestCode == getAuthClient().getRequestCode()) {
            getAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }
}
