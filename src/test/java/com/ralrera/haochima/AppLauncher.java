package com.ralrera.haochima;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import apiserver.ApiServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a user does (README): the API server stand-in, then MainActivity through its splash,
 * and prints what the app shows. Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /**
     * A JUnit method only so that Robolectric hosts the app. It prints the loaded page and whether
     * the bridge is installed.
     */
    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer(Integer.getInteger("api.port"));
        MainActivity activity = PageDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        WebView webView = (WebView) PageDriver.webView(activity);
        System.out.println("page:   " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("bridge: " + (shadowOf(webView).getJavascriptInterface("mamashaishai") != null ? "mamashaishai" : "none"));
        // Waits for the start-up open to reach the server before stopping it. await gives up
        // quietly after about 5 s.
        PageDriver.await(() -> !server.opens.isEmpty());
        server.stop();
    }
}
