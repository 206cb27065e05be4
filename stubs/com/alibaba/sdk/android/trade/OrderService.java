/* Stand-in for the Taobao trade and login SDK (a billing and sign-in service): only the members the app calls. */
package com.alibaba.sdk.android.trade;

import android.app.Activity;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.OrderItem;
import com.alibaba.sdk.android.trade.model.TaokeParams;

import java.util.List;
import java.util.Map;

public interface OrderService {

    void showOrder(Activity activity, TradeProcessCallback callback, List<OrderItem> orderItems);

    void showOrderWithSKU(Activity activity, TradeProcessCallback callback, String title, String openId, Map<String, String> exParams);

    void showTaoKeOrderWithSKU(Activity activity, TradeProcessCallback callback, String title, String openId, Map<String, String> exParams, TaokeParams taokeParams);

    void showTaokeOrder(Activity activity, TradeProcessCallback callback, OrderItem orderItem, TaokeParams taokeParams);
}
