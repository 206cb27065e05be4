/* Stand-in for the Taobao trade and login SDK (a billing and sign-in service): only the members the app calls. */
package com.alibaba.sdk.android;

import android.app.Activity;

import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.login.callback.LogoutCallback;
import com.alibaba.sdk.android.session.SessionListener;
import com.alibaba.sdk.android.session.model.Session;
import com.alibaba.sdk.android.session.model.User;

/** No one is signed in and showLogin fails; only a test's own {@link #signIn} signs a user in. */
public class LoginStandIn implements LoginService {

    public static final int LOGIN_REFUSED = 10004;

    private static Session session = new Session(null);
    private static SessionListener listener;

    /** Test hook: signs the user in and tells the session listener. */
    public static void signIn(User user) {
        changeSession(new Session(user));
    }

    private static void changeSession(Session newSession) {
        session = newSession;
        if (listener != null) {
            listener.onStateChanged(session);
        }
    }

    @Override
    public void setSessionListener(SessionListener sessionListener) {
        listener = sessionListener;
    }

    @Override
    public Session getSession() {
        return session;
    }

    @Override
    public void showLogin(Activity activity, LoginCallback callback) {
        callback.onFailure(LOGIN_REFUSED, "sign-in is not available");
    }

    @Override
    public void logout(Activity activity, LogoutCallback callback) {
        changeSession(new Session(null));
        callback.onSuccess();
    }
}
