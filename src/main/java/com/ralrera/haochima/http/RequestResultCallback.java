package com.ralrera.haochima.http;

import android.content.Context;

/**
 * http请求回调接口
 */
public abstract interface RequestResultCallback {

    public abstract void onSuccess(Context context, String json);

    public abstract void onFail(Context context, String json);

}
