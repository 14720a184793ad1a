/*
 * Build-time constants: game id, channel, environment, and the MSDK URL that PlatformNative
 * returns.
 */
package com.evtator.ggplay.sgzrtw.config;

public class DataConfig {
    // 游戏ID
    public final static String KLID = "4028";
    //渠道
    public final static String CHANNEL = "kimi";
    // 运行环境
    public final static String ENV_VALUE = "release";
    // MSDK URL
    public final static String MSDK_URL = "http://msdk.qq.com";
}
