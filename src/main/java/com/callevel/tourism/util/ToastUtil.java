/*
 * Static helpers used across screens: toasts, a click throttle, server-result and expiry checks,
 * html and price formatting, connectivity and screen-size queries, and the display-name rule. The
 * only mutable state is lastClickTime, one value shared by every caller of canClick. All throttled
 * buttons therefore share a single one-second window.
 */
package com.callevel.tourism.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.callevel.tourism.Tourism_Application;
import com.callevel.tourism.entity.UserBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

/**
 * 通用小工具：提示、防重复点击、接口结果检查、屏幕尺寸等。
 */
public class ToastUtil {

    // 两次放行的点击之间至少间隔 1 秒
    private static final long CLICK_INTERVAL = 1000;
    // 上次放行的时间；初值保证第一次点击总能放行
    private static long lastClickTime = -CLICK_INTERVAL;

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 防止重复点击：距上次放行不足 1 秒返回 false。
     */
    public static boolean canClick() {
        // elapsedRealtime counts from boot and ignores wall-clock changes. Example: one click
        // passes at 5000 ms, then a call at 5600 ms gives 600 < 1000 and is rejected. A rejected
        // call does not move lastClickTime, so it does not extend the window.
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /**
     * 当前时间已超过结束时间时返回 true；结束时间无法解析时返回 false。
     */
    public static boolean isExpired(String endTime, long nowMillis) {
        Calendar end = DateUtil.parse(endTime);
        // Example: the end time 2017-08-01T18:00:00+08:00 is 10:00 UTC. Any nowMillis after that
        // instant returns true, and an exactly equal one returns false.
        return end != null && nowMillis > end.getTimeInMillis();
    }

    /**
     * 公共结果检查(传入的已是 meta 内容)：code 为 200 或 201 返回 true。
     * handleError 为 true 时由这里处理失败：提示服务器的 error 并返回 false；
     * 为 false 时调用方自己按 code 处理，这里只要求回复带有 code。
     */
    public static boolean checkResult(JSONObject object, Context context, boolean handleError) throws JSONException {
        // getInt throws JSONException when code is missing or cannot be read as an int, in both
        // modes.
        int code = object.getInt("code");
        // With handleError false every code passes: for example 404 returns true, and the caller
        // must read code itself.
        if (code == 200 || code == 201 || !handleError) {
            return true;
        }
        String error = object.optString("error");
        // An empty or absent error shows no toast, but the result is still false.
        if (!TextUtils.isEmpty(error)) {
            showToast(context, error);
        }
        return false;
    }

    /**
     * 把活动描述包成完整的 html 页面，图片按屏幕宽度缩放。
     */
    public static String formatHtml(String description) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
                + "<style>img{max-width:100%;height:auto;}</style></head><body>"
                + (description == null ? "" : description)
                + "</body></html>";
    }

    /**
     * 以分为单位的价格显示为元：19850 分显示为 198.5，整元的 29900 分仍显示为 299。
     */
    public static String formatPrice(int priceCents) {
        // movePointLeft(2) turns 19850 into 198.50, and stripTrailingZeros then gives 198.5.
        // toPlainString prints 30000 as 300 instead of the 3E+2 that stripping leaves.
        return new BigDecimal(priceCents).movePointLeft(2).stripTrailingZeros().toPlainString();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        return info != null && info.isConnected();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 显示的用户名(同 PersonFragment / InformationActivity 里的规则)：改过昵称用 nick_name，
     * 否则用微信昵称 social_accounts[0].nickName；为空时显示"未设置"。
     */
    public static String getDisplayName(UserBean user) {
        // Reads the isWxNameChange flag from the tourism preference file through the application
        // instance, so no Context argument is needed.
        SharedPreferences prefs = Tourism_Application.getInstance().getSharedPreferences("tourism", Context.MODE_PRIVATE);
        String name;
        if (prefs.getBoolean("isWxNameChange", false)) {
            name = user.getNick_name();
        } else {
            List<UserBean.SocialAccountsBean> accounts = user.getSocial_accounts();
            // A null or empty social_accounts list leaves name null, which falls through to the
            // fallback text.
            name = accounts == null || accounts.isEmpty() ? null : accounts.get(0).getNickName();
        }
        return TextUtils.isEmpty(name) ? "未设置" : name;
    }

    /**
     * 拍照文件名：时间戳 + .jpg
     */
    public static String generateFileName() {
        // Milliseconds since the epoch, for example 1501549200000.jpg.
        return System.currentTimeMillis() + ".jpg";
    }
}
