package com.ralrera.haochima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.sdk.android.trade.TradeConfigs;
import com.ralrera.haochima.util.FileUtil;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        PageDriver.reset();
    }

    private static long shortcuts(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.stream().filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
    }

    @Test
    public void startLoadsThePageWithChannelAndBridgeAndMakesOneShortcut() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = PageDriver.launch(new Intent(app, MainActivity.class));

        WebView webView = (WebView) PageDriver.webView(activity);
        assertEquals(PageDriver.START + "?channel=default", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("mamashaishai"));
        assertEquals("haochima", FileUtil.loadString(app, "appname"));
        assertEquals("1.0", FileUtil.loadString(app, "version"));
        assertEquals("taobaoH5", TradeConfigs.defaultItemDetailWebViewType);
        assertEquals(1, shortcuts(app));
        Intent shortcut = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
        assertEquals("好吃吗", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        PageDriver.launch(new Intent(app, MainActivity.class));
        assertEquals("no second shortcut", 1, shortcuts(app));
    }

    @Test
    public void splashShowsForTenSeconds() {
        Robolectric.buildActivity(MainActivity.class).setup();
        PageDriver.idle();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertNotNull(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertTrue(splash.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(splash.isShowing());
    }
}
