/*
 * Process-wide static values and mutable session state that the fragments read and write: the
 * server base URL, the list page size, the response code that marks a rejected token, and the
 * current token and login flags.
 */
package com.callevel.tourism.config;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public class Constant {
    public static IWXAPI api;
    public static final String APP_AD_WX = "YOUR_WX_APP_ID";
    public static final String base_blue = "#11b4f5";
    public static boolean isChangeHead=false;
    public static int cp;
    public static boolean isWxPay=false;

    public static int screenW;
    public static int screenH;
    public static final int ERRORTOKEN = 20401;
    public static boolean istokenrefresh = false;

    public static boolean isLogin=false;
    public static final String URL="http://api.example";
    public static String token=null;
    public static int pagesize=10;
    public static boolean isTokenError=false;
}
