/* Stand-in for the Taobao trade and login SDK (a billing and sign-in service): only the members the app calls. */
package com.alibaba.sdk.android.session.model;

public class User {

    public String id;
    public String nick;
    public String avatarUrl;
}
