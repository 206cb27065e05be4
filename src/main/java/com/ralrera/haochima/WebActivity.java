/*
 * Hosts one web page in a WebView under a title bar with back and close buttons. It exposes a
 * JavaScript bridge that lets the page navigate, set the title, toast or share, open more
 * instances of this activity, and drive the Alibaba SDK's login, cart, order and shopping pages.
 * The URL and optional title arrive as intent extras. The WebViewClient records each started http,
 * https or file URL in pageUrl, and isOwnPage checks that value so the session and trade bridge
 * calls act only on bundled asset pages or pages on the host of AnsynHttpRequest.BASE_URL. Trade
 * payments and logins are reported to static MainActivity callbacks, and trade and login failures
 * are ignored.
 */
package com.ralrera.haochima;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.login.callback.LogoutCallback;
import com.alibaba.sdk.android.session.model.Session;
import com.alibaba.sdk.android.session.model.User;
import com.alibaba.sdk.android.trade.CartService;
import com.alibaba.sdk.android.trade.OrderService;
import com.alibaba.sdk.android.trade.PromotionService;
import com.alibaba.sdk.android.trade.TradeService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.OrderItem;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.alibaba.sdk.android.trade.page.ItemDetailPage;
import com.alibaba.sdk.android.trade.page.MyCardCouponsPage;
import com.alibaba.sdk.android.trade.page.MyCartsPage;
import com.alibaba.sdk.android.trade.page.MyOrdersPage;
import com.alibaba.sdk.android.trade.page.Page;
import com.alibaba.sdk.android.trade.page.PromotionsPage;
import com.alibaba.sdk.android.webview.UiSettings;
import com.ralrera.haochima.http.AnsynHttpRequest;
import com.ralrera.haochima.util.FileUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class WebActivity extends Activity {

	protected static final String TAG = "WebActivity";
	// Taoke affiliate pid (placeholder)
	private static final String TAOKE_PID = "mm_xxxxx_xxxxx_xxxxx";
	/**
	 * Page name reported to MobclickAgent as this screen starts in onResume and ends in onPause.
	 */
	private final String mPageName = "Web";
	private WebView inAppWebView;
	private ImageView mBack;
	private ImageView mClose;
	private TextView mHeadTitle;
	/**
	 * Shown until a title arrives. onReceivedTitle replaces the header only while it still shows
	 * exactly this text, which is how it tells that no title extra was given.
	 */
	private final static String TITLE_LOADING = "加载中...";
	/**
	 * Header title handed to the SDK web view in showItemDetailPage.
	 */
	protected final static String TITLE_DEFAULT = "商品详情";
	/**
	 * Stays empty unless the intent carries a non-empty title extra.
	 */
	private String titleLabel = "";
	// the page that the view has started; the bridge's session and Taobao calls answer only the app's own pages
	private volatile String pageUrl = "";

	/**
	 * Builds the screen from the url and title extras: inflates the title bar layout, appends a
	 * WebView created in code, wires the clients and bridge, then starts loading url.
	 */
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String url = getIntent().getStringExtra("url");
		final String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			titleLabel = title;
		}

		final LinearLayout main = (LinearLayout) getLayoutInflater().inflate(
				R.layout.web_view_activity,
				null);

		mBack = (ImageView) main.findViewById(R.id.web_view_title_bar_back_button);
		mClose = (ImageView) main.findViewById(R.id.web_view_title_bar_close_button);
		// Back walks the WebView history through goBack, which finishes when there is nothing to
		// return to; close finishes at once.
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		mClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mHeadTitle = (TextView) main.findViewById(R.id.web_view_title_bar_title);
		Log.d(TAG, "titleLabel.length():" + titleLabel.length());
		// A passed title is shown as given; only titles from the page or the bridge go through the
		// 12-unit cut in setHeadTitle.
		if (titleLabel.length() > 0) {
			mHeadTitle.setText(titleLabel);
		} else {
			mHeadTitle.setText(TITLE_LOADING);
		}

		// setup the top web view
		inAppWebView = new WebView(this);
		// The WebView is added after the inflated title bar views, so it sits below them and fills
		// the remaining space.
		inAppWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		main.addView(inAppWebView);
		setContentView(main);

		// Both clients are set before loadUrl, so the first page's onPageStarted records pageUrl
		// and its title reaches onReceivedTitle.
		inAppWebView.setWebChromeClient(new InAppChromeClient());
		WebViewClient client = new InAppBrowserClient();
		inAppWebView.setWebViewClient(client);

		WebSettings settings = inAppWebView.getSettings();
		// The call is wrapped so a failure here does not stop the rest of the setup; the bridge
		// only works with JavaScript on.
		try {
			settings.setJavaScriptEnabled(true);
		} catch (Exception e) {
		}
		settings.setSavePassword(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		settings.setDomStorageEnabled(true);
		// The app cache lives in the app-private "cache" directory returned by getDir.
		String cacheDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		settings.setAppCachePath(cacheDir);
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true);
		// LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, and goes to the
		// network only when nothing is cached.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Page script reaches the bridge as the global object mamashaishai. It is registered
		// before loadUrl so the first page already sees it.
		inAppWebView.addJavascriptInterface(new JavaScriptInterface(this), "mamashaishai");
		inAppWebView.loadUrl(url);
		CookieSyncManager.getInstance().sync();
		// Focus goes to the WebView so fields in the page can take key input.
		inAppWebView.requestFocus();
		inAppWebView.requestFocusFromTouch();
	}

	/**
	 * Reads the volatile pageUrl once so both checks see the same value while the UI thread may
	 * record a new page. Bundled asset pages pass, as does any URL whose host equals BASE_URL's
	 * host exactly; a subdomain of that host does not match.
	 */
	private boolean isOwnPage() {
		String url = pageUrl;
		return url.startsWith("file:///android_asset/")
				|| TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(AnsynHttpRequest.BASE_URL).getHost());
	}

	/**
	 * Limits the header to 12 wide characters, or 24 single-byte ones, and marks a cut with "..."
	 * via subString.
	 */
	private void setHeadTitle(String title) {
		String text = subString(title, 12, "...");
		mHeadTitle.setText(text);
	}

	/**
	 * Cuts str to a width budget of subLength*2 units and appends replace when text was left out.
	 * An empty str returns an empty string with no suffix.
	 */
	public static String subString(String str, int subLength, String replace) {
		int t = 0, i = 0;
		int temp = str.length();
		StringBuffer rstr = new StringBuffer();
		// A character costs 1 unit if it encodes to one byte in the platform default charset and 2
		// otherwise. The budget is checked before each character, so a final wide character can
		// end one unit past it.
		for (i = 0; i < temp && t < subLength * 2; i++) {
			String str_i = str.substring(i, i + 1);
			if (str_i.getBytes().length == 1) {
				t = t + 1;
			} else {
				t = t + 2;
			}
			rstr.append(str_i);
		}
		try {
			// The suffix test compares the counted units with the GBK length of the whole string,
			// where ASCII takes 1 byte and CJK 2. Example: "Hello" gives t=5 against 5 bytes, so
			// no suffix; 20 CJK characters stop after 12 (t=24) against 40 bytes, so "..." is
			// added.
			if (t < str.getBytes("GBK").length) {
				rstr.append(replace);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return rstr.toString();
	}

	/**
	 * Checks the entry before the current one: a link on s.click.taobao.com there is skipped by
	 * stepping back two. Example: history [A, link, B] at B goes to A; history [link, B] has size
	 * 2, so the activity finishes.
	 */
	private void goBack() {
		if (inAppWebView.canGoBack()) { // 判断是否可以向下一步走 退到上个页面
			WebBackForwardList mWebBackForwardList = inAppWebView.copyBackForwardList();
			String historyUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1)
					.getUrl();
			boolean isTaoKe = historyUrl.contains("s.click.taobao.com");
			if (isTaoKe) {
				if (mWebBackForwardList.getSize() > 2) {
					inAppWebView.goBackOrForward(-2);// 返回前2步, 这里是-2
				} else {
					finish();
				}
			} else {
				inAppWebView.goBack();
			}
		} else {
			finish();
		}
	}

	/**
	 * The back key goes through goBack only while there is history; otherwise the default handling
	 * runs, which for back closes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && inAppWebView.canGoBack()) {
			goBack();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Every finish, from the close button, goBack or the bridge, plays the right-push exit
	 * animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * Stops loading and detaches the WebView from its parent before destroy(), which removes all
	 * of the parent's children. Nulling the field afterwards makes shareBack a no-op.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (inAppWebView != null) {
			inAppWebView.stopLoading();
			inAppWebView.clearView();
			if (inAppWebView.getParent() != null) {
				((ViewGroup) inAppWebView.getParent()).removeAllViews();
			}
			inAppWebView.removeAllViews();
			inAppWebView.destroy();
			inAppWebView = null;
		}
	}

	public class InAppChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		/**
		 * Only fills the header while it still reads TITLE_LOADING, so a title from the intent is
		 * kept; later pages do not replace an earlier page title either.
		 */
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (mHeadTitle.getText().equals(TITLE_LOADING)) {
				setHeadTitle(title);
			}
		}
	}

	/**
	 * Created on the first toast or share bridge call with the activity as context, then reused.
	 */
	private ShareHandler mHandler = null;

	/**
	 * Calls a page function by name with the result as its only argument. Example: callback
	 * "onShare" and result 1 load "javascript:onShare(1);".
	 */
	public void shareBack(String callback, int result) {
		String functionString = "javascript:" + callback + "(" + String.valueOf(result) + ");";
		if (inAppWebView != null) {
			inAppWebView.loadUrl(functionString);
		}
	}

	/**
	 * WebView calls these methods on a background thread, so back and setTitle post their view
	 * work to the UI thread.
	 */
	private class JavaScriptInterface {
		Context mContext;

		JavaScriptInterface(Context context) {
			mContext = context;
		}

		@JavascriptInterface
		public void close() {
			finish();
		}

		@JavascriptInterface
		public void back() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					goBack();
				}
			});
		}

		@JavascriptInterface
		public void setTitle(final String title) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setHeadTitle(title);
				}
			});
		}

		/**
		 * Sends {"action":"toast","jsonString":msg} to mHandler; the message text is passed
		 * through unchanged.
		 */
		@JavascriptInterface
		public void toast(String msg) { // toast弹出框
			try {
				JSONObject obj = new JSONObject();
				obj.put("action", "toast");
				obj.put("jsonString", msg);

				Message message = Message.obtain();
				message.obj = obj;
				if (mHandler == null) {
					mHandler = new ShareHandler(mContext);
				}
				mHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Same route as toast, with action "share", from "web" and the page's JSON string nested
		 * as text.
		 */
		@JavascriptInterface
		public void share(String jsonString) { // share分享页面
			try {
				JSONObject obj = new JSONObject();
				obj.put("action", "share");
				obj.put("from", "web");
				obj.put("jsonString", jsonString);

				Message message = Message.obtain();
				message.obj = obj;
				if (mHandler == null) {
					mHandler = new ShareHandler(mContext);
				}
				mHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Expects {"title":..,"url":..}; missing keys become empty strings through optString.
		 * Malformed JSON is logged and nothing opens.
		 */
		@JavascriptInterface
		public void openWeb(String jsonString) {
			try {
				JSONObject obj = new JSONObject(jsonString);
				final String title = obj.optString("title");
				final String url = obj.optString("url");

				Handler wHandler = new Handler();
				wHandler.post(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.putExtra("title", title);
						intent.putExtra("url", url);
						intent.setClass(mContext, WebActivity.class);
						startActivity(intent);
						overridePendingTransition(android.R.anim.slide_in_left,
								android.R.anim.slide_out_right);
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Opens url in a new instance with an empty title, so that screen shows TITLE_LOADING
		 * until the page reports its own title.
		 */
		@JavascriptInterface
		public void openLink(final String url) {
			Handler wHandler = new Handler();
			wHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.putExtra("title", "");
					intent.putExtra("url", url);
					intent.setClass(mContext, WebActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		}

		/**
		 * Guarded like the trade calls. It passes an empty jsonString, so a payment from this page
		 * reaches paySuccess with "".
		 */
		@JavascriptInterface
		public void openTao(String url) {
			if (!isOwnPage()) return;
			if (!FileUtil.isNull(url)) {
				showPageTao(url, "");
			}
		}

		/**
		 * Returns {"id","nick","avatarUrl"} of the logged-in user, or an empty string when the
		 * page is not the app's own or no one is logged in.
		 */
		@JavascriptInterface
		public String getSession() {
			String strSession = "";
			LoginService loginService = AlibabaSDK.getService(LoginService.class);
			Session session = loginService.getSession();
			if (isOwnPage() && session.isLogin()) {
				User taoUser = session.getUser();
				try {
					JSONObject _json = new JSONObject();
					_json.put("id", taoUser.id);
					_json.put("nick", taoUser.nick);
					_json.put("avatarUrl", taoUser.avatarUrl);
					strSession = _json.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return strSession;
		}

		/**
		 * Dispatches on the "type" field; unknown types are ignored. For "myOrders", status
		 * defaults to 0 and all to true.
		 */
		@JavascriptInterface
		public void taeAction(String jsonString) {
			if (!isOwnPage()) return;
			try {
				JSONObject obj = new JSONObject(jsonString);
				String action = obj.optString("type");
				if ("showCart".equals(action)) {
					showCart();
				} else if ("myOrders".equals(action)) {
					int status = obj.optInt("status", 0);
					boolean all = obj.optBoolean("all", true);
					showMyOrders(status, all);
				} else if ("myCardCoupons".equals(action)) {
					showMyCardCoupons();
				} else if ("logout".equals(action)) {
					logout();
				} else if ("login".equals(action)) {
					showLogin();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Needs a "url" field; the whole JSON is kept and handed to paySuccess if a payment
		 * completes.
		 */
		@JavascriptInterface
		public void showPage(String jsonString) {
			if (!isOwnPage()) return;
			try {
				JSONObject obj = new JSONObject(jsonString);
				String url = obj.optString("url");
				if (!FileUtil.isNull(url)) {
					showPageTao(url, jsonString);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reads "itemId" and an optional "pid", which falls back to TAOKE_PID; showTaoKeItemDetail
		 * below does the same.
		 */
		@JavascriptInterface
		public void showItemDetail(String jsonString) {
			if (!isOwnPage()) return;
			try {
				JSONObject obj = new JSONObject(jsonString);
				String itemId = obj.optString("itemId");
				String strPid = obj.optString("pid", TAOKE_PID);
				showItemDetailPage(itemId, strPid, jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void showTaoKeItemDetail(String jsonString) {
			if (!isOwnPage()) return;
			try {
				JSONObject obj = new JSONObject(jsonString);
				String itemId = obj.optString("itemId");
				String strPid = obj.optString("pid", TAOKE_PID);
				showItemDetailPage(itemId, strPid, jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void showPromotions(String jsonString) {
			if (!isOwnPage()) return;
			try {
				JSONObject obj = new JSONObject(jsonString);
				String type = obj.optString("type");
				String param = obj.optString("param");
				showPromotionsPage(type, param);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * The order id key is the lowercase "orderid", converted by FileUtil.toLong.
		 */
		@JavascriptInterface
		public void showETicketDetail(String jsonString) {
			if (!isOwnPage()) return;
			try {
				JSONObject obj = new JSONObject(jsonString);
				String orderId = obj.optString("orderid");
				showETicketDetailPage(FileUtil.toLong(orderId));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Builds a one-item order. quantity goes through optString and parseInt, so both 2 and "2"
		 * give 2; a missing or non-numeric value throws NumberFormatException, which is caught,
		 * and no order is shown.
		 */
		@JavascriptInterface
		public void showOrder(String jsonString) {
			if (!isOwnPage()) return;
			try {
				JSONObject obj = new JSONObject(jsonString);
				String itemId = obj.optString("itemId");
				String skuId = obj.optString("skuId");
				String strQuantity = obj.optString("quantity");
				int quantity = Integer.parseInt(strQuantity);
				OrderItem orderItem = new OrderItem();
				orderItem.itemId = itemId;
				orderItem.skuId = skuId;
				orderItem.quantity = quantity;
				List<OrderItem> orderItems = new ArrayList<OrderItem>();
				orderItems.add(orderItem);
				showOrderTao(orderItems, jsonString);
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Same parsing as showOrder plus an optional "pid" defaulting to TAOKE_PID, passed as a
		 * single OrderItem.
		 */
		@JavascriptInterface
		public void showTaoKeOrder(String jsonString) {
			if (!isOwnPage()) return;
			try {
				JSONObject obj = new JSONObject(jsonString);
				String strPid = obj.optString("pid", TAOKE_PID);
				String itemId = obj.optString("itemId");
				String skuId = obj.optString("skuId");
				String strQuantity = obj.optString("quantity");
				int quantity = Integer.parseInt(strQuantity);
				OrderItem orderItem = new OrderItem();
				orderItem.itemId = itemId;
				orderItem.skuId = skuId;
				orderItem.quantity = quantity;
				showTaoKeOrderTao(orderItem, strPid, jsonString);
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reads "openid" and "title"; no extra parameters are sent.
		 */
		@JavascriptInterface
		public void addItem2Cart(String jsonString) {
			if (!isOwnPage()) return;
			try {
				JSONObject obj = new JSONObject(jsonString);
				String openid = obj.optString("openid");
				String title = obj.optString("title");
				addItem2CartTao(title, openid, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Like addItem2Cart with an optional "pid" defaulting to TAOKE_PID.
		 */
		@JavascriptInterface
		public void addTaoKeItem2Cart(String jsonString) {
			if (!isOwnPage()) return;
			try {
				JSONObject obj = new JSONObject(jsonString);
				String strPid = obj.optString("pid", TAOKE_PID);
				String openid = obj.optString("openid");
				String title = obj.optString("title");
				addTaoKeItem2CartTao(title, openid, strPid, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reads "openid" and "title" and keeps the full JSON for paySuccess.
		 */
		@JavascriptInterface
		public void showOrderWithSKU(String jsonString) {
			if (!isOwnPage()) return;
			try {
				JSONObject obj = new JSONObject(jsonString);
				String openid = obj.optString("openid");
				String title = obj.optString("title");
				showOrderWithSKUTao(title, openid, null, jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Like showOrderWithSKU with an optional "pid" defaulting to TAOKE_PID.
		 */
		@JavascriptInterface
		public void showTaoKeOrderWithSKU(String jsonString) {
			if (!isOwnPage()) return;
			try {
				JSONObject obj = new JSONObject(jsonString);
				String strPid = obj.optString("pid", TAOKE_PID);
				String openid = obj.optString("openid");
				String title = obj.optString("title");
				showTaoKeOrderWithSKUTao(title, openid, strPid, null, jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * SDK pages opened from here return through this method. CallbackContext gets only results
	 * carrying data, while UmengShare.AuthorizeSSO receives every result, even with null data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			CallbackContext.onActivityResult(requestCode, resultCode, data);
		}
		UmengShare.AuthorizeSSO(requestCode, resultCode, data);
	}

	/**
	 * 展示购物车
	 */
	public void showCart() {
		// No affiliate params or UI settings are given. Failures are ignored, and a completed
		// payment goes to MainActivity.paySuccess tagged "showCart".
		TradeService tradeService = AlibabaSDK.getService(TradeService.class);
		MyCartsPage myCartsPage = new MyCartsPage();
		tradeService.show(myCartsPage, null, this, null, new TradeProcessCallback() {
			@Override
			public void onFailure(int code, String msg) {
			}

			@Override
			public void onPaySuccess(TradeResult tradeResult) {
				MainActivity.paySuccess("showCart", tradeResult.paySuccessOrders, null);
			}
		});
	}

	/**
	 * 展示我的卡卷
	 */
	public void showMyCardCoupons() {
		// Same pattern as showCart, tagged "showMyCardCoupons".
		TradeService tradeService = AlibabaSDK.getService(TradeService.class);
		MyCardCouponsPage myCardCouponsPage = new MyCardCouponsPage();
		tradeService.show(myCardCouponsPage, null, this, null, new TradeProcessCallback() {
			@Override
			public void onFailure(int code, String msg) {
			}

			@Override
			public void onPaySuccess(TradeResult tradeResult) {
				MainActivity.paySuccess("showMyCardCoupons", tradeResult.paySuccessOrders, null);
			}
		});
	}

	/**
	 * 展示我的订单页
	 */
	public void showMyOrders(int status, boolean allOrder) {
		TradeService tradeService = AlibabaSDK.getService(TradeService.class);
		// status and allOrder come straight from the bridge's myOrders action.
		MyOrdersPage myOrdersPage = new MyOrdersPage(status, allOrder);
		tradeService.show(myOrdersPage, null, this, null, new TradeProcessCallback() {
			@Override
			public void onFailure(int code, String msg) {
			}

			@Override
			public void onPaySuccess(TradeResult tradeResult) {
				MainActivity.paySuccess("showMyOrders", tradeResult.paySuccessOrders, null);
			}
		});
	}

	/**
	 * 展示活动页面
	 */
	public void showPromotionsPage(String type, String param) {
		TradeService tradeService = AlibabaSDK.getService(TradeService.class);
		// type and param are the strings read by the showPromotions bridge call, passed unchanged.
		PromotionsPage promotionsPage = new PromotionsPage(type, param);
		tradeService.show(promotionsPage, null, this, null, new TradeProcessCallback() {
			@Override
			public void onFailure(int code, String msg) {
			}

			@Override
			public void onPaySuccess(TradeResult tradeResult) {
				MainActivity.paySuccess("showPromotions", tradeResult.paySuccessOrders, null);
			}
		});
	}

	/**
	 * 展示淘宝页面
	 */
	public void showPageTao(String url, final String jsonString) {

		// 设置Taoke相关参数
		TaokeParams taeTaokeParams = new TaokeParams();
		// The affiliate pid here is always TAOKE_PID; a pid in the page's JSON is not used.
		taeTaokeParams.pid = TAOKE_PID;

		TradeService tradeService = AlibabaSDK.getService(TradeService.class);
		Page myPage = new Page(url);
		tradeService.show(myPage, taeTaokeParams, this, null, new TradeProcessCallback() {
			@Override
			public void onPaySuccess(TradeResult tradeResult) {
				MainActivity.paySuccess("showPage", tradeResult.paySuccessOrders, jsonString);
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
	}

	/**
	 * 展示手机端商品详情页
	 */
	public void showItemDetailPage(String itemId, String strPid, final String jsonString) {

		TradeService tradeService = AlibabaSDK.getService(TradeService.class);
		// Both detail entry points land here, so payments from either are tagged
		// "showTaokeItemDetail".
		ItemDetailPage itemDetailPage = new ItemDetailPage(itemId, null);
		UiSettings taeWebViewUiSettings = new UiSettings();
		taeWebViewUiSettings.title = TITLE_DEFAULT;

		TaokeParams taeTaokeParams = new TaokeParams();
		taeTaokeParams.pid = strPid;
		tradeService.show(itemDetailPage, taeTaokeParams, this, taeWebViewUiSettings,
				new TradeProcessCallback() {
					@Override
					public void onPaySuccess(TradeResult tradeResult) {
						MainActivity.paySuccess("showTaokeItemDetail", tradeResult.paySuccessOrders, jsonString);
					}

					@Override
					public void onFailure(int code, String msg) {
					}
				});
	}

	/**
	 * 展示电子票详情页
	 */
	public void showETicketDetailPage(long orderId) {
		// orderId comes from FileUtil.toLong in the bridge; payments are tagged
		// "showETicketDetail".
		PromotionService promotionService = AlibabaSDK.getService(PromotionService.class);
		promotionService.showETicketDetail(this, orderId, new TradeProcessCallback() {
			@Override
			public void onPaySuccess(TradeResult tradeResult) {
				MainActivity.paySuccess("showETicketDetail", tradeResult.paySuccessOrders, null);
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
	}

	/**
	 * exParams is null from the bridge; failures are ignored.
	 */
	public void addItem2CartTao(String title, String openId, Map<String, String> exParams) {
		AlibabaSDK.getService(CartService.class).addItem2Cart(this,
			new TradeProcessCallback() {
			@Override
			public void onPaySuccess(TradeResult tradeResult) {
				MainActivity.paySuccess("addItem2Cart", tradeResult.paySuccessOrders, null);
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		}, title, openId, exParams);
	}

	/**
	 * Wraps strPid in TaokeParams for the affiliate cart call.
	 */
	public void addTaoKeItem2CartTao(String title, String openId, String strPid, Map<String, String> exParams) {
		TaokeParams taeTaokeParams = new TaokeParams();
		taeTaokeParams.pid = strPid;

		AlibabaSDK.getService(CartService.class).addTaoKeItem2Cart(this,
				new TradeProcessCallback() {
					@Override
					public void onPaySuccess(TradeResult tradeResult) {
						MainActivity.paySuccess("addTaoKeItem2Cart", tradeResult.paySuccessOrders, null);
					}

					@Override
					public void onFailure(int code, String msg) {
					}
				}, title, openId, exParams, taeTaokeParams);
	}

	/**
	 * The list holds the single item built by showOrder.
	 */
	public void showOrderTao(List<OrderItem> orderItems, final String jsonString) {
		AlibabaSDK.getService(OrderService.class).showOrder(this,
				new TradeProcessCallback() {
					@Override
					public void onPaySuccess(TradeResult tradeResult) {
						MainActivity.paySuccess("showOrder", tradeResult.paySuccessOrders, jsonString);
					}

					@Override
					public void onFailure(int code, String msg) {
					}
				}, orderItems);
	}

	/**
	 * exParams is null from the bridge; the page JSON is forwarded to paySuccess.
	 */
	public void showOrderWithSKUTao(String title, String openId, Map<String, String> exParams, final String jsonString) {
		AlibabaSDK.getService(OrderService.class).showOrderWithSKU(this,
				new TradeProcessCallback() {
					@Override
					public void onPaySuccess(TradeResult tradeResult) {
						MainActivity.paySuccess("showOrderWithSKU", tradeResult.paySuccessOrders, jsonString);
					}

					@Override
					public void onFailure(int code, String msg) {
					}
				}, title, openId, exParams);
	}

	public void showTaoKeOrderWithSKUTao(String title, String openId, String strPid, Map<String, String> exParams, final String jsonString) {
		// 设置Taoke相关参数
		TaokeParams taeTaokeParams = new TaokeParams();
		taeTaokeParams.pid = strPid;

		// Same as showOrderWithSKUTao, plus the affiliate pid.
		AlibabaSDK.getService(OrderService.class).showTaoKeOrderWithSKU(this,
				new TradeProcessCallback() {
					@Override
					public void onPaySuccess(TradeResult tradeResult) {
						MainActivity.paySuccess("showTaoKeOrderWithSKU", tradeResult.paySuccessOrders, jsonString);
					}

					@Override
					public void onFailure(int code, String msg) {
					}
				}, title, openId, exParams, taeTaokeParams);
	}

	public void showTaoKeOrderTao(OrderItem orderItem, String strPid, final String jsonString) {
		// 设置Taoke相关参数
		TaokeParams taeTaokeParams = new TaokeParams();
		taeTaokeParams.pid = strPid;

		// Payments are tagged "showTaokeOrder" with the page JSON.
		AlibabaSDK.getService(OrderService.class).showTaokeOrder(this,
				new TradeProcessCallback() {
					@Override
					public void onPaySuccess(TradeResult tradeResult) {
						MainActivity.paySuccess("showTaokeOrder", tradeResult.paySuccessOrders, jsonString);
					}

					@Override
					public void onFailure(int code, String msg) {
					}
				}, orderItem, taeTaokeParams);
	}

	/**
	 * 登录
	 */
	public void showLogin() {
		// A successful login session is handed to MainActivity.taoLoginBack; failures are ignored.
		AlibabaSDK.getService(LoginService.class).showLogin(this,
				new LoginCallback() {
					@Override
					public void onSuccess(Session session) {
						MainActivity.taoLoginBack(session);
					}

					@Override
					public void onFailure(int code, String message) {
					}

				});
	}

	/**
	 * 退出
	 */
	public void logout() {
		// Unlike the trade calls, both outcomes are shown to the user as a short toast.
		AlibabaSDK.getService(LoginService.class).logout(this,
				new LogoutCallback() {
					@Override
					public void onSuccess() {
						Toast.makeText(WebActivity.this, "成功退出",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int code, String msg) {
						Toast.makeText(WebActivity.this, "退出失败",
								Toast.LENGTH_SHORT).show();
					}

				});
	}

	/**
	 * Lets every URL load in this WebView, but records only http, https and file pages as pageUrl.
	 */
	public class InAppBrowserClient extends WebViewClient {

		public InAppBrowserClient() {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// only http, https and file pages are loaded
			if (!(url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:"))) {
				// Other schemes such as tel: or intent: are stopped, and pageUrl keeps the
				// previous page, so isOwnPage still judges by that page.
				view.stopLoading();
			} else {
				pageUrl = url;
			}
		}

		/**
		 * Errors get only the default handling; the header and pageUrl are not changed.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
