/* Stand-in for the Taobao trade and login SDK (a billing and sign-in service): only the members the app calls. */
package com.alibaba.sdk.android;

import android.content.Context;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.trade.CartService;
import com.alibaba.sdk.android.trade.OrderService;
import com.alibaba.sdk.android.trade.PromotionService;
import com.alibaba.sdk.android.trade.TradeService;

import java.util.HashMap;
import java.util.Map;

public class AlibabaSDK {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<Class<?>, Object>();

    static {
        TradeStandIn trade = new TradeStandIn();
        SERVICES.put(TradeService.class, trade);
        SERVICES.put(CartService.class, trade);
        SERVICES.put(OrderService.class, trade);
        SERVICES.put(PromotionService.class, trade);
        SERVICES.put(LoginService.class, new LoginStandIn());
    }

    /** Init always succeeds. */
    public static void asyncInit(Context context, InitResultCallback callback) {
        // Reports success at once, inside the call, and never calls onFailure; the real SDK
        // initialises in the background and can report failure.
        callback.onSuccess();
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }
}
