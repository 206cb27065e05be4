/* Stand-in for the Taobao trade and login SDK (a billing and sign-in service): only the members the app calls. */
package com.alibaba.sdk.android.trade.page;

public class PromotionsPage extends Page {

    public PromotionsPage(String type, String param) {
        super(null);
    }
}
