/* Stand-in for the Umeng update agent: there is no update server, so no newer version is ever offered. */
package com.umeng.update;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class UmengUpdateAgent {

    public static final String TAG = "UmengUpdateAgent";
    public static final String NO_UPDATE = "当前已是最新版本";

    /** The user asked to update now: says that there is no newer version. */
    public static void forceUpdate(Context context) {
        Log.i(TAG, "forceUpdate: " + NO_UPDATE);
        Toast.makeText(context, NO_UPDATE, Toast.LENGTH_SHORT).show();
    }

    /** A quiet check: shows something only when a newer version exists, which never happens here. */
    public static void update(Context context) {
        Log.i(TAG, "update: " + NO_UPDATE);
    }
}
