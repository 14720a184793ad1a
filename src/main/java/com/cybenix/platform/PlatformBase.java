/*
 * Defines the contract a login and payment platform adapter fulfils: subclasses return credentials
 * and app keys through the getters and carry out init, login, recharge and the other actions,
 * while the static natives are the game-side callbacks for their results. PlatformManager holds
 * one instance, calls its methods and wraps each native in a runOnGLThread call. The order fields
 * hold one pending recharge, written by setRechargeData before recharge is invoked.
 */
package com.cybenix.platform;

/**
 * 平台基类
 */
public abstract class PlatformBase {

    /**
     * Boxed flag defaulting to false; islogin is a separate method left to the subclass.
     */
    public Boolean isLogin = false;//用户登录标识位

    /**
     * Implemented by the native library; PlatformManager's same-named static methods are the
     * Java-side entry points that post these to the GL thread.
     */
    public static native void loginSuccess();

    public static native void logoutSuccess();

    public static native void rechargeSuccess();

    public static native void loginFail();

    public static native void rechargeCancel();

    public static native void exitGame();

    public static native void closeGame();

    public static native void updateGame();

    public static native void updateApk();

    public static native void onShareSuccess();

    public static native void sendLog(String msg, String filename);

    /**
     * Reports progress as cur out of total.
     */
    public static native void sendProgress(int cur, int total);

    public static native void sendSuccess(int code);

    public static native void sendFailure(int code);

    public static native void uploadLog(String path);

    public static native void getKLPasswordSuccess(String password);

    public static native void getKLPasswordFail();

    public static native void setKLPasswordSuccess(String uid);

    public static native void setKLPasswordFail();

    //充值订单号
    public String orderNo;
    //商品id
    public int pId;
    //商品名称
    public String pName;
    //商品描述
    public String desc;
    //支付价格
    public float price;
    /**
     * Payment type passed to setRechargeData; its meaning is left to the subclass.
     */
    public int type;
    //用户Id
    public String uid;

    /**
     * The getters below are exposed one-for-one by PlatformManager and run on the caller's thread.
     */
    public abstract String getCenterServer();

    public abstract String getPlatformTokenKey();

    public abstract String getPlatformPayToken();

    /**
     * Returned as an int, unlike the string getters around it.
     */
    public abstract int getPlatformChannelNo();

    public abstract String getPlatformUserId();

    public abstract String getPlatformUserName();

    public abstract String getPlatformPictureSmall();

    public abstract String getPlatformPictureMiddle();

    public abstract String getPlatformPictureLarge();

    public abstract String getPlatformPf();

    public abstract String getPlatformPfKey();

    public abstract String getPlatformQQAppId();

    public abstract String getPlatformQQAppKey();

    public abstract String getPlatformWXAppId();

    public abstract String getPlatformWXAppKey();

    public abstract String getPlatformMsdkUrl();

    /**
     * 获取平台标识
     */
    public abstract int getPlatformType();

    /**
     * 平台token验证
     */
    public abstract void platformCheckToken();

    /**
     * 设置充值数据
     */
    public void setRechargeData(String order, int itemid, String itemname, String itemdesc, float price, int type, String uid) {
        // Each call overwrites the whole previous order, so only one pending recharge is held at a
        // time.
        this.orderNo = order;
        this.pId = itemid;
        this.pName = itemname;
        this.desc = itemdesc;
        this.price = price;
        this.type = type;
        this.uid = uid;
    }

    /**
     * 初始化平台
     */
    public abstract void init();

    /**
     * 登录平台
     */
    public abstract void login(int type);

    /**
     * 退出登录
     */
    public abstract void logout();

    /**
     * 用户注册
     */
    public abstract void regist();

    /**
     * 充值
     */
    public abstract void recharge();

    /**
     * 执行窗口在暂停时的操作
     */
    public abstract void onPause();

    /**
     * 打开更新界面
     */
    public abstract void updata(String url, boolean force, String version);

    /**
     * 显示工具条
     */
    public abstract void showToolBar(String serviceId, String roleId);

    /**
     * 隐藏工具条
     */
    public abstract void hideToolBar();

    /**
     * 打开个人中心页面
     */
    public abstract void openUserCenter();

    /**
     * 平台打印错误信息
     *
     * @param message 错误信息
     */
    public abstract void error(String message);

    /**
     * 查询是否登录
     */
    public abstract Boolean islogin();

    /**
     * 打开客服
     */
    public abstract void openService();

    /***
     * 主动销毁监听者
     */
    public abstract void destroyListener();

}
