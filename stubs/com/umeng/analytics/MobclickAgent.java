/* Stand-in for Umeng analytics: there is no analytics server, so nothing is sent and no online parameter has a value. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void setDebugMode(boolean debug) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void setAutoLocation(boolean enable) {
    }

    /** No online value: the app's own default applies. */
    public static String getConfigParams(Context context, String key) {
        return "";
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
