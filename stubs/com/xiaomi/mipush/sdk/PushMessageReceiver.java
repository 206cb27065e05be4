/* Stand-in for the Xiaomi push SDK: a small working replacement of the push service on the device, with only the members the app calls. */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The app's push receiver: gets the registration result and each command's result. */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    static final String EXTRA_COMMAND_MESSAGE = "command_message";

    @Override
    public final void onReceive(Context context, Intent intent) {
        MiPushCommandMessage message = (MiPushCommandMessage) intent.getSerializableExtra(EXTRA_COMMAND_MESSAGE);
        // Handles command results only; the real receiver also delivers messages.
        if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) {
            onReceiveRegisterResult(context, message);
        } else {
            onCommandResult(context, message);
        }
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
