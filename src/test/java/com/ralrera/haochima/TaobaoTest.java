package com.ralrera.haochima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.alibaba.sdk.android.LoginStandIn;
import com.alibaba.sdk.android.TradeStandIn;
import com.alibaba.sdk.android.session.model.User;
import com.alibaba.sdk.android.trade.model.OrderItem;
import com.alibaba.sdk.android.trade.page.ItemDetailPage;
import com.alibaba.sdk.android.trade.page.MyCartsPage;

import java.util.Arrays;

import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaobaoTest {

    private CordovaWebView webView;
    private int secret;

    @Before
    public void setUp() throws Exception {
        PageDriver.reset();
        webView = PageDriver.webView(PageDriver.launch(null));
        secret = PageDriver.startBridge(webView);
    }

    private static User user() {
        User user = new User();
        user.id = "9";
        user.nick = "小明";
        user.avatarUrl = "a.png";
        return user;
    }

    @Test
    public void pagesAndOrdersReachTheTradeServiceUnpaid() throws Exception {
        PageDriver.call(webView, "showItemDetail", "{\"itemId\":\"11\"}");
        assertEquals("11", ((ItemDetailPage) TradeStandIn.lastPage).itemId);
        assertEquals("mm_00000000_0000000_00000000", TradeStandIn.lastTaokeParams.pid);
        PageDriver.call(webView, "showTaoKeItemDetail", "{\"itemId\":\"11\",\"pid\":\"mm_1_2_3\"}");
        assertEquals("mm_1_2_3", TradeStandIn.lastTaokeParams.pid);

        PageDriver.call(webView, "showOrder", "{\"itemId\":\"12\",\"skuId\":\"s1\",\"quantity\":\"2\"}");
        OrderItem item = TradeStandIn.lastOrderItems.get(0);
        assertEquals("12", item.itemId);
        assertEquals("s1", item.skuId);
        assertEquals(2, item.quantity);

        PageDriver.call(webView, "taeAction", "{\"type\":\"showCart\"}");
        assertTrue(TradeStandIn.lastPage instanceof MyCartsPage);
        assertFalse("unpaid: the page is not called", PageDriver.sent(webView, secret).contains("TaobaoTAE"));
    }

    @Test
    public void aPaidTradeCallsThePageWithOrdersJsonAndNick() throws Exception {
        TradeStandIn.payNext(Arrays.asList(101L, 102L));
        PageDriver.call(webView, "showPage", "{\"url\":\"item.htm\",\"title\":\"T\",\"callback\":\"paid\",\"n\":1}");
        assertTrue(PageDriver.sent(webView, secret).contains("javascript:paid('showPage',[101, 102],{\"url\":\"item.htm\",\"n\":1},'');"));

        LoginStandIn.signIn(user());
        TradeStandIn.payNext(Arrays.asList(103L));
        PageDriver.call(webView, "taeAction", "{\"type\":\"myOrders\"}");
        assertTrue(PageDriver.sent(webView, secret).contains("javascript:TaobaoTAE.onPaySuccess('showMyOrders',[103],{},'小明');"));

        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
        Intent web = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", "http://a.example/");
        WebActivity browser = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        ViewGroup content = browser.findViewById(android.R.id.content);
        TradeStandIn.payNext(Arrays.asList(104L));
        PageDriver.call((WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(1), "taeAction", "{\"type\":\"showCart\"}");
        assertTrue("from the browser too", PageDriver.sent(webView, secret).contains("TaobaoTAE.onPaySuccess('showCart',[104],{},'小明');"));
        PageDriver.call(webView, "taeAction", "{\"type\":\"logout\"}");
    }

    @Test
    public void loginChangesReachThePage() throws Exception {
        PageDriver.call(webView, "taeAction", "{\"type\":\"login\"}");
        assertFalse("refused: the page is not told", PageDriver.sent(webView, secret).contains("TaobaoTAE"));
        assertEquals("", PageDriver.call(webView, "getSession"));

        LoginStandIn.signIn(user());
        String logged = "{\"id\":\"9\",\"nick\":\"小明\",\"avatarUrl\":\"a.png\"}";
        assertTrue(PageDriver.sent(webView, secret).contains("javascript:TaobaoTAE.logged(" + logged + ")"));
        assertEquals(logged, PageDriver.call(webView, "getSession"));

        PageDriver.call(webView, "taeAction", "{\"type\":\"logout\"}");
        assertEquals("成功退出", ShadowToast.getTextOfLatestToast());
        assertTrue(PageDriver.sent(webView, secret).contains("javascript:TaobaoTAE.logout()"));
        assertEquals("", PageDriver.call(webView, "getSession"));
    }
}
