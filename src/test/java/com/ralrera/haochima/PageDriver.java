package com.ralrera.haochima;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.ralrera.haochima.util.PushUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CordovaWebView;
import org.robolectric.Robolectric;

/** Drives the app as its page does: the bridge it calls, and what Java sends back to it. */
final class PageDriver {

    /**
     * The page MainActivity loads; it is also the origin given when the bridge is started.
     */
    static final String START = "file:///android_asset/www/index.html";

    /** Static state that the app and Cordova keep between tests of one sandbox. */
    static void reset() throws Exception {
        // firstShow is static Cordova state. Setting it back to true through reflection lets the
        // next launch show the splash again.
        Field firstShow = Class.forName("org.apache.cordova.SplashScreenInternal").getDeclaredField("firstShow");
        firstShow.setAccessible(true);
        firstShow.setBoolean(null, true);
        // Allows push initialisation to run again in the next test.
        PushUtil.MI_PUSH_INITED = false;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: the answer comes back from a background thread. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 10 ms intervals, about 5 s. It returns without failing when
        // time runs out, so callers assert afterwards.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Runs main-thread callbacks posted from background threads, such as MyRunnable's
            // answer.
            idle();
        }
    }

    /** Launches MainActivity and runs the main looper through the splash. */
    static MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // 11 s of idling covers the 10 s splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        return activity;
    }

    static CordovaWebView webView(MainActivity activity) {
        // The CordovaWebView is looked up by view id 100.
        return (CordovaWebView) activity.findViewById(100);
    }

    /** Calls a method of the web view's bridge "mamashaishai" as the page's JavaScript would. */
    static Object call(WebView webView, String method, Object... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("mamashaishai");
        for (Method m : bridge.getClass().getMethods()) {
            // Matches by name and argument count only, so the first overload with that count wins
            // and argument types are not checked.
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                Object result = m.invoke(bridge, args);
                // Idles so that work the bridge posts to the main thread, such as ShareHandler
                // messages, is done before returning.
                idle();
                return result;
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** Starts the page's end of the Cordova bridge as cordova.js does (polling mode); returns its secret. */
    static int startBridge(CordovaWebView webView) {
        final String[] secret = new String[1];
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                secret[0] = ((JsPromptResult) r).getStringResult();
            }
        });
        // The "gap_init:0" prompt starts Cordova's bridge in polling mode. Its answer is the
        // secret needed by exec and retrieveJsMessages, and parseInt throws if no answer came.
        webView.getWebChromeClient().onJsPrompt(webView, START, "", "gap_init:0", result);
        return Integer.parseInt(secret[0]);
    }

    /** Calls the page's cordova.exec(service, action, args) through the bridge; returns the JavaScript sent back with it. */
    static String exec(CordovaWebView webView, int secret, String service, String action, String args) throws Exception {
        Object exposed = shadowOf((WebView) webView).getJavascriptInterface("_cordovaNative");
        Method m = exposed.getClass().getMethod("exec", int.class, String.class, String.class, String.class, String.class);
        m.setAccessible(true);
        // The callback id is the service name followed by "1".
        String messages = (String) m.invoke(exposed, secret, service, action, service + "1", args);
        // null means nothing is queued. Returning "" keeps callers' contains checks working.
        return messages == null ? "" : messages;
    }

    /** The JavaScript that Java has sent to the page since the last look. */
    static String sent(CordovaWebView webView, int secret) throws Exception {
        // Idles first so that messages posted to the main thread are queued before they are read.
        idle();
        Object exposed = shadowOf((WebView) webView).getJavascriptInterface("_cordovaNative");
        Method m = exposed.getClass().getMethod("retrieveJsMessages", int.class, boolean.class);
        m.setAccessible(true);
        String messages = (String) m.invoke(exposed, secret, false);
        return messages == null ? "" : messages;
    }
}
