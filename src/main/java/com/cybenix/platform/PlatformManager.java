/*
 * Gives the game code one static entry point to whichever PlatformBase adapter initPaltform
 * installed. Action calls such as init, login, logout, regist, onPause, hideToolBar,
 * openUserCenter and recharge are posted to a Handler and run later on that handler's thread,
 * while the getters, islogin, updata, showToolBar, platformCheckToken and openService call the
 * adapter directly on the caller's thread. The static result methods travel the other way,
 * reposting platform outcomes to the matching PlatformBase natives on the Cocos2d-x GL thread.
 * initPaltform must run first: posted actions are dropped while no adapter is set, and direct
 * calls dereference it.
 */
package com.cybenix.platform;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cybenix.util.Views;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 平台管理者
 **/
public class PlatformManager {
    /**
     * Null until initPaltform runs; a later call replaces the adapter.
     */
    private static PlatformBase platformBase;

    public static PlatformBase getPlatform() {
        return platformBase;
    }

    /**
     * 初始化平台接口
     */
    public static void initPaltform(PlatformBase pb) {
        PlatformManager.platformBase = pb;
    }

    /**
     * Message codes shared by the posting methods and the handler's switch.
     */
    private static final int INIT_TYPE = 0;
    private static final int LOGIN_TYPE = 1;
    private static final int LOGOUT_TYPE = 2;
    private static final int REGIST_TYPE = 3;
    private static final int PAUSE_TYPE = 4;
    private static final int UPDATA_TYPE = 5;
    private static final int SHOWTOOLBAR_TYPE = 6;
    private static final int HIDETOOLBAR_TYPE = 7;
    private static final int OPENUSERCENTER_TYPE = 8;
    private static final int RECHARGE_TYPE = 9;

    /**
     * 初始化
     */
    public static void init() {
        // Message.obtain takes a pooled message already targeted at handler, so sendToTarget
        // queues it there.
        Message.obtain(handler, INIT_TYPE).sendToTarget();
    }

    /**
     * 登录
     */
    public static void login(int type) {
        // The login type rides in a Bundle under the key "platform", which the LOGIN_TYPE case
        // reads back.
        Bundle bundle = new Bundle();
        bundle.putInt("platform", type);
        Message message = new Message();
        message.setData(bundle);
        message.what = LOGIN_TYPE;
        handler.sendMessage(message);
    }

    /**
     * 登出
     */
    public static void logout() {
        Message.obtain(handler, LOGOUT_TYPE).sendToTarget();
    }

    /**
     * 注册
     */
    public static void regist() {
        Message.obtain(handler, REGIST_TYPE).sendToTarget();
    }

    /**
     * 检查登录
     */
    public static int islogin() {
        // Turns the adapter's Boolean into 1 or 0 for callers that want an int; this runs
        // directly, not through the handler.
        if (platformBase.islogin())
            return 1;
        else
            return 0;
    }

    public static void onPause() {
        Message.obtain(handler, PAUSE_TYPE).sendToTarget();
    }

    public static void updata(String url, int type, String version) {
        // Only a type of exactly 1 forces the update: 1 gives force true, while 0 or 2 gives
        // false.
        platformBase.updata(url, type == 1, version);
    }

    public static void showToolBar(String serviceId, String roleId) {
        // Called straight on the adapter, so no bundle is built for the handler's SHOWTOOLBAR_TYPE
        // case.
        platformBase.showToolBar(serviceId, roleId);
    }

    public static void hideToolBar() {
        Message.obtain(handler, HIDETOOLBAR_TYPE).sendToTarget();
    }

    public static void openUserCenter() {
        Message.obtain(handler, OPENUSERCENTER_TYPE).sendToTarget();
    }

    /**
     * The getters from here on pass through on the caller's thread.
     */
    public static int getPlatformChannelNo() {
        return platformBase.getPlatformChannelNo();
    }

    public static String getPlatformUserId() {
        return platformBase.getPlatformUserId();
    }

    public static String getPlatformUserName() {
        return platformBase.getPlatformUserName();
    }

    public static String getPlatformQQAppId() {
        return platformBase.getPlatformQQAppId();
    }

    public static String getPlatformQQAppKey() {
        return platformBase.getPlatformQQAppKey();
    }

    public static String getPlatformWXAppId() {
        return platformBase.getPlatformWXAppId();
    }

    public static String getPlatformWXAppKey() {
        return platformBase.getPlatformWXAppKey();
    }

    public static String getPlatformMsdkUrl() {
        return platformBase.getPlatformMsdkUrl();
    }

    public static String getPlatformPf() {
        return platformBase.getPlatformPf();
    }

    public static String getPlatformPfKey() {
        return platformBase.getPlatformPfKey();
    }

    public static String getPlatformTokenKey() {
        return platformBase.getPlatformTokenKey();
    }

    public static String getPlatformPayToken() {
        return platformBase.getPlatformPayToken();
    }

    public static String getCenterServer() {
        return platformBase.getCenterServer();
    }

    public static int getPlatformType() {
        return platformBase.getPlatformType();
    }

    /**
     * The token check also runs directly on the caller's thread.
     */
    public static void platformCheckToken() {
        platformBase.platformCheckToken();
    }

    public static String getPlatformPictureSmall() {
        return platformBase.getPlatformPictureSmall();
    }

    public static String getPlatformPictureMiddle() {
        return platformBase.getPlatformPictureMiddle();
    }

    public static String getPlatformPictureLarge() {
        return platformBase.getPlatformPictureLarge();
    }

    public static void recharge(String order, int itemid, String itemname, String itemdesc, float price, int type, String uid) {
        // The order is stored synchronously before the message is posted, so when RECHARGE_TYPE is
        // handled recharge reads the fields of the latest call; two calls before it runs both see
        // the second order.
        platformBase.setRechargeData(order, itemid, itemname, itemdesc, price, type, uid);
        Message.obtain(handler, RECHARGE_TYPE).sendToTarget();
    }

    public static void openService() {
        // openService likewise skips the handler.
        platformBase.openService();
    }

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that first
     * initializes this class, and every posted action runs there.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages arriving before initPaltform are discarded rather than failing.
            if (platformBase == null)
                return;
            switch (msg.what) {
                case INIT_TYPE:
                    platformBase.init();
                    break;
                case LOGIN_TYPE:
                    Bundle bundle = msg.getData();
                    int type = bundle.getInt("platform");
                    platformBase.login(type);
                    break;
                case LOGOUT_TYPE:
                    platformBase.logout();
                    break;
                case REGIST_TYPE:
                    platformBase.regist();
                    break;
                case PAUSE_TYPE:
                    platformBase.onPause();
                    break;
                case SHOWTOOLBAR_TYPE:
                    // Expects a bundle with "serviceId" and "roleId" strings; a missing key reads
                    // as null.
                    Bundle bundle1 = msg.getData();
                    String serviceId = bundle1.getString("serviceId");
                    String roleId = bundle1.getString("roleId");
                    platformBase.showToolBar(serviceId, roleId);
                    break;
                case HIDETOOLBAR_TYPE:
                    platformBase.hideToolBar();
                    break;
                case OPENUSERCENTER_TYPE:
                    platformBase.openUserCenter();
                    break;
                case RECHARGE_TYPE:
                    platformBase.recharge();
                    break;
                default:
                    // Any unrecognized code reports an error through the adapter, including its
                    // platform type in the text.
                    platformBase.error("\u01bd\u0328 " + platformBase.getPlatformType() + " \uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD\uFFFD");
                    break;
            }
        }
    };

    /**
     * Platform results may arrive on any thread, so each wrapper reposts the native call onto the
     * GL thread; this relies on Views.getContext returning the running Cocos2dxActivity.
     */
    public static void loginSuccess() {
        ((Cocos2dxActivity) Views.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PlatformBase.loginSuccess();
            }
        });
    }

    public static void logoutSuccess() {
        ((Cocos2dxActivity) Views.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PlatformBase.logoutSuccess();
            }
        });
    }

    public static void rechargeSuccess() {
        ((Cocos2dxActivity) Views.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PlatformBase.rechargeSuccess();
            }
        });
    }

    public static void loginFail() {
        ((Cocos2dxActivity) Views.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PlatformBase.loginFail();
            }
        });
    }

    public static void rechargeCancel() {
        ((Cocos2dxActivity) Views.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PlatformBase.rechargeCancel();
            }
        });
    }

    public static void exitGame() {
        ((Cocos2dxActivity) Views.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PlatformBase.exitGame();
            }
        });
    }

    public static void closeGame() {
        ((Cocos2dxActivity) Views.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PlatformBase.closeGame();
            }
        });
    }

    public static void updateGame() {
        ((Cocos2dxActivity) Views.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PlatformBase.updateGame();
            }
        });
    }

    public static void updateApk() {
        ((Cocos2dxActivity) Views.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PlatformBase.updateApk();
            }
        });
    }

    public static void onShareSuccess() {
        ((Cocos2dxActivity) Views.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PlatformBase.onShareSuccess();
            }
        });
    }

    /**
     * The arguments are final so the Runnable can carry them to the GL thread; the same holds for
     * every wrapper below that takes parameters.
     */
    public static void sendLog(final String msg, final String filename) {
        ((Cocos2dxActivity) Views.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PlatformBase.sendLog(msg, filename);
            }
        });
    }

    /**
     * Forwards cur out of total unchanged.
     */
    public static void sendProgress(final int cur, final int total) {
        ((Cocos2dxActivity) Views.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PlatformBase.sendProgress(cur, total);
            }
        });
    }

    /**
     * Success and failure each pass a single int code through to the native side.
     */
    public static void sendSuccess(final int code) {
        ((Cocos2dxActivity) Views.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PlatformBase.sendSuccess(code);
            }
        });
    }

    public static void sendFailure(final int code) {
        ((Cocos2dxActivity) Views.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PlatformBase.sendFailure(code);
            }
        });
    }

    /**
     * Passes the log file path to the native side on the GL thread.
     */
    public static void uploadLog(final String path) {
        ((Cocos2dxActivity) Views.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PlatformBase.uploadLog(path);
            }
        });
    }

    /**
     * The KL password result pair: success carries the password, failure carries nothing.
     */
    public static void getKLPasswordSuccess(final String password) {
        ((Cocos2dxActivity) Views.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PlatformBase.getKLPasswordSuccess(password);
            }
        });
    }

    public static void getKLPasswordFail() {
        ((Cocos2dxActivity) Views.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PlatformBase.getKLPasswordFail();
            }
        });
    }

    /**
     * Success carries the uid string the adapter supplies.
     */
    public static void setKLPasswordSuccess(final String uid) {
        ((Cocos2dxActivity) Views.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PlatformBase.setKLPasswordSuccess(uid);
            }
        });
    }

    public static void setKLPasswordFail() {
        ((Cocos2dxActivity) Views.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PlatformBase.setKLPasswordFail();
            }
        });
    }

    public static void localNotification(String s) {

    }

}
