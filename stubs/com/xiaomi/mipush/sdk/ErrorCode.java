/* Stand-in for the Xiaomi push SDK: a small working replacement of the push service on the device, with only the members the app calls. */
package com.xiaomi.mipush.sdk;

public class ErrorCode {

    public static final long SUCCESS = 0;
}
