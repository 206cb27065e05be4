/*
 * Calls two server actions through AnsynHttpRequest GET requests and reads their parameters from
 * FileUtil's preferences. pushBind reports the push registration and tokens, and appOpen reports
 * an app launch with a persistent device UUID. A JSON reply whose "success" is 1 writes state
 * back. pushBind sets IS_PUSHBIND, which PushUtil.setAliasFlag checks before calling pushBind
 * again, and appOpen stores the server's positive nextcheck. Failures are only logged.
 */
package com.ralrera.haochima.util;

import android.content.Context;
import android.util.Log;

import com.ralrera.haochima.http.AnsynHttpRequest;
import com.ralrera.haochima.http.RequestResultCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 静态方法,调用服务端接口
 *
 */
public final class ApiUtil {

    public static final String TAG = ApiUtil.class.getSimpleName();

    /**
     * Stored values that were never saved come back as "", so every parameter is sent, possibly
     * blank. tid and user_id both carry the stored alias.
     */
    public static void pushBind(final Context context) {
        String user_id = FileUtil.loadString(context, PushUtil.ALIAS);
        String channel_id = FileUtil.loadString(context, PushUtil.PUSH_MI_REG_ID);
        String guest_token = FileUtil.loadString(context, "guest_token");
        String access_token = FileUtil.loadString(context, "access_token");
        String appname = FileUtil.loadString(context, "appname");
        String version = FileUtil.loadString(context, "version");

        Map<String, String> map = new HashMap<String, String>();
        map.put("m", "user");
        map.put("a", "push_bind");
        map.put("os", "Android");
        map.put("partner", "xiaomi");
        map.put("appname", appname);
        map.put("ver", version);
        map.put("tid", user_id);
        map.put("user_id", user_id);
        map.put("channel_id", channel_id);
        map.put("guest_token", guest_token);
        map.put("access_token", access_token);
        map.put("type", "app");

        Log.d(TAG, "AnsynHttpRequest pushBind start");
        AnsynHttpRequest.requestByGet(context, map,
                new RequestResultCallback() {
                    @Override
                    public void onSuccess(Context context, String json) {
                        Log.d(TAG, "pushBind onSuccess:" + json);
                        JSONObject object;
                        // A missing or non-integer "success" raises JSONException, which is
                        // caught. That leaves IS_PUSHBIND unset, so the next setAliasFlag call
                        // binds again.
                        if (!FileUtil.isNull(json)) {
                            try {
                                object = new JSONObject(json);
                                int result = object.getInt("success");
                                Log.d(TAG, "pushBind reslut:" + result);
                                if (result == 1) {
                                    FileUtil.saveBoolean(context, PushUtil.IS_PUSHBIND, true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFail(Context context, String json) {
                        Log.d(TAG, "callbackData onFail");
                    }
                });
    }

    /**
     * nextcheck is 0 until a reply has stored one, and it is sent as "0".
     */
    public static void appOpen(final Context context) {
        String tid = FileUtil.loadString(context, PushUtil.ALIAS);
        String uuid = FileUtil.loadString(context, FileUtil.UUID);
        String appname = FileUtil.loadString(context, "appname");
        String version = FileUtil.loadString(context, "version");
        long nextcheck = FileUtil.loadLong(context, FileUtil.NEXTCHECK);
        // The UUID is created only on the first run and saved, so later launches report the same
        // value.
        if (FileUtil.isNull(uuid)) {
            uuid = UUID.randomUUID().toString();
            FileUtil.saveString(context, FileUtil.UUID, uuid);
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("m", "app");
        map.put("a", "open");
        map.put("tid", tid);
        map.put("uuid", uuid);
        map.put("appname", appname);
        map.put("ver", version);
        map.put("nextcheck", Long.toString(nextcheck));

        Log.d(TAG, "AnsynHttpRequest appOpen start");
        AnsynHttpRequest.requestByGet(context, map,
                new RequestResultCallback() {
                    @Override
                    public void onSuccess(Context context, String json) {
                        Log.d(TAG, "appOpen onSuccess:" + json);
                        JSONObject object;
                        if (!FileUtil.isNull(json)) {
                            try {
                                object = new JSONObject(json);
                                int result = object.getInt("success");
                                Log.d(TAG, "appOpen reslut:" + result);
                                if (result == 1) {
                                    // getLong throws JSONException when the key is absent, which
                                    // the catch below absorbs. A zero or negative value keeps the
                                    // previously stored one.
                                    long nextcheck = object.getLong("nextcheck");
                                    if (nextcheck > 0) {
                                        Log.d(TAG, "FileUtil.saveLong nextcheck");
                                        FileUtil.saveLong(context, FileUtil.NEXTCHECK, nextcheck);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFail(Context context, String json) {
                        Log.d(TAG, "callbackData onFail");
                    }
                });
    }

}
