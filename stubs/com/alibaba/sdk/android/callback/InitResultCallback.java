/* Stand-in for the Taobao trade and login SDK (a billing and sign-in service): only the members the app calls. */
package com.alibaba.sdk.android.callback;

public interface InitResultCallback {

    void onSuccess();

    void onFailure(int code, String msg);
}
