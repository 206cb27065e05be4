/*
 * Callback pair that receives a request's raw response text on success or on failure.
 */
package com.ralrera.haochima.http;

import android.content.Context;

/**
 * http请求回调接口
 */
public interface RequestResultCallback {

    void onSuccess(Context context, String json);

    void onFail(Context context, String json);

}
