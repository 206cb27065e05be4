/*
 * Opens the system share sheet for a page's share request and routes the outcome back to the page.
 * share keeps the activity, the source and the callback name in static fields, then starts the
 * chooser for a result. AuthorizeSSO, given the result for REQUEST_SHARE, turns it into a status
 * and calls shareBack on WebActivity or MainActivity.
 */
package com.ralrera.haochima;

import android.app.Activity;
import android.content.Intent;

import com.ralrera.haochima.util.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享: 页面的分享内容 {title, text, url, callback} 通过系统分享面板发出,
 * 结果经 shareBack(callback, status) 回到发起分享的页面
 */
public class UmengShare {

	public static final int REQUEST_SHARE = 0x5348;
	public static final int STATUS_SUCCESS = 200;
	public static final int STATUS_CANCEL = 40000;

	private static Activity sActivity;
	private static String sFrom;
	private static String sCallback;

	public static void share(Activity activity, String from, String jsonString) {
		try {
			JSONObject obj = new JSONObject(jsonString);
			String title = obj.optString("title");
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, title);
			send.putExtra(Intent.EXTRA_TEXT, obj.optString("text") + " " + obj.optString("url"));
			sActivity = activity;
			sFrom = from;
			sCallback = obj.optString("callback");
			activity.startActivityForResult(Intent.createChooser(send, title), REQUEST_SHARE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void AuthorizeSSO(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_SHARE || sActivity == null) {
			return;
		}
		// Any result other than RESULT_OK, a dismissed chooser included, is reported as
		// STATUS_CANCEL.
		int status = resultCode == Activity.RESULT_OK ? STATUS_SUCCESS : STATUS_CANCEL;
		if (!FileUtil.isNull(sCallback)) {
			if ("web".equals(sFrom)) {
				((WebActivity) sActivity).shareBack(sCallback, status);
			} else {
				((MainActivity) sActivity).shareBack(sCallback, status);
			}
		}
		// Clearing the activity makes a repeated result for the same code return early.
		sActivity = null;
	}
}
