/*
 * Connects the game's PlatformBase to the Beldelin platform. Login, updates, the floating toolbar,
 * payment and customer service are forwarded to PlatformUtils and FloatView. Session values live
 * in public static fields, so every instance reads the same state, and the getters return them
 * unchanged. Logout clears only the login flag and channel number.
 */
package com.evtator.ggplay.sgzrtw;

import com.evtator.ggplay.sgzrtw.config.DataConfig;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.fbsdk.android.widget.FloatView;
import com.cybenix.activity.PlatformUtils;
import com.cybenix.platform.PlatformBase;
import com.cybenix.platform.PlatformManager;
import com.cybenix.util.Views;

import java.security.MessageDigest;

/**
 * Most overrides either forward to a helper, return a field, or do nothing.
 */
public class PlatformNative extends PlatformBase {
    /**
     * Facebook
     */
    public static final int ePlatformType_FACEBOOK = 3;

    /**
     * Google Account
     */
    public static final int ePlatformType_GOOGLE = 4;

    public static final int ePlatformType_KIMI = 8;

    /**
     * 游客登陆
     */
    public static final int ePlatformType_GUESS = 5;

    /**
     * Value reported by getPlatformType.
     */
    public static final int kPlatformType_KL = 13;

    /**
     * Set back to false by logout and read by islogin.
     */
    public static boolean isLogin = false;
    public static String userKey = "";
    public static String userId = "";
    public static String tokenKey = "";
    public static String userName = "";
    public static String pictureSmall = "";
    public static String pictureMiddle = "";
    public static String pictureLarge = "";
    public static String sessionId = "";
    public static String sessionType = "";
    public static String pf = "";
    public static String pfKey = "";
    /**
     * Holds the login type given to login and returned as the channel number:
     * login(ePlatformType_GOOGLE) makes getPlatformChannelNo return 4; logout resets it to 0.
     */
    public static int platform = 0;

    public static String wxRefreshToken = "";


    @Override
    public String getPlatformMsdkUrl() {
        return DataConfig.MSDK_URL;
    }

    @Override
    public String getPlatformQQAppId() {
        return "";
    }

    @Override
    public String getPlatformQQAppKey() {
        return "";
    }

    @Override
    public int getPlatformChannelNo() {
        return platform;
    }

    @Override
    public void platformCheckToken() {

    }


    @Override
    public int getPlatformType() {
        // BELDELIN 平台
        return kPlatformType_KL;
    }

    @Override
    public String getPlatformWXAppId() {
        return "";
    }

    @Override
    public String getPlatformWXAppKey() {
        return "";
    }

    @Override
    public void init() {

    }

    @Override
    public void login(int type) {
        platform = type;
        PlatformUtils.login(type);

    }
    @Override
    public void error(String programMessage) {

    }



    @Override
    public void openUserCenter() {
    }



    @Override
    public void updata(String url, boolean force, String version) {
        PlatformUtils.update(url,force,version);
    }

    @Override
    public void showToolBar(String serviceId, String roleId) {
        PlatformUtils.fbShow(serviceId, roleId);
    }

    @Override
    public void hideToolBar() {
        FloatView.hide();
    }

    @Override
    public String getPlatformUserId() {
        return userId;
    }

    @Override
    public void regist() {

    }

    @Override
    public String getPlatformUserName() {
        return userName;
    }


    @Override
    public void recharge() {
        // orderNo, desc and price are not declared here, so they come from PlatformBase; price is
        // cast to int, so a fractional value such as 6.99 would be passed as 6.
        PlatformUtils.onUnipay(orderNo,desc,(int)price);

    }





    @Override
    public String getPlatformTokenKey() {
        return tokenKey;
    }



    /**
     * Returns 32 lowercase hex characters, or "" if no MD5 digest is available. Each char is cast
     * to a byte, keeping only its low 8 bits, so the result equals the UTF-8 digest only for ASCII
     * input.
     */
    public static String MD5(String string) {
        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        char[] charArray = string.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }

        byte[] md5Bytes = digest.digest(byteArray);

        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = md5Bytes[i] & 0xff;
            // Pads single-digit values, so 10 becomes "0a" and each byte takes exactly two
            // characters.
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    @Override
    public String getPlatformPayToken() {
        return userKey;
    }

    @Override
    public void openService() {
        PlatformUtils.onOpenService(userId,userKey,sessionId,sessionType,pf,pfKey);
    }

    @Override
    public String getCenterServer()
    {
        return "http://center.server.example/";
    }



    @Override
    public String getPlatformPf() {
        return pf;
    }

    /**
     * Order: the Beldelin logout runs first, PlatformManager is told next, and only then are the
     * channel number and login flag reset; userId, tokenKey and the other session strings are
     * kept.
     */
    @Override
    public void logout() {
        Beldelin.logout(Views.getContext());
        PlatformManager.logoutSuccess();
        platform = 0;
        isLogin = false;


    }


    @Override
    public Boolean islogin() {
        return isLogin;
    }

    @Override
    public String getPlatformPfKey() {
        return pfKey;
    }

    @Override
    public String getPlatformPictureSmall() {
        return pictureSmall;
    }

    @Override
    public String getPlatformPictureMiddle() {
        return pictureMiddle;
    }

    @Override
    public String getPlatformPictureLarge() {
        return pictureLarge;
    }

    @Override
    public void destroyListener() {

    }

    @Override
    public void onPause() {

    }
}
