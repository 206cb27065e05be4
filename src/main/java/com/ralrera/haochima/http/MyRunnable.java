/*
 * Performs one HTTP request on a background thread and reports the result on the main thread. A
 * POST sends the map as a UTF-8 form body, and any other sendType is a GET of the url. Every
 * instance shares one lazily built client held in AnsynHttpRequest.mHttpClient. The callback gets
 * onSuccess only for status 200, and onFail for any other status or an exception, with the body
 * when one was read.
 */
package com.ralrera.haochima.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 在后台执行一次http请求,结果在主线程交给回调
 */
@SuppressWarnings("deprecation")
public class MyRunnable implements Runnable {

    private final int sendType;
    private final Map<String, String> map;
    private final Context context;
    private final RequestResultCallback callBack;
    private final String url;

    public MyRunnable(int sendType, Map<String, String> map, Context context, RequestResultCallback callBack, String url) {
        this.sendType = sendType;
        this.map = map;
        this.context = context;
        this.callBack = callBack;
        this.url = url;
    }

    /**
     * Synchronized so that threads starting at the same moment build only one client; the pooling
     * connection manager lets that one client serve concurrent requests.
     */
    private static synchronized DefaultHttpClient httpClient() {
        if (AnsynHttpRequest.mHttpClient == null) {
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, AnsynHttpRequest.REQUEST_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, AnsynHttpRequest.SO_TIMEOUT);
            AnsynHttpRequest.mHttpClient = new DefaultHttpClient(new PoolingClientConnectionManager(), params);
        }
        return AnsynHttpRequest.mHttpClient;
    }

    @Override
    public void run() {
        String json = null;
        boolean ok = false;
        try {
            HttpUriRequest request;
            if (sendType == AnsynHttpRequest.POST) {
                HttpPost post = new HttpPost(url);
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                // A null map throws here, and the catch below turns that into onFail with a null
                // body.
                for (String key : map.keySet()) {
                    pairs.add(new BasicNameValuePair(key, map.get(key)));
                }
                post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
                request = post;
            } else {
                request = new HttpGet(url);
            }
            HttpResponse response = httpClient().execute(request);
            // The body is read before the status is checked, so a non-200 answer still reaches
            // onFail with its text.
            json = EntityUtils.toString(response.getEntity(), "UTF-8");
            ok = response.getStatusLine().getStatusCode() == 200;
        } catch (Exception e) {
            Log.e(AnsynHttpRequest.TAG, "request failed: " + url, e);
        }
        // Copied into final locals so that the posted Runnable can capture them.
        final String body = json;
        final boolean success = ok;
        // A new Handler on the main looper for each request delivers the callback on the UI thread
        // after the background work ends.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // With a null callback the request is sent and its result ignored.
                if (callBack == null) {
                    return;
                }
                if (success) {
                    callBack.onSuccess(context, body);
                } else {
                    callBack.onFail(context, body);
                }
            }
        });
    }
}
