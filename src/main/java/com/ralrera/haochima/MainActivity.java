/*
 * Hosts the Cordova web app in one activity and links it to native push, analytics, login and
 * trade SDK services. onCreate reads the channel and version, loads the bundled index page with
 * the channel as a query parameter, registers JavaScriptInterface as the page object mamashaishai,
 * and starts asynchronous AlibabaSDK initialisation. Page scripts call that interface, which saves
 * settings, posts JSON messages to a ShareHandler, or opens trade, login and web pages. SDK
 * callbacks send results back by running javascript: strings on the static mainView. Push payloads
 * carried by the launch intent or a later intent become click JSON for PushPlugin.
 */
package com.ralrera.haochima;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.login.callback.LogoutCallback;
import com.alibaba.sdk.android.session.SessionListener;
import com.alibaba.sdk.android.session.model.Session;
import com.alibaba.sdk.android.session.model.User;
import com.alibaba.sdk.android.trade.CartService;
import com.alibaba.sdk.android.trade.OrderService;
import com.alibaba.sdk.android.trade.PromotionService;
import com.alibaba.sdk.android.trade.TradeConfigs;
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
import com.ralrera.haochima.util.ApiUtil;
import com.ralrera.haochima.util.FileUtil;
import com.ralrera.haochima.util.PushUtil;
import com.phonegap.plugins.PushPlugin;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity
{
	protected static final String TAG = "MainActivity";
	protected static final String APPNAME = "haochima";
	protected static final String MY_SCHEME = "haochima";
	protected static final String TITLE_DEFAULT = "商品详情";
	/**
	 * Static so that static callbacks such as taoLoginBack, jsBack and paySuccess can reach the
	 * page without an activity reference; it is assigned in onCreate right after init creates
	 * appView, and scripts are dropped while it is null.
	 */
	public static CordovaWebView mainView = null;
    /**
     * Both are set in onCreate before the page loads and are returned unchanged by the getVersion
     * and getChannel bridge methods.
     */
    public String strVersionName;
    public String strChannelID;
    /**
     * The same string goes to MobclickAgent.onPageStart in onResume and onPageEnd in onPause, so
     * each start is paired with a matching end.
     */
    private final String mPageName = "Main";
    /**
     * Created on first use by whichever bridge method posts a message first; toast, update,
     * checkver and share then reuse the same instance.
     */
    private ShareHandler mHandler = null;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Stored before init so the splash drawable is already configured when loadUrl below shows
        // the splash screen.
        super.setIntegerProperty("splashscreen", R.drawable.splash);
        
        // Channel comes from the UMENG_CHANNEL manifest meta-data; an empty value is replaced with
        // a fixed default channel, so the page and analytics always get a non-empty channel.
        strChannelID = getMetaValue(this, "UMENG_CHANNEL");
        if (strChannelID.length() == 0) {
        	strChannelID = "baby07";
        }
        strVersionName = getAppVersionName(this);
        // init creates appView, so it must come before mainView is assigned and before
        // addJavascriptInterface is called on it.
        super.init();
        
        mainView = appView;
        //获取在线参数
        MobclickAgent.setDebugMode(false);
        MobclickAgent.updateOnlineConfig(this);
        //禁止地理坐标获取
        MobclickAgent.setAutoLocation(false);
        // Registered before loadUrl so that scripts in index.html can see window.mamashaishai from
        // their first run.
        appView.addJavascriptInterface(new JavaScriptInterface(this), "mamashaishai");
        // The channel reaches the page as a query parameter, e.g. index.html?channel=baby07 when
        // the meta-data is empty; the second argument is the splash display time in milliseconds.
        super.loadUrl("file:///android_asset/www/index.html?channel="+strChannelID, 10000);
        
        // Traced outcomes: checkShare false with the flag at its default true clears the flag and
        // skips the shortcut; checkShare true with the flag true clears it and creates the
        // shortcut; once cleared, neither branch runs again.
        boolean is_oldfirst = FileUtil.checkShare(this);
        boolean is_firstrun = FileUtil.loadBoolean(this, FileUtil.IS_FIRSTRUN, true);
        if (!is_oldfirst && is_firstrun) {
        	FileUtil.saveBoolean(this, FileUtil.IS_FIRSTRUN, false);
        	is_firstrun = false;
        }
        if (is_firstrun) {
        	// The flag is cleared before the shortcut broadcast, so a restart never creates the
        	// shortcut a second time.
        	FileUtil.saveBoolean(this, FileUtil.IS_FIRSTRUN, false);
        	createShortCut();
        }
        // true selects PushPlugin.setExtras for a push message that launched the activity, whereas
        // onNewIntent passes false to use sendExtras.
        processExtraData(true);
        FileUtil.saveString(this, "appname", APPNAME);
        FileUtil.saveString(this, "version", strVersionName);
        //统计用户使用
        ApiUtil.appOpen(this);
        //小米推送注册
        if (!PushUtil.MI_PUSH_INITED) {
        	// MI_PUSH_INITED is a static flag, so registerPush runs once per process even when the
        	// activity is recreated.
        	MiPushClient.registerPush(this, PushUtil.APP_ID);
        	PushUtil.MI_PUSH_INITED = true;
        }
        //淘宝
        //商品详情页显示配置，默认为taobaoH5
        String taobao_viewtype = MobclickAgent.getConfigParams(this, "taobao_viewtype");
        if (!FileUtil.isNull(taobao_viewtype)) {
        	TradeConfigs.defaultItemDetailWebViewType = taobao_viewtype;
        } else {
        	TradeConfigs.defaultItemDetailWebViewType = "taobaoH5";
        }
        // Only onSuccess installs the SessionListener that forwards every login state change to
        // the page through taoLoginBack; onFailure does nothing, so on failure the page gets no
        // session updates.
        AlibabaSDK.asyncInit(this, new InitResultCallback() {
			@Override
			public void onSuccess() {
				LoginService loginService = AlibabaSDK.getService(LoginService.class); 
				loginService.setSessionListener(new SessionListener() {
					@Override
					public void onStateChanged(Session session) {
						// 登录状态变化时通知页面
						taoLoginBack(session);
					}
				});
			}

			@Override
			public void onFailure(int code, String msg) {
				
			}
		});
    }
    
    /**
     * Returns null for a null context or key, an unknown package, or an app with no meta-data
     * bundle. Otherwise it returns the stored value's toString, so an integer meta-data value of 7
     * comes back as "7".
     */
    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String metaValue = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
        	ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        	if (null != ai) {
        		metaData = ai.metaData;
        	}
            if (null != metaData) {
                metaValue = metaData.get(metaKey).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return metaValue;
    }
    
    /**
     * Returns "" when versionName is null or empty, and also when getPackageInfo throws, because
     * versionName still holds its initial "" after the exception is logged.
     */
    public static String getAppVersionName(Context context) {  
        String versionName = "";  
        try {
        	// ---get the package info---  
	        PackageManager pm = context.getPackageManager();  
	        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);  
	        versionName = pi.versionName;  
	        if (versionName == null || versionName.length() <= 0) {  
	            return "";  
	        }  
        } catch (Exception e) {  
            Log.e("VersionInfo", "Exception", e);  
        }  
        return versionName;  
    }
    
    /**
     * Builds a MAIN/LAUNCHER intent aimed at this activity and wraps it in an INSTALL_SHORTCUT
     * broadcast named after app_name with R.drawable.icon; duplicate=false asks the launcher not
     * to add a second copy. onCreate calls it only on first run.
     */
    public void createShortCut(){      
        Intent intent = new Intent();      
        intent.setClass(this, getClass()); 
        intent.setAction("android.intent.action.MAIN");  
        intent.addCategory("android.intent.category.LAUNCHER");  
        
        Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");      
        // 是否允许重复创建     
        shortcutintent.putExtra("duplicate",false);      
        // 快捷方式的名称       
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.app_name));      
        Parcelable icon=Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon); 
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,icon);      
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,intent);      
        sendBroadcast(shortcutintent);      
    }
    
    /**
     * Builds e.g. javascript:onShare(1); from callback "onShare" and status 1; the callback name
     * is placed into the script as given, and nothing runs while appView is null.
     */
    public void shareBack(String callback, int status) {
    	final String script = "javascript:" + callback + "(" + String.valueOf(status) + ");";
        if (appView != null) {
            appView.sendJavascript(script);
        }
    }
    
    /**
     * A logged-in session sends the page's logged() handler an object with id, nick and avatarUrl,
     * built by JSONObject so the values are escaped; any other state calls logout(). The
     * SessionListener from onCreate and showLogin's success callback both reach the page here.
     */
    public static void taoLoginBack(Session session){
        if(session.isLogin()) {
	    	User taoUser = session.getUser();
	    	try {
				JSONObject _json = new JSONObject();
				_json.put("id", taoUser.id);
				_json.put("nick", taoUser.nick);
				_json.put("avatarUrl", taoUser.avatarUrl);
		        final String script = "javascript:TaobaoTAE.logged(" + _json.toString() + ")";
		        if (mainView != null) {
		        	mainView.sendJavascript(script);
		        }
			} catch (JSONException e) {
				e.printStackTrace();
			}
        } else {
        	final String script = "javascript:TaobaoTAE.logout()";
	        if (mainView != null) {
	        	mainView.sendJavascript(script);
	        }
        }
	}
    
    /**
     * The caller supplies the complete javascript: script; it is dropped when mainView is null.
     */
    public static void jsBack(String strJS) {
    	if (mainView != null) {
    		mainView.sendJavascript(strJS);
        }
	}
    
    /**
     * Every trade callback reports here with its own orderType label. jsonString may override the
     * page callback through its callback key; callback and title are removed before the rest is
     * passed on as an object literal.
     */
    public static void paySuccess(String orderType, List<Long> paySuccessOrders, String jsonString) {
    	String callBack = "TaobaoTAE.onPaySuccess";
    	String nick = "";
    	// Stays "{}" when jsonString is null or blank; if jsonString does not parse, the raw
    	// string is used as the third argument with the default callback.
    	String jsonStr = "{}";
    	if (!FileUtil.isNull(jsonString)) {
    		jsonStr = jsonString;
    		try {
    			JSONObject obj = new JSONObject(jsonString);
    			String strCallback = obj.optString("callback");
    			if (!FileUtil.isNull(strCallback)) {
    				callBack = strCallback;
    				// Removing callback and title keeps them out of the object literal handed to
    				// the page, e.g. {"callback":"onPaid","title":"T","id":"1"} becomes {"id":"1"}
    				// with onPaid as the function.
    				obj.remove("callback");
    			}
    			String strTitle = obj.optString("title");
    			if (!FileUtil.isNull(strTitle)) {
    				obj.remove("title");
    			}
    			jsonStr = obj.toString();
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
    	LoginService loginService = AlibabaSDK.getService(LoginService.class);
        Session session = loginService.getSession();
        // nick stays "" when no user is logged in; JSONObject.quote then writes it as "".
        if (session.isLogin()) {
        	User taoUser = session.getUser();
        	nick = taoUser.nick;
        }
    	// List toString gives a JS array literal, e.g. orderType showOrder, orders [11, 12], nick
    	// "n" produce javascript:onPaid('showOrder',[11, 12],{"id":"1"},"n");.
    	final String script = "javascript:" + callBack + "('" + orderType + "'," + paySuccessOrders + "," + jsonStr + "," + JSONObject.quote(nick) + ");";
        if (mainView != null) {
        	mainView.sendJavascript(script);
        }
	}
    
    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
    
    /**
    * 暴露本地接口给js使用
    */
    private class JavaScriptInterface
	{
		/**
		 * The activity itself, passed as this in onCreate; every bridge method uses it as its
		 * Context.
		 */
		Context mContext;
		JavaScriptInterface(Context c)
		{
			mContext = c;
		}
		
		@JavascriptInterface
		public String getVersion()
		{
			return strVersionName;
		}
		
		@JavascriptInterface
		public String getChannel()
		{
			return strChannelID;
		}
		
		@JavascriptInterface
		public void setAlias(String tid)
		{
			// tid and the values passed by setTag and setAcceptTime are forwarded to PushUtil
			// unchanged.
			PushUtil.setAlias(mContext, tid);
		}
		
		@JavascriptInterface
		public void setTag(String tag)
		{
			PushUtil.setTopic(mContext, tag);
		}
		
		@JavascriptInterface
		public void setAcceptTime(String strTime)
		{
			PushUtil.setAcceptTime(mContext, strTime);
		}
		
		@JavascriptInterface
		public void setParam(String key, String value)
		{
			// Stores one key/value pair through FileUtil.saveString, the same call onCreate uses
			// for appname and version.
			FileUtil.saveString(mContext, key, value);
		}
		
		@JavascriptInterface
		public void setParams(String jsonString)
		{
			try {
				JSONObject obj = new JSONObject(jsonString);
				// Each top-level key is saved as it is read; a JSONException aborts the loop, but
				// keys saved before it stay saved.
				for (Iterator<String> iterator = obj.keys(); iterator.hasNext();) {
			    	String key = iterator.next();
			    	String value = obj.getString(key);
			    	FileUtil.saveString(mContext, key, value);
			    }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void toast(String msg)
		{
			// The message carries only a JSONObject {action, jsonString} in obj; update, checkver
			// and share build the same shape, with share adding from=main, and ShareHandler
			// dispatches on action.
			try {
				JSONObject obj = new JSONObject();
				obj.put("action", "toast");
				obj.put("jsonString", msg);
				Message message = Message.obtain();
				message.obj = obj;
	        	if (mHandler == null) mHandler = new ShareHandler(mContext);
	        	mHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void update()
		{
			try {
				JSONObject obj = new JSONObject();
				obj.put("action", "update");
				obj.put("jsonString", "");
				Message message = Message.obtain();
				message.obj = obj;
	        	if (mHandler == null) mHandler = new ShareHandler(mContext);
	        	mHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void checkver()
		{
			try {
				JSONObject obj = new JSONObject();
				obj.put("action", "checkver");
				obj.put("jsonString", "");
				Message message = Message.obtain();
				message.obj = obj;
	        	if (mHandler == null) mHandler = new ShareHandler(mContext);
	        	mHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void share(String jsonString)
		{
			try {
				JSONObject obj = new JSONObject();
				obj.put("action", "share");
				obj.put("from", "main");
				obj.put("jsonString", jsonString);
				Message message = Message.obtain();
				message.obj = obj;
	        	if (mHandler == null) mHandler = new ShareHandler(mContext);
	        	mHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		//title, url
		@JavascriptInterface
		public void openWeb(String jsonString)
		{
			try {
				// Missing title or url keys become "" through optString.
				JSONObject obj = new JSONObject(jsonString);
				final String title = obj.optString("title");
				final String url = obj.optString("url");
				
				@SuppressWarnings("deprecation")
				Handler wHandler = new Handler();wHandler.post(new Runnable() {
				    @Override
				    public void run() {
				    	Intent intent = new Intent();
				    	intent.putExtra("title", title);
				    	intent.putExtra("url", url);
						intent.setClass(mContext, WebActivity.class);
						startActivity(intent);
						// overridePendingTransition has to follow startActivity to apply the
						// slide-left animation to that transition.
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);//切换效果
				    }
				});
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		//链接接口
		@JavascriptInterface
		public void openLink(final String url)
		{
			// Same as openWeb, but the WebActivity opens with an empty title and the url string as
			// given.
			@SuppressWarnings("deprecation")
			Handler wHandler = new Handler();wHandler.post(new Runnable() {
			    @Override
			    public void run() {
			    	Intent intent = new Intent();
			    	intent.putExtra("title", "");
			    	intent.putExtra("url", url);
					intent.setClass(mContext, WebActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);//切换效果
			    }
			});
		}
		
        //链接接口
		@JavascriptInterface
		public void openTao(final String url)
		{
			// Blank urls are ignored; "" is passed as jsonString, so paySuccess later reports with
			// the default callback and "{}".
			if (!FileUtil.isNull(url)) {
				showPageTao(url, "");
			}
		}
		
		@JavascriptInterface
		public String getSession()
		{
			// Returns "" when no user is logged in, otherwise JSON with the same id, nick and
			// avatarUrl fields that taoLoginBack sends.
			String strSession = "";
			LoginService loginService = AlibabaSDK.getService(LoginService.class);
            Session session = loginService.getSession();
            if (session.isLogin()) {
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
		
		@JavascriptInterface
		public void taeAction(final String jsonString)
		{
			try {
				JSONObject obj = new JSONObject(jsonString);
				// Dispatches on the type key; an unknown or missing type does nothing.
				final String action = obj.optString("type");
				if ("showCart".equals(action)) {
					showCart();
				} else if ("myOrders".equals(action)) {
					// Defaults are status 0 and all true when the keys are absent.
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
		
		@JavascriptInterface
		public void showPage(String jsonString) {
			try {
				Log.d(TAG, "showPage: " + jsonString);
				JSONObject obj = new JSONObject(jsonString);
				final String url = obj.optString("url");
				// The whole jsonString is kept so its callback key can choose the page function in
				// paySuccess.
				if (!FileUtil.isNull(url)) {
					showPageTao(url, jsonString);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void showItemDetail(String jsonString) {
			try {
				JSONObject obj = new JSONObject(jsonString);
				final String itemId = obj.optString("itemId");
				// The fixed default pid applies only when the pid key is absent; a pid given as ""
				// is passed on as "".
				final String strPid = obj.optString("pid", "mm_00000000_0000000_00000000");
				showItemDetailPage(itemId, strPid, jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void showTaoKeItemDetail(String jsonString) {
			try {
				JSONObject obj = new JSONObject(jsonString);
				final String itemId = obj.optString("itemId");
				final String strPid = obj.optString("pid", "mm_00000000_0000000_00000000");
				showItemDetailPage(itemId, strPid, jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void showPromotions(String jsonString) {
			try {
				JSONObject obj = new JSONObject(jsonString);
				// Absent type or param keys are passed to PromotionsPage as "".
				final String type = obj.optString("type");
				final String param = obj.optString("param");
				showPromotionsPage(type, param);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void showETicketDetail(String jsonString) {
			try {
				JSONObject obj = new JSONObject(jsonString);
				// Reads the lower-case orderid key and converts it with FileUtil.toLong.
				final String orderId = obj.optString("orderid");
				showETicketDetailPage(FileUtil.toLong(orderId));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void showOrder(String jsonString) {
			try {
				JSONObject obj = new JSONObject(jsonString);
				String itemId = obj.optString("itemId");
				String skuId = obj.optString("skuId");
				String strQuantity = obj.optString("quantity");
				// quantity is read as a string, so 2 and "2" both give 2; a missing key gives ""
				// and a NumberFormatException, which is caught and no order page opens.
				int quantity = Integer.parseInt(strQuantity);
				OrderItem orderItem = new OrderItem();
				orderItem.itemId = itemId;
				orderItem.skuId = skuId;
				orderItem.quantity = quantity;
				List<OrderItem> orderItems = new ArrayList<OrderItem>();
				// OrderService.showOrder takes a list, so the single item is wrapped in one.
				orderItems.add(orderItem);
				showOrderTao(orderItems, jsonString);
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void showTaoKeOrder(String jsonString) {
			try {
				JSONObject obj = new JSONObject(jsonString);
				String strPid = obj.optString("pid", "mm_00000000_0000000_00000000");
				String itemId = obj.optString("itemId");
				String skuId = obj.optString("skuId");
				String strQuantity = obj.optString("quantity");
				int quantity = Integer.parseInt(strQuantity);
				OrderItem orderItem = new OrderItem();
				orderItem.itemId = itemId;
				orderItem.skuId = skuId;
				orderItem.quantity = quantity;
				// Unlike showOrder, the taoke variant takes the single OrderItem directly,
				// together with the pid.
				showTaoKeOrderTao(orderItem, strPid, jsonString);
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void addItem2Cart(String jsonString) {
			try {
				JSONObject obj = new JSONObject(jsonString);
				final String openid = obj.optString("openid");
				final String title = obj.optString("title");
				// No jsonString reaches the trade call, so payment results here always use the
				// default callback and "{}".
				addItem2CartTao(title, openid, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void addTaoKeItem2Cart(String jsonString) {
			try {
				JSONObject obj = new JSONObject(jsonString);
				final String strPid = obj.optString("pid", "mm_00000000_0000000_00000000");
				final String openid = obj.optString("openid");
				final String title = obj.optString("title");
				addTaoKeItem2CartTao(title, openid, strPid, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void showOrderWithSKU(String jsonString) {
			try {
				JSONObject obj = new JSONObject(jsonString);
				final String openid = obj.optString("openid");
				final String title = obj.optString("title");
				// jsonString is forwarded so its callback key applies when payment succeeds.
				showOrderWithSKUTao(title, openid, null, jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void showTaoKeOrderWithSKU(String jsonString) {
			try {
				JSONObject obj = new JSONObject(jsonString);
				final String strPid = obj.optString("pid", "mm_00000000_0000000_00000000");
				final String openid = obj.optString("openid");
				final String title = obj.optString("title");
				showTaoKeOrderWithSKUTao(title, openid, strPid, null, jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent must come first: processExtraData reads getIntent(), which would otherwise
        // still return the launch intent.
        setIntent(intent);
        processExtraData(false);
    }
    
	/**
	 * Reads a MiPushMessage from the key_message extra and ignores it when absent or when its
	 * extra map is empty.
	 */
	private void processExtraData(boolean isLaunch)
    {
    	MiPushMessage message = (MiPushMessage) getIntent().getSerializableExtra("key_message");
    	if (message != null) {
    		Map<String, String> map = message.getExtra();
    		if (map.size() > 0) {
    			JSONObject objContent;
    			try {
    				objContent = new JSONObject();
    				for (String k : map.keySet()) {
    					try {
    						// Each value is URL-decoded as UTF-8, e.g. "a%20b" becomes "a b"; a
    						// decode failure leaves that key out of objContent.
    						objContent.put(k, URLDecoder.decode(map.get(k), "utf-8"));
    					} catch (UnsupportedEncodingException e) {
    						e.printStackTrace();
    					}
    					Log.d(TAG, "key= "+k+" and value= "+map.get(k));
    				}
    				JSONObject obj = new JSONObject();
    				obj.put("action", "click");
    				// custom_content holds the payload as a JSON string, not a nested object, e.g.
    				// {"action":"click","custom_content":"{\"k\":\"v\"}"}.
    				obj.put("custom_content", objContent.toString());
    				if (isLaunch) {
    					PushPlugin.setExtras(obj);
    				} else {
    					PushPlugin.sendExtras(obj);
    				}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    }
    
    /**
     * Each show method follows one pattern: TradeService.show with a page, optional TaokeParams
     * and UiSettings, and a callback whose onPaySuccess reports its label to paySuccess; onFailure
     * is empty, so failures never reach the page.
     */
    public void showCart(){
    	TradeService tradeService = AlibabaSDK.getService(TradeService.class);
    	MyCartsPage myCartsPage = new MyCartsPage();
        // 显示我的购物车
        tradeService.show(myCartsPage, null, this, null, new TradeProcessCallback() {
            @Override
            public void onPaySuccess(TradeResult tradeResult) {
            	paySuccess("showCart", tradeResult.paySuccessOrders, null);
            }
            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }
    
    public void showMyCardCoupons(){
    	TradeService tradeService = AlibabaSDK.getService(TradeService.class);
    	MyCardCouponsPage myCardCouponsPage = new MyCardCouponsPage();
        // 打开我的优惠券页面
    	tradeService.show(myCardCouponsPage, null, this, null, new TradeProcessCallback() {
            @Override
            public void onPaySuccess(TradeResult tradeResult) {
            	paySuccess("showMyCardCoupons", tradeResult.paySuccessOrders, null);
            }
            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }
    
    /**
     * status and allOrder come from taeAction's myOrders entry with defaults 0 and true.
     */
    public void showMyOrders(int status, boolean allOrder){
    	TradeService tradeService = AlibabaSDK.getService(TradeService.class);
    	MyOrdersPage myOrdersPage = new MyOrdersPage(status, allOrder);
        // 我的订单
        tradeService.show(myOrdersPage, null, this, null, new TradeProcessCallback() {
            @Override
            public void onPaySuccess(TradeResult tradeResult) {
            	paySuccess("showMyOrders", tradeResult.paySuccessOrders, null);
            }
			@Override
            public void onFailure(int code, String msg) {
            }
		});
    }
    
    /**
     * Reported to the page with the label showPromotions.
     */
    public void showPromotionsPage(String type, String param){
    	TradeService tradeService = AlibabaSDK.getService(TradeService.class);
    	PromotionsPage promotionsPage = new PromotionsPage(type, param);
        // 打开活动页面
        tradeService.show(promotionsPage, null, this, null, new TradeProcessCallback() {
            @Override
            public void onPaySuccess(TradeResult tradeResult) {
            	paySuccess("showPromotions", tradeResult.paySuccessOrders, null);
            }
			@Override
            public void onFailure(int code, String msg) {
            }
		});
    }
    
    public void showPageTao(String url, final String jsonString){
    	
        // 淘客详情唯一标识为：mm_loginUserName_xxx
        TaokeParams taeTaokeParams = new TaokeParams();
        // This pid is always the fixed default literal; a pid in the page's JSON is not used for
        // generic pages.
        taeTaokeParams.pid = "mm_00000000_0000000_00000000";
        
    	TradeService tradeService = AlibabaSDK.getService(TradeService.class);
    	Page myPage = new Page(url);
        // 打开页面
        tradeService.show(myPage, taeTaokeParams, this, null, new TradeProcessCallback() {
            @Override
            public void onPaySuccess(TradeResult tradeResult) {
            	paySuccess("showPage", tradeResult.paySuccessOrders,jsonString);
            }
			@Override
            public void onFailure(int code, String msg) {
            }
		});
    }
    
    /**
     * The detail web view gets the TITLE_DEFAULT title and the caller's pid; the label is
     * showTaokeItemDetail for both item detail bridges.
     */
    public void showItemDetailPage(String itemId, String strPid, final String jsonString){
    	TradeService tradeService = AlibabaSDK.getService(TradeService.class);
    	ItemDetailPage itemDetailPage = new ItemDetailPage(itemId, null);
        // 打开详情页面
        UiSettings taeWebViewUiSettings = new UiSettings();
        taeWebViewUiSettings.title = TITLE_DEFAULT;
        
        // 淘客详情唯一标识为：mm_loginUserName_xxx
        TaokeParams taeTaokeParams = new TaokeParams();
        taeTaokeParams.pid = strPid;
        
        tradeService.show(itemDetailPage, taeTaokeParams, this, taeWebViewUiSettings, new TradeProcessCallback() {
            @Override
            public void onPaySuccess(TradeResult tradeResult) {
            	paySuccess("showTaokeItemDetail", tradeResult.paySuccessOrders, jsonString);
            }
			@Override
            public void onFailure(int code, String msg) {
            }
		});
    }

    public void showETicketDetailPage(long orderId){
        // E-ticket details go through PromotionService instead of TradeService but report results
        // the same way.
        AlibabaSDK.getService(PromotionService.class).showETicketDetail(this, orderId, new TradeProcessCallback() {
            @Override
            public void onPaySuccess(TradeResult tradeResult) {
            	paySuccess("showETicketDetail", tradeResult.paySuccessOrders, null);
            }
			@Override
            public void onFailure(int code, String msg) {
            }
		});
    }
    
    //商品加入购物车
    public void addItem2CartTao(String title, String openId, Map<String, String> exParams) {
    	AlibabaSDK.getService(CartService.class).addItem2Cart(this, new TradeProcessCallback() {
    		@Override
    		public void onPaySuccess(TradeResult tradeResult) {
    			paySuccess("addItem2Cart", tradeResult.paySuccessOrders, null);
    		}
    		@Override
    		public void onFailure(int code, String msg) {
    		}
    	}, title, openId, exParams);
    }
    
    //添加淘客商品到购物车
    public void addTaoKeItem2CartTao(String title, String openId, String strPid, Map<String, String> exParams) {
    	// The pid travels in TaokeParams as the last argument, after exParams.
    	TaokeParams taeTaokeParams = new TaokeParams();
        taeTaokeParams.pid = strPid;
    	AlibabaSDK.getService(CartService.class).addTaoKeItem2Cart(this, new TradeProcessCallback() {
    		@Override
    		public void onPaySuccess(TradeResult tradeResult) {
    			paySuccess("addTaoKeItem2Cart", tradeResult.paySuccessOrders, null);
    		}
    		@Override
    		public void onFailure(int code, String msg) {
    		}
    	}, title, openId, exParams, taeTaokeParams);
    }
    
    //订单结算接口(无SKU)
    public void showOrderTao(List<OrderItem> orderItems, final String jsonString){
    	// Reports with label showOrder and passes jsonString so its callback key is honoured.
    	AlibabaSDK.getService(OrderService.class).showOrder(this, new TradeProcessCallback() {
    		@Override
    		public void onPaySuccess(TradeResult tradeResult) {
    			paySuccess("showOrder", tradeResult.paySuccessOrders, jsonString);
    		}
    		@Override
    		public void onFailure(int code, String msg) {
    		}
    	}, orderItems);
    }
    //订单结算接口(带SKU)
    public void showOrderWithSKUTao(String title, String openId, Map<String, String> exParams, final String jsonString){
    	// title and openId come from the showOrderWithSKU bridge, with exParams always null.
    	AlibabaSDK.getService(OrderService.class).showOrderWithSKU(this, new TradeProcessCallback() {
    		@Override
    		public void onPaySuccess(TradeResult tradeResult) {
    			paySuccess("showOrderWithSKU", tradeResult.paySuccessOrders, jsonString);
    		}
    		@Override
    		public void onFailure(int code, String msg) {
    		}
    	}, title, openId, exParams);
    }
    
    //淘客订单结算接口(带SKU)
    public void showTaoKeOrderWithSKUTao(String title, String openId, String strPid, Map<String, String> exParams, final String jsonString){
    	TaokeParams taeTaokeParams = new TaokeParams();
        taeTaokeParams.pid = strPid;
    	// Label showTaoKeOrderWithSKU; exParams is null from the bridge caller.
    	AlibabaSDK.getService(OrderService.class).showTaoKeOrderWithSKU(this, new TradeProcessCallback() {
    		@Override
    		public void onPaySuccess(TradeResult tradeResult) {
    			paySuccess("showTaoKeOrderWithSKU", tradeResult.paySuccessOrders, jsonString);
    		}
    		@Override
    		public void onFailure(int code, String msg) {
    		}
    	}, title, openId, exParams, taeTaokeParams);
    }
    
    //淘客订单结算接口(无SKU)
    public void showTaoKeOrderTao(OrderItem orderItem, String strPid, final String jsonString){
    	TaokeParams taeTaokeParams = new TaokeParams();
        taeTaokeParams.pid = strPid;
    	// The reported label is showTaokeOrder, with a lower-case k, so page handlers must match
    	// that spelling.
    	AlibabaSDK.getService(OrderService.class).showTaokeOrder(this, new TradeProcessCallback() {
    		@Override
    		public void onPaySuccess(TradeResult tradeResult) {
    			paySuccess("showTaokeOrder", tradeResult.paySuccessOrders, jsonString);
    		}
    		@Override
    		public void onFailure(int code, String msg) {
    		}
    	}, orderItem, taeTaokeParams);
    }
    
    public void showLogin(){
    	LoginService loginService = AlibabaSDK.getService(LoginService.class);
        // On success a toast is shown and taoLoginBack pushes the new session to the page;
        // onFailure ignores the code and message.
        loginService.showLogin(this, new LoginCallback() {
            @Override
            public void onSuccess(Session session) {
                Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                taoLoginBack(session);
            }

            @Override
            public void onFailure(int code, String message) {
                // code:失败错误码
                // message:对应的失败信息
            }
        });
    }
    
    public void logout(){
    	LoginService loginService = AlibabaSDK.getService(LoginService.class);
        // Only toasts are shown here; the page is not notified directly by either callback.
        loginService.logout(this, new LogoutCallback() {
            @Override
            public void onFailure(int code, String msg){
            	Toast.makeText(MainActivity.this, "退出失败", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess() {
            	Toast.makeText(MainActivity.this, "成功退出", Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    @Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// CallbackContext receives only results that carry data, while UmengShare.AuthorizeSSO
    	// below is called for every result, including a null data intent.
    	if (data != null) {
    		CallbackContext.onActivityResult(requestCode, resultCode, data);
    	}
    	UmengShare.AuthorizeSSO(requestCode, resultCode, data);
    }
}
