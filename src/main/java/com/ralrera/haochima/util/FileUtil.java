/*
 * Wraps SharedPreferences. The load and save methods use the private "Baby07" file, with keys from
 * this class and PushUtil, and they default to 0, "" or a value the caller gives. Saves use
 * commit, which writes synchronously. checkShare reads a separate "share" file. There are also
 * null-or-empty string helpers and a mobile number pattern check.
 */
package com.ralrera.haochima.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 静态方法,保存基础数据和常用变量
 *
 */
public final class FileUtil {

    public static final String UUID = "uuid";

    public static final String IS_FIRSTRUN = "is_firstrun";

    public static final String LASTDAY = "lastday";
    public static final String LASTVISIT = "lastvisit";

    public static final String NEXTCHECK = "nextcheck";
    public static final String IS_NEXTCHECK = "is_nextcheck";

    public static final String TAOKE_PID = "YOUR_TAOKE_PID";
    public static final String TAO_ORDER_URL = "http://tm.m.taobao.com/order_list.htm?statusId=4";
    public static final String TAO_DELIVERY_URL = "http://tm.m.taobao.com/order_list.htm?statusId=5";
    public static final String TAO_CART_URL = "http://d.m.taobao.com/my_bag.htm";
    public static final String TAO_FAVORITE_URL = "http://h5.m.taobao.com/fav/index.htm";

    /**
     * Anchored, so it matches only an 11-digit string starting with 1. Ten or twelve digits fail,
     * and a null argument throws from matcher.
     */
    public static boolean checkMobileNum(String mobiles) {

        Pattern p = Pattern.compile("^(1[0-9])\\d{9}$");
        Matcher m = p.matcher(mobiles);
        return m.find();
    }

    /**
     * After removal, later loads of the key return their defaults again.
     */
    public static void clearValue(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Baby07", Context.MODE_PRIVATE)
                .edit();
        editor.remove(key);
        editor.commit();// 提交保存结果;
    }

    /**
     * Reads "isFirstRun" from the "share" file and returns true until something stores false
     * there.
     */
    public static boolean checkShare(Context context) {
        SharedPreferences settings = context.getSharedPreferences("share", 0);
        return settings.getBoolean("isFirstRun", true);
    }

    public static boolean loadBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences("Baby07", Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }


    public static int loadInt(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("Baby07", Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    public static int loadInt(Context context, String key, int nDefault) {
        SharedPreferences sp = context.getSharedPreferences("Baby07", Context.MODE_PRIVATE);
        return sp.getInt(key, nDefault);
    }

    public static long loadLong(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("Baby07", Context.MODE_PRIVATE);
        return sp.getLong(key, 0);
    }

    /**
     * Never-saved keys return "", which callers detect with isNull.
     */
    public static String loadString(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("Baby07", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("Baby07", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void saveInt(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences("Baby07", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void saveLong(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences("Baby07", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void saveString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("Baby07", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * True for both null and "". The equals call comes first because "".equals(null) is simply
     * false and does not throw.
     */
    public static boolean isNull(String str) {
        return "".equals(str) || str == null;
    }

    public static String toString(String str) {
        return isNull(str) ? "" : str;
    }

    /**
     * null or "" gives 0, and any other non-numeric text throws NumberFormatException.
     */
    public static long toLong(String str) {
        return isNull(str) ? 0 : Long.parseLong(str);
    }

}
