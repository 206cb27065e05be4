/* Stand-in for the Taobao trade and login SDK (a billing and sign-in service): only the members the app calls. */
package com.alibaba.sdk.android.login;

import android.app.Activity;

import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.login.callback.LogoutCallback;
import com.alibaba.sdk.android.session.SessionListener;
import com.alibaba.sdk.android.session.model.Session;

public interface LoginService {

    void setSessionListener(SessionListener listener);

    Session getSession();

    void showLogin(Activity activity, LoginCallback callback);

    void logout(Activity activity, LogoutCallback callback);
}
