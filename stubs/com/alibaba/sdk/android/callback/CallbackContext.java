/* Stand-in for the Taobao trade and login SDK (a billing and sign-in service): only the members the app calls. */
package com.alibaba.sdk.android.callback;

import android.content.Intent;

public class CallbackContext {

    /** The SDK's own pages are never shown here, so no result is theirs. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
