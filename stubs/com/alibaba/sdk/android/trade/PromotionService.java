/* Stand-in for the Taobao trade and login SDK (a billing and sign-in service): only the members the app calls. */
package com.alibaba.sdk.android.trade;

import android.app.Activity;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;

public interface PromotionService {

    void showETicketDetail(Activity activity, long orderId, TradeProcessCallback callback);
}
