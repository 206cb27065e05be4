/*
 * Builds request URLs against one base endpoint and hands GET or POST work to a thread pool, with
 * the outcome reported through a RequestResultCallback. requestByGet encodes each map entry into a
 * query string, while requestByPost passes the map on unchanged. Both end in doAsynRequest, which
 * checks connectivity first.
 */
package com.ralrera.haochima.http;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 异步http请求,以回调的方式获取结果
 */
public class AnsynHttpRequest {

    public static final String TAG = AnsynHttpRequest.class.getSimpleName();

    /**
     * 请求超时
     */
    public static final int REQUEST_TIMEOUT = 10 * 1000;//设置请求超时10秒钟
    /**
     * 响应超时
     */
    public static final int SO_TIMEOUT = 10 * 1000;  //设置等待数据超时时间10秒钟

    /**
     * 请求类型:POST
     */
    static final int POST = 1;

    /**
     * 请求类型:GET
     */
    static final int GET = 2;

    /**
     * WEBSITE URL
     */
    public static final String BASE_URL = System.getProperty("haochima.base_url", "http://app-server.example/index.php");

    public static DefaultHttpClient mHttpClient;

    /**
     * The map's keys are iterated in the map's own order, so parameter order is not fixed for a
     * HashMap.
     */
    public static void requestByGet(Context context, Map<String, String> map, RequestResultCallback callBack) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(BASE_URL);
        buffer.append("?");
        if (map != null && map.size() > 0) {
            for (String key : map.keySet()) {
                buffer.append(key).append("=").append(Encoder.encode(map.get(key))).append("&");
            }
        }
        // Every pass leaves a trailing "&", and an empty or null map leaves the "?". The substring
        // below drops that last character: {m=app} gives BASE_URL?m=app, and no entries gives just
        // BASE_URL.
        String requestUrl = buffer.toString();
        // 去掉末尾的 "&" 或 "?"
        requestUrl = requestUrl.substring(0, requestUrl.length() - 1);
        Log.d(TAG, requestUrl);
        doAsynRequest(GET, null, context, callBack, requestUrl);
    }

    /**
     * The map must not be null here, because map.toString() in the log call would throw a
     * NullPointerException.
     */
    public static void requestByPost(Context context, Map<String, String> map, RequestResultCallback callBack) {
        String requestUrl = BASE_URL;
        Log.d(TAG, requestUrl + map.toString());
        doAsynRequest(POST, map, context, callBack, requestUrl);
    }

    /**
     * When offline, onFail is called at once on the caller's thread with a null json, and nothing
     * is queued. Otherwise a MyRunnable goes to ThreadPoolUtils.
     */
    private static void doAsynRequest(int sendType, Map<String, String> map, Context context, RequestResultCallback callBack, String url) {
        if (!Network.checkNetWork(context)) {
            if (callBack != null) {
                callBack.onFail(context, null);
            }
        } else {
            ThreadPoolUtils.execute(new MyRunnable(sendType, map, context, callBack, url));
        }
    }
}
