/*
 * Stand-in for the Cordova push plugin: hands push JSON to the page through the Cordova web view it is
 * initialised with, calling the function the page named ("ecb") when it registered.
 */
package com.phonegap.plugins;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushPlugin extends CordovaPlugin {

    private static CordovaWebView gWebView;
    private static String gECB;
    private static JSONObject gCachedExtras;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        gWebView = webView;
    }

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        if (!"register".equals(action)) {
            return false;
        }
        // The real plugin also registers with GCM using the page's senderID here; this stub does
        // not.
        gECB = data.getJSONObject(0).getString("ecb");
        callbackContext.success();
        if (gCachedExtras != null) {
            sendExtras(gCachedExtras);
            gCachedExtras = null;
        }
        return true;
    }

    /** Keeps the extras of the message that launched the app until the page registers. */
    public static void setExtras(JSONObject extras) {
        gCachedExtras = extras;
    }

    public static void sendExtras(JSONObject extras) {
        sendJavascript(extras);
    }

    public static void sendToken(JSONObject token) {
        sendJavascript(token);
    }

    private static void sendJavascript(JSONObject json) {
        if (gECB != null && gWebView != null) {
            gWebView.sendJavascript(gECB + "(" + json.toString() + ")");
        }
    }
}
