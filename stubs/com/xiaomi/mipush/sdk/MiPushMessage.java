/* Stand-in for the Xiaomi push SDK: a small working replacement of the push service on the device, with only the members the app calls. */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** A pushed message, handed to the app under the extra "key_message" when its notification is opened. */
public class MiPushMessage implements Serializable {

    private final HashMap<String, String> extra;

    public MiPushMessage(Map<String, String> extra) {
        this.extra = new HashMap<String, String>(extra);
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
