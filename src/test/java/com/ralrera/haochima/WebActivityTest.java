/*
 * Robolectric tests for WebActivity. Each test starts the activity from an intent with title and
 * url extras. The tests check the title bar text, back and close navigation over the web view's
 * history, which URL schemes may keep loading, and the share, openWeb and openLink calls a page
 * makes. The open, webView and head helpers build the activity, pull its WebView out by child
 * position and read the title bar text, while page calls go through PageDriver.
 */
package com.ralrera.haochima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /** A real WebView allows CookieSyncManager.getInstance() once made; Robolectric's wants this first. */
    @Before
    public void setUp() {
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
    }

    private static WebActivity open(String title, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // views, web view client and chrome client exist before a test reads them.
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static WebView webView(WebActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on the layout root being a ViewGroup whose child at index 1 is the WebView;
        // reordering the layout makes every test fail with a ClassCastException here.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
    }

    private static String head(WebActivity activity) {
        return ((TextView) activity.findViewById(R.id.web_view_title_bar_title)).getText().toString();
    }

    @Test
    public void headShowsTheGivenTitleOrThePagesCutTitleAndSetTitle() throws Exception {
        assertEquals("T", head(open("T", "http://a.example/")));

        // With an empty title the head shows the loading text until the page reports its own
        // title.
        WebActivity activity = open("", "http://a.example/");
        WebView webView = webView(activity);
        assertEquals("http://a.example/", shadowOf(webView).getLastLoadedUrl());
        assertEquals("加载中...", head(activity));
        // Thirteen wide characters weigh 26 narrow units, over the limit of 24, so the first
        // twelve are kept and "..." is added.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "一二三四五六七八九十一二三");
        assertEquals("一二三四五六七八九十一二...", head(activity));
        // The head already shows a page title, so this second received title is not taken.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "later");
        assertEquals("only while loading", "一二三四五六七八九十一二...", head(activity));

        // Unlike a received title, a title set by the page replaces the head even after loading.
        PageDriver.call(webView, "setTitle", "新标题");
        assertEquals("新标题", head(activity));
    }

    @Test
    public void subStringCountsWideCharactersTwice() {
        // A limit of 12 allows 24 narrow units, so 26 letters are cut to 24; in the next line "ab"
        // takes 2 units and eleven wide characters take 22, and "short" at 5 units is left whole.
        assertEquals("abcdefghijklmnopqrstuvwx...", WebActivity.subString("abcdefghijklmnopqrstuvwxyz", 12, "..."));
        assertEquals("ab一二三四五六七八九十一...", WebActivity.subString("ab一二三四五六七八九十一二", 12, "..."));
        assertEquals("short", WebActivity.subString("short", 12, "..."));
    }

    /** The pages the browser has been through, in order (Robolectric's web view loads none itself). */
    private static WebView visited(WebActivity activity, String... urls) {
        WebView webView = webView(activity);
        for (String url : urls) {
            shadowOf(webView).pushEntryToHistory(url);
        }
        return webView;
    }

    @Test
    public void backGoesThroughHistoryOverTheTaokeHopAndCloseFinishes() throws Exception {
        WebActivity activity = open("T", "http://a.example/");
        WebView webView = visited(activity, "http://a.example/", "http://b.example/");
        // The title bar's back button steps back one entry in the web view history, here from b to
        // a.
        activity.findViewById(R.id.web_view_title_bar_back_button).performClick();
        assertEquals("http://a.example/", webView.getUrl());

        // The entry before the current page is an s.click.taobao.com hop, so back must skip it
        // rather than land on it.
        webView = visited(activity, "http://s.click.taobao.com/t?e=1", "http://item.example/1");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("two steps over the hop", "http://a.example/", webView.getUrl());
        assertFalse(activity.isFinishing());
        webView = visited(activity, "http://b.example/");
        Object bridge = shadowOf(webView).getJavascriptInterface("mamashaishai");
        // The bridge's class need not be public, and reflectively invoking a public method
        // declared in a non-public class throws IllegalAccessException unless setAccessible is
        // set.
        Method back = bridge.getClass().getMethod("back");
        back.setAccessible(true);
        // get() waits for the bridge call to return, and rethrows any failure wrapped in
        // ExecutionException, before the URL is checked.
        Executors.newSingleThreadExecutor().submit(() -> back.invoke(bridge)).get();
        assertEquals("the page's call comes on the bridge thread, the web view moves on the UI thread", "http://b.example/", webView.getUrl());
        PageDriver.idle();
        assertEquals("http://a.example/", webView.getUrl());
        // Backing out when the history cannot go further finishes the activity instead of staying
        // on the page.
        PageDriver.call(webView, "back");
        assertTrue("nothing to go back to", activity.isFinishing());

        WebActivity hop = open("T", "http://s.click.taobao.com/t?e=1");
        // The only entry behind the item is the hop itself, so back finishes rather than returning
        // to it.
        visited(hop, "http://s.click.taobao.com/t?e=1", "http://item.example/1");
        hop.findViewById(R.id.web_view_title_bar_back_button).performClick();
        assertTrue("only the hop behind", hop.isFinishing());

        WebActivity closed = open("T", "http://a.example/");
        closed.findViewById(R.id.web_view_title_bar_close_button).performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void onlyHttpHttpsAndFilePagesLoad() {
        WebActivity activity = open("T", "http://a.example/");
        // A one-element array lets the anonymous WebView below count calls while the local stays
        // final.
        final int[] stopped = new int[1];
        WebView view = new WebView(activity) {
            @Override
            public void stopLoading() {
                stopped[0]++;
            }
        };
        for (String url : new String[] {"http://a/", "https://a/", "file:///android_asset/a.html"}) {
            shadowOf(webView(activity)).getWebViewClient().onPageStarted(view, url, null);
        }
        assertEquals(0, stopped[0]);
        shadowOf(webView(activity)).getWebViewClient().onPageStarted(view, "tel:10086", null);
        assertEquals(1, stopped[0]);
    }

    @Test
    public void shareAndOpenWebFromTheBrowser() throws Exception {
        WebActivity activity = open("T", "http://a.example/");
        WebView webView = webView(activity);
        // The JSON names "shared" as the page function to call with the share result.
        PageDriver.call(webView, "share", "{\"title\":\"T\",\"text\":\"x\",\"url\":\"http://a.example/\",\"callback\":\"shared\"}");
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Cancelling the chooser makes the activity load a javascript: URL that calls the page's
        // callback with the cancel status.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:shared(" + UmengShare.STATUS_CANCEL + ");", shadowOf(webView).getLastLoadedUrl());

        // openWeb starts a new WebActivity carrying the given title, and openLink passes its URL
        // through as the url extra.
        PageDriver.call(webView, "openWeb", "{\"title\":\"T2\",\"url\":\"http://b.example/\"}");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("T2", web.getStringExtra("title"));
        PageDriver.call(webView, "openLink", "http://c.example/");
        assertEquals("http://c.example/", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }
}
