/*
 * Robolectric tests of MainActivity as its page sees it. They cover the start URL with its
 * channel, the mamashaishai bridge and the settings it stores, the splash timing, and the launcher
 * shortcut. They also cover the toast, update, share and browser requests the page sends.
 * PageDriver.launch runs the main looper past the splash.
 */
package com.ralrera.haochima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.sdk.android.trade.TradeConfigs;
import com.ralrera.haochima.util.FileUtil;
import com.umeng.update.UmengUpdateAgent;

import java.time.Duration;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Resets SplashScreenInternal.firstShow and PushUtil.MI_PUSH_INITED, which would otherwise
        // carry over from earlier tests in the same sandbox.
        PageDriver.reset();
    }

    /**
     * Counts the INSTALL_SHORTCUT broadcasts the app has sent so far.
     */
    private static long shortcuts(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.stream().filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
    }

    @Test
    public void startLoadsThePageWithChannelAndBridgeAndMakesOneShortcut() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = PageDriver.launch(new Intent(app, MainActivity.class));

        WebView webView = (WebView) PageDriver.webView(activity);
        // The start page gets the channel as a query parameter, which is default in this test
        // setup.
        assertEquals(PageDriver.START + "?channel=default", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("mamashaishai"));
        assertEquals("haochima", FileUtil.loadString(app, "appname"));
        assertEquals("1.0", FileUtil.loadString(app, "version"));
        assertEquals("taobaoH5", TradeConfigs.defaultItemDetailWebViewType);
        assertEquals(1, shortcuts(app));
        Intent shortcut = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
        assertEquals("好吃吗", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        // A second launch in the same application must not broadcast another shortcut.
        PageDriver.launch(new Intent(app, MainActivity.class));
        assertEquals("no second shortcut", 1, shortcuts(app));
    }

    @Test
    public void splashShowsForTenSeconds() {
        // Uses setup rather than PageDriver.launch, so the splash timer is still running and its
        // timing can be measured.
        Robolectric.buildActivity(MainActivity.class).setup();
        PageDriver.idle();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertNotNull(splash);
        // At 9.9 seconds the splash still shows and at 10.1 it is gone, which brackets a
        // ten-second timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertTrue(splash.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(splash.isShowing());
    }

    @Test
    public void bridgeAnswersVersionAndChannelAndStoresSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebView webView = (WebView) PageDriver.webView(PageDriver.launch(new Intent(app, MainActivity.class)));
        assertEquals("1.0", PageDriver.call(webView, "getVersion"));
        assertEquals("default", PageDriver.call(webView, "getChannel"));

        // setParam stores one key and setParams stores each key of a JSON object; all of them can
        // be read back through FileUtil.
        PageDriver.call(webView, "setParam", "guest_token", "g1");
        PageDriver.call(webView, "setParams", "{\"access_token\":\"a1\",\"tid\":\"7\"}");
        assertEquals("g1", FileUtil.loadString(app, "guest_token"));
        assertEquals("a1", FileUtil.loadString(app, "access_token"));
        assertEquals("7", FileUtil.loadString(app, "tid"));
        // Truncated JSON must leave every stored value as it was.
        PageDriver.call(webView, "setParams", "{\"access_token\":");
        assertEquals("malformed: nothing stored", "a1", FileUtil.loadString(app, "access_token"));

        // An empty UMENG_CHANNEL in the manifest metadata makes getChannel fall back to baby07 on
        // the next launch.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "");
        webView = (WebView) PageDriver.webView(PageDriver.launch(new Intent(app, MainActivity.class)));
        assertEquals("baby07", PageDriver.call(webView, "getChannel"));
    }

    @Test
    public void toastUpdateAndCheckverFromThePage() throws Exception {
        WebView webView = (WebView) PageDriver.webView(PageDriver.launch(null));
        PageDriver.call(webView, "toast", "你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        PageDriver.call(webView, "update");
        // update forces a check and shows UmengUpdateAgent.NO_UPDATE as a toast. checkver adds no
        // toast, so the count stays at two; it only logs a line that starts with update:.
        assertEquals(UmengUpdateAgent.NO_UPDATE, ShadowToast.getTextOfLatestToast());
        PageDriver.call(webView, "checkver");
        assertEquals("a quiet check shows nothing", 2, ShadowToast.shownToastCount());
        assertTrue(ShadowLog.getLogsForTag(UmengUpdateAgent.TAG).stream().anyMatch(l -> l.msg.startsWith("update: ")));
    }

    @Test
    public void shareOpensTheShareSheetAndCallsThePageBack() throws Exception {
        MainActivity activity = PageDriver.launch(null);
        CordovaWebView webView = PageDriver.webView(activity);
        // The Cordova bridge must be started before anything Java sends back can be read, and the
        // secret it returns is what sent needs.
        int secret = PageDriver.startBridge(webView);
        PageDriver.call(webView, "share", "{\"title\":\"T\",\"text\":\"good\",\"url\":\"http://a.example/1\",\"callback\":\"shared\"}");

        // The share goes out as a chooser whose EXTRA_INTENT is an ACTION_SEND with subject T, and
        // text and url joined by a space.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("T", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("good http://a.example/1", send.getStringExtra(Intent.EXTRA_TEXT));
        // Delivering RESULT_OK to the activity sends the share result back to the page as a call
        // to the named callback with STATUS_SUCCESS.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(PageDriver.sent(webView, secret).contains("shared(" + UmengShare.STATUS_SUCCESS + ");"));
    }

    @Test
    public void openWebAndOpenLinkStartTheBrowser() throws Exception {
        MainActivity activity = PageDriver.launch(null);
        WebView webView = (WebView) PageDriver.webView(activity);
        // openWeb takes a JSON title and url, while openLink takes a bare url and passes an empty
        // title.
        PageDriver.call(webView, "openWeb", "{\"title\":\"T\",\"url\":\"http://a.example/\"}");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("T", web.getStringExtra("title"));
        assertEquals("http://a.example/", web.getStringExtra("url"));

        PageDriver.call(webView, "openLink", "http://b.example/");
        web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("", web.getStringExtra("title"));
        assertEquals("http://b.example/", web.getStringExtra("url"));
    }
}
