/*
 * Passes the outcomes of Mi Push commands to PushUtil. A successful registration hands its id to
 * PushUtil.checkBind, and successful topic, alias and accept-time commands set PushUtil's matching
 * flags. Failed results are dropped, so no flag is set for them.
 */
package com.ralrera.haochima;

import android.content.Context;

import com.ralrera.haochima.util.PushUtil;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米推送: 注册结果和命令结果交给 PushUtil
 */
public class MiPushReceiver extends PushMessageReceiver {

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		if (message.getResultCode() == ErrorCode.SUCCESS) {
			// The first command argument is read as the registration id, and only after the result
			// code is success.
			PushUtil.checkBind(context, message.getCommandArguments().get(0));
		}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		if (message.getResultCode() != ErrorCode.SUCCESS) {
			return;
		}
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
			PushUtil.setTopicFlag(context, arguments.get(0));
		} else if (MiPushClient.COMMAND_SET_ALIAS.equals(command)) {
			PushUtil.setAliasFlag(context, arguments.get(0));
		} else if (MiPushClient.COMMAND_SET_ACCEPT_TIME.equals(command)) {
			PushUtil.setAcceptTimeFlag(context, arguments.get(0), arguments.get(1));
		}
	}
}
