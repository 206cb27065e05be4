/*
 * Robolectric tests of the Taobao trade and login calls on the app's bridge. Item, order and cart
 * pages are sent to TradeStandIn, and paid trades and login changes are reported to the page as
 * javascript: calls. The browser bridge in WebActivity answers only the app's own pages. Each test
 * launches MainActivity and starts the Cordova bridge, so that sent can read what reached the
 * page.
 */
package com.ralrera.haochima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.ralrera.haochima.http.AnsynHttpRequest;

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

    /**
     * The session JSON expected for user(), both from getSession and in TaobaoTAE.logged.
     */
    private static final String LOGGED = "{\"id\":\"9\",\"nick\":\"小明\",\"avatarUrl\":\"a.png\"}";

    private CordovaWebView webView;
    private int secret;

    @Before
    public void setUp() throws Exception {
        PageDriver.reset();
        webView = PageDriver.webView(PageDriver.launch(null));
        secret = PageDriver.startBridge(webView);
    }

    /**
     * Builds the signed-in user whose id, nick and avatar make up LOGGED.
     */
    private static User user() {
        User user = new User();
        user.id = "9";
        user.nick = "小明";
        user.avatarUrl = "a.png";
        return user;
    }

    /** The bridge of a browser that has started loading url, as WebActivity's web view reports it. */
    private static WebView browser(String url) {
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
        Intent web = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url);
        ViewGroup content = Robolectric.buildActivity(WebActivity.class, web).setup().get().findViewById(android.R.id.content);
        // The web view is the second child of the activity's first content child.
        WebView webView = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        // Reporting a page start sets the url that the browser bridge checks before it answers.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        return webView;
    }

    @Test
    public void pagesAndOrdersReachTheTradeServiceUnpaid() throws Exception {
        PageDriver.call(webView, "showItemDetail", "{\"itemId\":\"11\"}");
        assertEquals("11", ((ItemDetailPage) TradeStandIn.lastPage).itemId);
        // When the request has no pid, showItemDetail uses the fixed default pid;
        // showTaoKeItemDetail uses the pid it is given.
        assertEquals("mm_00000000_0000000_00000000", TradeStandIn.lastTaokeParams.pid);
        PageDriver.call(webView, "showTaoKeItemDetail", "{\"itemId\":\"11\",\"pid\":\"mm_1_2_3\"}");
        assertEquals("mm_1_2_3", TradeStandIn.lastTaokeParams.pid);

        // quantity arrives as a string and becomes the int 2.
        PageDriver.call(webView, "showOrder", "{\"itemId\":\"12\",\"skuId\":\"s1\",\"quantity\":\"2\"}");
        OrderItem item = TradeStandIn.lastOrderItems.get(0);
        assertEquals("12", item.itemId);
        assertEquals("s1", item.skuId);
        assertEquals(2, item.quantity);
        // An order without a quantity is refused, so the last order is still item 12.
        PageDriver.call(webView, "showOrder", "{\"itemId\":\"13\"}");
        assertEquals("no quantity: nothing ordered", "12", TradeStandIn.lastOrderItems.get(0).itemId);

        PageDriver.call(webView, "taeAction", "{\"type\":\"showCart\"}");
        assertTrue(TradeStandIn.lastPage instanceof MyCartsPage);
        // Without a payment, the page receives no TaobaoTAE call.
        assertFalse("unpaid: the page is not called", PageDriver.sent(webView, secret).contains("TaobaoTAE"));
    }

    @Test
    public void aPaidTradeCallsThePageWithOrdersJsonAndNick() throws Exception {
        // payNext makes the next trade report these order ids as paid.
        TradeStandIn.payNext(Arrays.asList(101L, 102L));
        PageDriver.call(webView, "showPage", "{\"url\":\"item.htm\",\"title\":\"T\",\"callback\":\"paid\",\"n\":1}");
        // The callback named in the request gets the action, the order ids, the request without
        // title and callback, and the nick, which is empty while no one is signed in.
        assertTrue(PageDriver.sent(webView, secret).contains("javascript:paid('showPage',[101, 102],{\"url\":\"item.htm\",\"n\":1},\"\");"));

        LoginStandIn.signIn(user());
        TradeStandIn.payNext(Arrays.asList(103L));
        PageDriver.call(webView, "taeAction", "{\"type\":\"myOrders\"}");
        // Without a callback, the report goes to TaobaoTAE.onPaySuccess, here with the signed-in
        // nick.
        assertTrue(PageDriver.sent(webView, secret).contains("javascript:TaobaoTAE.onPaySuccess('showMyOrders',[103],{},\"小明\");"));

        TradeStandIn.payNext(Arrays.asList(104L));
        // A list page in BASE_URL's directory counts as the app's own, so a trade from it also
        // reports to the main page.
        PageDriver.call(browser(AnsynHttpRequest.BASE_URL.replace("index.php", "list.html")), "taeAction", "{\"type\":\"showCart\"}");
        assertTrue("from the browser too", PageDriver.sent(webView, secret).contains("TaobaoTAE.onPaySuccess('showCart',[104],{},\"小明\");"));
        PageDriver.call(webView, "taeAction", "{\"type\":\"logout\"}");
    }

    @Test
    public void loginChangesReachThePage() throws Exception {
        // A login that does not complete tells the page nothing and leaves the session empty.
        PageDriver.call(webView, "taeAction", "{\"type\":\"login\"}");
        assertFalse("refused: the page is not told", PageDriver.sent(webView, secret).contains("TaobaoTAE"));
        assertEquals("", PageDriver.call(webView, "getSession"));

        LoginStandIn.signIn(user());
        // Signing in reaches the page as TaobaoTAE.logged with the session JSON.
        assertTrue(PageDriver.sent(webView, secret).contains("javascript:TaobaoTAE.logged(" + LOGGED + ")"));
        assertEquals(LOGGED, PageDriver.call(webView, "getSession"));

        PageDriver.call(webView, "taeAction", "{\"type\":\"logout\"}");
        // Logout shows a toast, tells the page, and empties the session.
        assertEquals("成功退出", ShadowToast.getTextOfLatestToast());
        assertTrue(PageDriver.sent(webView, secret).contains("javascript:TaobaoTAE.logout()"));
        assertEquals("", PageDriver.call(webView, "getSession"));
    }

    @Test
    public void theBrowsersBridgeGivesSessionAndTradeOnlyToTheAppsOwnPages() throws Exception {
        LoginStandIn.signIn(user());
        // Asset pages and pages beside BASE_URL are both given the session.
        assertEquals(LOGGED, PageDriver.call(browser("file:///android_asset/www/list.html"), "getSession"));
        WebView own = browser(AnsynHttpRequest.BASE_URL.replace("index.php", "list.html"));
        assertEquals(LOGGED, PageDriver.call(own, "getSession"));

        // A page on another host gets an empty session and cannot open trade pages.
        WebView other = browser("http://a.example/");
        assertEquals("", PageDriver.call(other, "getSession"));
        TradeStandIn.lastPage = null;
        PageDriver.call(other, "taeAction", "{\"type\":\"showCart\"}");
        assertNull(TradeStandIn.lastPage);
        // The check follows the latest page start, so a link followed away from the app's page
        // loses access.
        shadowOf(own).getWebViewClient().onPageStarted(own, "http://a.example/", null);
        assertEquals("a link followed from the app's page", "", PageDriver.call(own, "getSession"));
        // A logout from a foreign page is ignored, so the main page is still signed in.
        PageDriver.call(own, "taeAction", "{\"type\":\"logout\"}");
        assertEquals("still signed in", LOGGED, PageDriver.call(webView, "getSession"));
        PageDriver.call(webView, "taeAction", "{\"type\":\"logout\"}");
    }
}
