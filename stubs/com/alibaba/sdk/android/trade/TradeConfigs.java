/* Stand-in for the Taobao trade and login SDK (a billing and sign-in service): only the members the app calls. */
package com.alibaba.sdk.android.trade;

public class TradeConfigs {

    public static String defaultItemDetailWebViewType;
}
