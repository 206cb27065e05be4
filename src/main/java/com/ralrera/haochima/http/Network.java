/*
 * Reports connectivity through ConnectivityManager. checkNetWork says whether an active network is
 * available, and checkNetWorkType builds on it to classify the connection as none, Wi-Fi or other.
 */
package com.ralrera.haochima.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network
 */
public class Network {

    public static final int NONETWORK = 0;
    public static final int WIFI = 1;
    public static final int NOWIFI = 2;

    /**
     * check network type
     *
     * @param context
     * @return 1=wifi,2=not wifi,0=nonet
     */
    public static int checkNetWorkType(Context context) {
        // Returns 0 whenever checkNetWork is false. Otherwise it starts at WIFI and drops to
        // NOWIFI when the Wi-Fi info is absent or neither connected nor connecting.
        int nRet = NONETWORK;
        if (checkNetWork(context)) {
            nRet = WIFI;
            ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetInfo == null || !wifiNetInfo.isConnectedOrConnecting()) {
                nRet = NOWIFI;
            }
        }
        return nRet;
    }

    /**
     * 检查网络
     *
     * @param context
     */
    public static boolean checkNetWork(Context context) {
        boolean flag = false;
        // Returns false when the service is missing, when there is no active network, or when that
        // network is not available.
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr != null) {
            NetworkInfo info = mgr.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                flag = true;
            }
        }
        return flag;
    }


}
