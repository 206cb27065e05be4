/* Stand-in for the Taobao trade and login SDK (a billing and sign-in service): only the members the app calls. */
package com.alibaba.sdk.android.session.model;

public class Session {

    private final User user;

    public Session(User user) {
        this.user = user;
    }

    public boolean isLogin() {
        return user != null;
    }

    public User getUser() {
        return user;
    }
}
