/* Stand-in for the Taobao trade and login SDK (a billing and sign-in service): only the members the app calls. */
package com.alibaba.sdk.android.trade;

import android.app.Activity;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;

import java.util.Map;

public interface CartService {

    void addItem2Cart(Activity activity, TradeProcessCallback callback, String title, String openId, Map<String, String> exParams);

    void addTaoKeItem2Cart(Activity activity, TradeProcessCallback callback, String title, String openId, Map<String, String> exParams, TaokeParams taokeParams);
}
