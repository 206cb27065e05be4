/* Stand-in for the Taobao trade and login SDK (a billing and sign-in service): only the members the app calls. */
package com.alibaba.sdk.android.trade.page;

import java.util.Map;

public class ItemDetailPage extends Page {

    public final String itemId;

    public ItemDetailPage(String itemId, Map<String, String> params) {
        super(null);
        this.itemId = itemId;
    }
}
