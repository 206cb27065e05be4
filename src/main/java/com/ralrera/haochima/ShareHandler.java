/*
 * Runs page requests on the main thread. Each Message carries a JSONObject whose action picks one
 * of four things: a toast of jsonString, a forced or an ordinary update check, or a share through
 * UmengShare. Any other action does nothing.
 */
package com.ralrera.haochima;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;

import org.json.JSONObject;

/**
 * 处理页面发来的 toast、更新和分享请求 {action, from, jsonString},在主线程执行
 */
public class ShareHandler extends Handler {

	private final Context mContext;

	public ShareHandler(Context context) {
		// Bound to the main looper, so toasts and the share sheet start on the UI thread whichever
		// thread sends the message.
		super(Looper.getMainLooper());
		mContext = context;
	}

	@Override
	public void handleMessage(Message msg) {
		JSONObject obj = (JSONObject) msg.obj;
		String action = obj.optString("action");
		String jsonString = obj.optString("jsonString");
		if ("toast".equals(action)) {
			Toast.makeText(mContext, jsonString, Toast.LENGTH_SHORT).show();
		} else if ("update".equals(action)) {
			UmengUpdateAgent.forceUpdate(mContext);
		} else if ("checkver".equals(action)) {
			UmengUpdateAgent.update(mContext);
		} else if ("share".equals(action)) {
			UmengShare.share((Activity) mContext, obj.optString("from"), jsonString);
		}
	}
}
