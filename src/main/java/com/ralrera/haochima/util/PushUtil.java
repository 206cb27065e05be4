/*
 * Keeps Xiaomi push state in step with values stored through FileUtil: a topic, the "all" topic,
 * an alias and accepted delivery hours. Each setter saves the wanted value first. Once a
 * registration id is stored, it clears the matching IS_ flag and issues MiPushClient calls. The
 * *Flag methods set those flags true, so a false flag marks work still pending. checkBind stores a
 * registration id and either replays everything when the id changed or retries only unflagged
 * items. setAliasFlag also triggers ApiUtil.pushBind and passes token info to PushPlugin.
 */
package com.ralrera.haochima.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.phonegap.plugins.PushPlugin;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 静态方法,保存Push基础数据或常用变量
 *
 */
public final class PushUtil {

    public static final String TAG = "PushUtil";
    public static boolean MI_PUSH_INITED = false;

    public static final String APP_ID = "YOUR_MI_PUSH_APP_ID";
    public static final String ALIAS = "tid";
    public static final String TOPIC = "topic";
    public static final String TOPICALL = "all";

    /**
     * Four comma-separated integers, used in order as start hour, start minute, end hour and end
     * minute, which means 8:00 to 23:30.
     */
    public static final String DEFAULT_TIME = "8,0,23,30";
    public static final String ACCEPTTIME = "accepttime";

    public static final String PUSH_MI_REG_ID = "push_mi_reg_id";

    public static final String IS_TOPIC = "is_topic";
    public static final String IS_TOPICALL = "is_topicall";
    public static final String IS_ALIAS = "is_alias";
    public static final String IS_PUSHBIND = "is_pushbind";
    public static final String IS_ACCEPTTIME = "is_accepttime";

    public static void setTopic(Context context, String tag) {
        Log.d(TAG, "setTopic is called. " + tag);
        String old_tag = FileUtil.loadString(context, PushUtil.TOPIC);
        boolean is_topic = FileUtil.loadBoolean(context, PushUtil.IS_TOPIC, false);
        boolean is_topicall = FileUtil.loadBoolean(context, PushUtil.IS_TOPICALL, false);
        String push_mi_reg_id = FileUtil.loadString(context, PushUtil.PUSH_MI_REG_ID);

        // Saved before any check, so checkBind can replay the topic once a registration id
        // arrives.
        FileUtil.saveString(context, PushUtil.TOPIC, tag);

        if (!FileUtil.isNull(push_mi_reg_id)) {
            boolean toSubscribe = true;

            // Reconciles only when the topic is unconfirmed or has changed. For subscriptions
            // [all, a, b] and tag b, a is unsubscribed, b is kept, and no new subscribe is needed.
            // "all" is always left alone.
            if (!is_topic || !TextUtils.equals(tag, old_tag)) {
                List<String> tags = new ArrayList<String>();
                List<String> topics = MiPushClient.getAllTopic(context);
                for (String item : topics) tags.add(item);

                for (String item : tags) {
                    if (item.equals(tag)) {
                        toSubscribe = false;
                    } else if (!item.equals(TOPICALL)) {
                        MiPushClient.unsubscribe(context, item, null);
                    }
                }
            }

            // toSubscribe also stays true when the block above is skipped. So a confirmed,
            // unchanged topic is subscribed again, and its flag is cleared until setTopicFlag
            // confirms it.
            if (toSubscribe) {
                FileUtil.saveBoolean(context, PushUtil.IS_TOPIC, false);
                MiPushClient.subscribe(context, tag, null);
            }

            // "all" is re-requested whenever its confirmation flag is false.
            if (!is_topicall) {
                FileUtil.saveBoolean(context, PushUtil.IS_TOPICALL, false);
                MiPushClient.subscribe(context, TOPICALL, null);
            }
        } else {
            // Without a registration id, no client call is made. A changed topic only marks the
            // flag stale for checkBind to replay.
            if (!TextUtils.equals(tag, old_tag)) {
                FileUtil.saveBoolean(context, PushUtil.IS_TOPIC, false);
            }
        }
    }

    /**
     * A confirmation for "all" or for the stored topic sets its flag. A confirmation for any other
     * tag clears IS_TOPIC, because that tag is no longer the wanted one.
     */
    public static void setTopicFlag(Context context, String tag) {
        Log.d(TAG, "setTopicFlag is called. " + tag);
        String old_tag = FileUtil.loadString(context, PushUtil.TOPIC);
        if (tag.equals(TOPICALL)) {
            FileUtil.saveBoolean(context, PushUtil.IS_TOPICALL, true);
        } else if (tag.equals(old_tag)) {
            FileUtil.saveBoolean(context, PushUtil.IS_TOPIC, true);
        } else {
            FileUtil.saveBoolean(context, PushUtil.IS_TOPIC, false);
        }
    }

    /**
     * Mirrors setTopic for the alias, except that every other existing alias is unset, with no
     * exemption.
     */
    public static void setAlias(Context context, String alias) {
        Log.d(TAG, "setAlias is called. " + alias);
        String old_alias = FileUtil.loadString(context, PushUtil.ALIAS);
        boolean is_alias = FileUtil.loadBoolean(context, PushUtil.IS_ALIAS, false);
        String push_mi_reg_id = FileUtil.loadString(context, PushUtil.PUSH_MI_REG_ID);

        FileUtil.saveString(context, PushUtil.ALIAS, alias);

        if (!FileUtil.isNull(push_mi_reg_id)) {
            boolean toSetAlias = true;

            if (!is_alias || !TextUtils.equals(alias, old_alias)) {
                List<String> aliases = new ArrayList<String>();
                List<String> allAlias = MiPushClient.getAllAlias(context);
                for (String item : allAlias) aliases.add(item);

                for (String item : aliases) {
                    if (item.equals(alias)) {
                        toSetAlias = false;
                    } else {
                        MiPushClient.unsetAlias(context, item, null);
                    }
                }
            }

            // Stays true when reconciliation is skipped, so a confirmed, unchanged alias is set
            // again and its flag cleared.
            if (toSetAlias) {
                FileUtil.saveBoolean(context, PushUtil.IS_ALIAS, false);
                MiPushClient.setAlias(context, alias, null);
            }
        } else {
            // Without a registration id, only a changed alias clears IS_ALIAS.
            if (!TextUtils.equals(alias, old_alias)) {
                FileUtil.saveBoolean(context, PushUtil.IS_ALIAS, false);
            }
        }
    }

    /**
     * IS_ALIAS becomes true only when the confirmed alias equals the stored one.
     */
    public static void setAliasFlag(Context context, String alias) {
        Log.d(TAG, "setAliasFlag is called. " + alias);
        String old_alias = FileUtil.loadString(context, PushUtil.ALIAS);
        String push_mi_reg_id = FileUtil.loadString(context, PushUtil.PUSH_MI_REG_ID);
        boolean is_pushbind = FileUtil.loadBoolean(context, PushUtil.IS_PUSHBIND, false);
        if (alias.equals(old_alias)) {
            FileUtil.saveBoolean(context, PushUtil.IS_ALIAS, true);
        } else {
            FileUtil.saveBoolean(context, PushUtil.IS_ALIAS, false);
        }

        // Binding is retried on each confirmation until a pushBind reply with success 1 sets
        // IS_PUSHBIND. checkBind clears it again when the registration id changes.
        if (!is_pushbind) {
            Log.d(TAG, "setAliasFlag ApiUtil.pushBind called");
            ApiUtil.pushBind(context);
        }

        // The token info is sent whether or not the alias matched, using the stored registration
        // id.
        try {
            JSONObject jTokenInfo = new JSONObject();
            jTokenInfo.put("appid", APP_ID);
            jTokenInfo.put("channel_id", push_mi_reg_id);
            jTokenInfo.put("user_id", alias);
            jTokenInfo.put("partner", "xiaomi");
            PushPlugin.sendToken(jTokenInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a value with exactly four comma-separated fields is saved and applied, for example
     * "9,0,22,0" for 9:00 to 22:00. Any other value is ignored. A non-numeric field throws
     * NumberFormatException from parseInt.
     */
    public static void setAcceptTime(Context context, String time) {
        Log.d(TAG, "setAcceptTime is called. " + time);
        String accepttime = FileUtil.loadString(context, PushUtil.ACCEPTTIME);
        boolean is_accepttime = FileUtil.loadBoolean(context, PushUtil.IS_ACCEPTTIME, false);
        String push_mi_reg_id = FileUtil.loadString(context, PushUtil.PUSH_MI_REG_ID);

        String[] newTime = time.split(",");
        if (newTime.length == 4) {
            FileUtil.saveString(context, PushUtil.ACCEPTTIME, time);

            if (!FileUtil.isNull(push_mi_reg_id)) {
                FileUtil.saveBoolean(context, PushUtil.IS_ACCEPTTIME, false);
                MiPushClient.setAcceptTime(context, Integer.parseInt(newTime[0]), Integer.parseInt(newTime[1]), Integer.parseInt(newTime[2]), Integer.parseInt(newTime[3]), null);
            } else {
                // Without a registration id, the flag is cleared when the time is unconfirmed or
                // changed, leaving checkBind to apply it later.
                if (!is_accepttime || !TextUtils.equals(time, accepttime)) {
                    FileUtil.saveBoolean(context, PushUtil.IS_ACCEPTTIME, false);
                }
            }
        }
    }

    /**
     * The start and end times are only logged; any confirmation marks the accept time done.
     */
    public static void setAcceptTimeFlag(Context context, String starttime, String endtime) {
        Log.d(TAG, "setAcceptTimeFlag is called. " + starttime + " " + endtime);
        FileUtil.saveBoolean(context, PushUtil.IS_ACCEPTTIME, true);
    }

    /**
     * The previous id is read before the new one is saved, because the comparison below depends on
     * it.
     */
    public static void checkBind(Context context, String regid) {
        Log.d(TAG, "checkBind is called. " + regid);
        String push_mi_reg_id = FileUtil.loadString(context, PushUtil.PUSH_MI_REG_ID);
        String topic = FileUtil.loadString(context, PushUtil.TOPIC);
        String alias = FileUtil.loadString(context, PushUtil.ALIAS);
        String accepttime = FileUtil.loadString(context, PushUtil.ACCEPTTIME);

        FileUtil.saveString(context, PushUtil.PUSH_MI_REG_ID, regid);

        // A new or changed registration id clears every flag, including IS_PUSHBIND, and reissues
        // each stored item directly. An empty topic or alias is skipped.
        if (!regid.equals(push_mi_reg_id)) {

            FileUtil.saveBoolean(context, PushUtil.IS_TOPICALL, false);
            MiPushClient.subscribe(context, TOPICALL, null);

            FileUtil.saveBoolean(context, PushUtil.IS_TOPIC, false);
            if (!FileUtil.isNull(topic)) {
                MiPushClient.subscribe(context, topic, null);
            }

            FileUtil.saveBoolean(context, PushUtil.IS_ALIAS, false);
            FileUtil.saveBoolean(context, PushUtil.IS_PUSHBIND, false);
            if (!FileUtil.isNull(alias)) {
                MiPushClient.setAlias(context, alias, null);
            }

            FileUtil.saveBoolean(context, PushUtil.IS_ACCEPTTIME, false);
            // The strings split below come from setAcceptTime, which saves only four-field values,
            // or are DEFAULT_TIME saved here. Either way they hold four fields.
            if (!FileUtil.isNull(accepttime)) {
                Log.d(TAG, "checkBind resetAcceptTime " + accepttime);
            } else {
                accepttime = DEFAULT_TIME;
                FileUtil.saveString(context, PushUtil.ACCEPTTIME, PushUtil.DEFAULT_TIME);
            }
            String[] newTime = accepttime.split(",");
            MiPushClient.setAcceptTime(context, Integer.parseInt(newTime[0]), Integer.parseInt(newTime[1]), Integer.parseInt(newTime[2]), Integer.parseInt(newTime[3]), null);
        } else {
            // With the same id, only items whose flags are still false are retried. setTopic and
            // setAlias then take their reconciliation paths, because their flags are false.
            boolean is_topicall = FileUtil.loadBoolean(context, PushUtil.IS_TOPICALL, false);
            boolean is_topic = FileUtil.loadBoolean(context, PushUtil.IS_TOPIC, false);
            boolean is_alias = FileUtil.loadBoolean(context, PushUtil.IS_ALIAS, false);
            boolean is_accepttime = FileUtil.loadBoolean(context, PushUtil.IS_ACCEPTTIME, false);

            if (!is_topicall) {
                MiPushClient.subscribe(context, TOPICALL, null);
            }
            if (!FileUtil.isNull(topic) && !is_topic) {
                setTopic(context, topic);
            }
            if (!is_alias && !FileUtil.isNull(alias)) {
                setAlias(context, alias);
            }
            // The accept time goes straight to MiPushClient here, not through setAcceptTime. An
            // empty stored value is first replaced by DEFAULT_TIME and saved.
            if (!is_accepttime) {
                if (!FileUtil.isNull(accepttime)) {
                    Log.d(TAG, "checkBind setAcceptTime " + accepttime);
                } else {
                    accepttime = DEFAULT_TIME;
                    FileUtil.saveString(context, PushUtil.ACCEPTTIME, PushUtil.DEFAULT_TIME);
                    Log.d(TAG, "checkBind setAcceptTime DEFAULT_TIME" + PushUtil.DEFAULT_TIME);
                }
                String[] newTime = accepttime.split(",");
                MiPushClient.setAcceptTime(context, Integer.parseInt(newTime[0]), Integer.parseInt(newTime[1]), Integer.parseInt(newTime[2]), Integer.parseInt(newTime[3]), null);
            }
        }
    }
}
