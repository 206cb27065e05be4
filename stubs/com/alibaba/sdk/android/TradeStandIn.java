/* Stand-in for the Taobao trade and login SDK (a billing and sign-in service): only the members the app calls. */
package com.alibaba.sdk.android;

import android.app.Activity;

import com.alibaba.sdk.android.trade.CartService;
import com.alibaba.sdk.android.trade.OrderService;
import com.alibaba.sdk.android.trade.PromotionService;
import com.alibaba.sdk.android.trade.TradeService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.OrderItem;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.alibaba.sdk.android.trade.page.Page;
import com.alibaba.sdk.android.webview.UiSettings;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Every trade answers unpaid through onFailure, unless a test's own call to {@link #payNext} gave the
 * order ids of the next trade. The last request is kept for a reader to see what reached the service.
 */
public class TradeStandIn implements TradeService, CartService, OrderService, PromotionService {

    public static final int UNPAID = 10005;

    public static String lastCall;
    public static Page lastPage;
    public static TaokeParams lastTaokeParams;
    public static List<OrderItem> lastOrderItems;
    private static List<Long> nextPaidOrders;

    /** Test hook: the next trade reports onPaySuccess with these order ids. */
    public static void payNext(List<Long> orderIds) {
        nextPaidOrders = orderIds;
    }

    /**
     * Answers at once on the caller's thread and shows no page, ignoring the activity and UI
     * settings; the real trade services open their page in the given activity and call back from
     * there.
     */
    private static void answer(String call, TaokeParams taokeParams, TradeProcessCallback callback) {
        lastCall = call;
        lastTaokeParams = taokeParams;
        List<Long> paid = nextPaidOrders;
        nextPaidOrders = null;
        if (paid == null) {
            callback.onFailure(UNPAID, "unpaid");
        } else {
            TradeResult result = new TradeResult();
            result.paySuccessOrders = paid;
            callback.onPaySuccess(result);
        }
    }

    @Override
    public void show(Page page, TaokeParams taokeParams, Activity activity, UiSettings uiSettings, TradeProcessCallback callback) {
        lastPage = page;
        answer("show", taokeParams, callback);
    }

    @Override
    public void addItem2Cart(Activity activity, TradeProcessCallback callback, String title, String openId, Map<String, String> exParams) {
        answer("addItem2Cart", null, callback);
    }

    @Override
    public void addTaoKeItem2Cart(Activity activity, TradeProcessCallback callback, String title, String openId, Map<String, String> exParams, TaokeParams taokeParams) {
        answer("addTaoKeItem2Cart", taokeParams, callback);
    }

    @Override
    public void showOrder(Activity activity, TradeProcessCallback callback, List<OrderItem> orderItems) {
        lastOrderItems = orderItems;
        answer("showOrder", null, callback);
    }

    @Override
    public void showOrderWithSKU(Activity activity, TradeProcessCallback callback, String title, String openId, Map<String, String> exParams) {
        answer("showOrderWithSKU", null, callback);
    }

    @Override
    public void showTaoKeOrderWithSKU(Activity activity, TradeProcessCallback callback, String title, String openId, Map<String, String> exParams, TaokeParams taokeParams) {
        answer("showTaoKeOrderWithSKU", taokeParams, callback);
    }

    @Override
    public void showTaokeOrder(Activity activity, TradeProcessCallback callback, OrderItem orderItem, TaokeParams taokeParams) {
        lastOrderItems = Collections.singletonList(orderItem);
        answer("showTaokeOrder", taokeParams, callback);
    }

    @Override
    public void showETicketDetail(Activity activity, long orderId, TradeProcessCallback callback) {
        answer("showETicketDetail", null, callback);
    }
}
