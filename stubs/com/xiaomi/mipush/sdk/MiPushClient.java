/* Stand-in for the Xiaomi push SDK: a small working replacement of the push service on the device, with only the members the app calls. */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps, per app, its registration id, topics, aliases and accept time, and reports the registration
 * and each command's result to the app's {@link PushMessageReceiver} by a broadcast, as the service does.
 */
public abstract class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";
    public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    private static final String TOPICS = "topics";
    private static final String ALIASES = "aliases";

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("mipush_service", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId) {
        SharedPreferences sp = store(context);
        String regId = sp.getString("reg_id", null);
        if (regId == null || !appId.equals(sp.getString("app_id", null))) {
            // Unlike the real SDK, whose registration id comes from Xiaomi's push server, this
            // stub makes one on the device from a random UUID with its dashes removed, and keeps
            // it until registerPush is called with another app id.
            regId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("app_id", appId).putString("reg_id", regId).commit();
        }
        report(context, COMMAND_REGISTER, regId);
    }

    public static List<String> getAllTopic(Context context) {
        return new ArrayList<String>(store(context).getStringSet(TOPICS, new HashSet<String>()));
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<String>(store(context).getStringSet(ALIASES, new HashSet<String>()));
    }

    public static void subscribe(Context context, String topic, String category) {
        keep(context, TOPICS, topic, true);
        report(context, COMMAND_SUBSCRIBE_TOPIC, topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        keep(context, TOPICS, topic, false);
        report(context, COMMAND_UNSUBSCRIBE_TOPIC, topic);
    }

    public static void setAlias(Context context, String alias, String category) {
        keep(context, ALIASES, alias, true);
        report(context, COMMAND_SET_ALIAS, alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        keep(context, ALIASES, alias, false);
        report(context, COMMAND_UNSET_ALIAS, alias);
    }

    public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin, String category) {
        String start = String.format("%02d:%02d", startHour, startMin);
        String end = String.format("%02d:%02d", endHour, endMin);
        store(context).edit().putString("accept_time", start + "-" + end).commit();
        report(context, COMMAND_SET_ACCEPT_TIME, start, end);
    }

    private static void keep(Context context, String key, String value, boolean add) {
        Set<String> values = new HashSet<String>(store(context).getStringSet(key, new HashSet<String>()));
        if (add) {
            values.add(value);
        } else {
            values.remove(value);
        }
        store(context).edit().putStringSet(key, values).commit();
    }

    private static void report(Context context, String command, String... arguments) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        // Every command is reported here with ErrorCode.SUCCESS, whereas the real service can
        // report a failure code.
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND_MESSAGE,
                new MiPushCommandMessage(command, Arrays.asList(arguments), ErrorCode.SUCCESS));
        context.sendBroadcast(intent);
    }
}
