/*
 * Wraps a pull-to-refresh WebView hosted by a MainActivity, and sets up its settings, cookies and
 * clients at construction. The constructor records the activity in static slots when the start URL
 * matches a configured page. It then either fetches the URL through HandlerWebView, for URLs under
 * the home base URL, or loads it directly. WpwClient turns every navigation into a call to
 * WebViewUrlDone, which dispatches on custom scheme markers or on the ht and newActivity query
 * parameters. MyWebChromeClient closes the loading dialog when progress reaches 100, shows JS
 * alerts natively and stores file-chooser callbacks in MainActivity static fields. The PHPSESSID
 * cookie moves between the webkit CookieManager and AsyncHttpClientRequest.preCookieMap through
 * initCookieManager and setCookies.
 */
package healthapp.shunkangtiyu.com.healthy.custom;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

import healthapp.shunkangtiyu.com.R;
import healthapp.shunkangtiyu.com.healthy.MainActivity;
import healthapp.shunkangtiyu.com.healthy.TabMainActivity;
import healthapp.shunkangtiyu.com.healthy.kit.AppConstants;
import healthapp.shunkangtiyu.com.healthy.unit.ConfigProvider;
import healthapp.shunkangtiyu.com.healthy.unit.HttpUtil;
import healthapp.shunkangtiyu.com.healthy.unit.Tool;
import healthapp.shunkangtiyu.com.healthy.unit.UiJump;
import healthapp.shunkangtiyu.com.healthy.view.MyProgressDialog;
import healthapp.shunkangtiyu.com.healthy.view.PullToRefreshWebView;
import healthapp.shunkangtiyu.com.healthy.view.SelectDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Static fields are shared by every instance, so one page can reload the activities registered by
 * others.
 */
public class WpwWebView {
    /**
     * The process-wide webkit CookieManager from initCookieManager, passed on to HandlerWebView by
     * RequestUrlData.
     */
    private CookieManager cookieManager;
    /**
     * The last URL requested or intercepted; the reload button falls back to it when the error URL
     * is empty.
     */
    private String localUrl = null;
    /**
     * Reset to false by a handler 500 ms after each intercepted navigation.
     */
    private Boolean busy = false;
    private String cookieInfo = "";
    /**
     * Passed to HandlerWebView; holds "iswifi" mapped to "0" or "1", written by initCookieManager.
     */
    private HashMap cookieMap = new HashMap();
    /**
     * Config value "maindomain"; used both as the URL key for CookieManager and, prefixed with a
     * dot, as the cookie domain attribute.
     */
    private String cookieDomain = null;
    /**
     * Config value "home"; the constructor tests whether the start URL contains it to choose the
     * fetch path.
     */
    public String baseUrl = null;
    private String userAgentMessage = null;
    String htmlContents = null;
    /**
     * Static; set to true by the first navigation any instance intercepts.
     */
    public static boolean isUserWebView = false;
    LinearLayout noNetWorkView;  //无网络
    private MyProgressDialog progressDialog;  //加载动画
    public static boolean isLoging = false;
    /**
     * Each activity slot below is filled in the constructor only when the start URL exactly equals
     * the matching config URL; refreshPage uses these slots as reload targets.
     */
    public static MainActivity mineActivity = null;//个人中心
    public static MainActivity checkActivity = null;
    public static MainActivity marketActivity = null;//商城
    public static MainActivity homeActivity = null;//首页
    /**
     * Overwritten by every new instance, so it holds the most recently constructed host.
     */
    public static MainActivity currentActivity = null;//当前门户
    /**
     * Set to true whenever initCookieManager finds any cookie for cookieDomain; nothing in this
     * class resets it.
     */
    public static boolean IS_REFRESHED_CART = false;//是否登录刷新购物车
    private int footerIndex = 0;//默认0为首页
    private String NowUrl;
    /**
     * Set to true when a navigation carries newActivity=0 and is reloaded in place.
     */
    private boolean header_lable_more;//是否多页面
    private String typeNum;
    /**
     * The last intercepted URL; the AliPay branch checks it for "&app_id".
     */
    private String webUrl;//当前跳转URl地址
    /**
     * Set only for the home start URL, and cleared after the first completed load that contains
     * "indexMain", so the home activity reloads once.
     */
    private String urls;

    /**
     * 构造方法初始化属性字段
     *
     * @param activitywebview
     * @param pr_mv
     */
    @SuppressLint({"JavascriptInterface", "NewApi", "SetJavaScriptEnabled"})
    public WpwWebView(Activity activitywebview, PullToRefreshWebView pr_mv, String url, Delegate delegate) {
        this.pr_mv = pr_mv;
        // All settings below apply to this inner view, not to the pull-to-refresh container.
        this.wv = pr_mv.getRefreshableView();
        this.delegate      = delegate;
        this.activitywebview = activitywebview;
        this.NowUrl = url;
        // Must be set before the containment test at the end of the constructor.
        this.baseUrl = ConfigProvider.getConfigUrl("home");
        this.userAgentMessage = "";
        // Must be set before initCookieManager, which reads this field.
        this.cookieDomain = ConfigProvider.getConfigUrl("maindomain");
        // Shown right away; it is dismissed when onProgressChanged reaches 100 or by
        // closeProgressDialog.
        showProgressDialog(this.activitywebview);
        this.cookieManager = initCookieManager(activitywebview);
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setBuiltInZoomControls(true);
        // LOAD_NO_CACHE skips the HTTP cache, so every page load goes to the network.
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 开启DOM storage API 功能
        wv.getSettings().setDomStorageEnabled(true);
        //开启database storage API功能
        wv.getSettings().setDatabaseEnabled(true);
        // One directory under the app's internal files dir serves both the database and the app
        // cache.
        String cacheDirPath =  this.activitywebview.getFilesDir().getAbsolutePath() + "/webviewUrl" ;
        //缓存数据库路径
        wv.getSettings().setDatabasePath(cacheDirPath);
        //设置Application caches缓存目录
        wv.getSettings().setAppCachePath(cacheDirPath);
        //开启 Application Caches 功能
        wv.getSettings().setAppCacheEnabled(true);
        //设置webview客户端
        wv.setWebViewClient(wc);
        wv.setWebChromeClient(new MyWebChromeClient());
        // Returning true consumes the long press, which suppresses the WebView's default
        // long-press handling.
        wv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // The host must be a MainActivity; any other Activity throws ClassCastException here.
        MainActivity mainActivity = (MainActivity) activitywebview;
        currentActivity = mainActivity;
        // Matching uses exact equality, so a start URL with extra query text registers in no slot.
        if (url.equals(ConfigProvider.getConfigUrl("home"))) {
            urls = url ;
            // The software layer is applied to the home page only.
            getWebview().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            homeActivity = mainActivity;
        }
        if (url.equals(ConfigProvider.getConfigUrl("mine"))) {
            mineActivity = mainActivity;
        }
        if (url.equals(ConfigProvider.getConfigUrl("market"))) {
            marketActivity = mainActivity;
        }
        if (url.equals(ConfigProvider.getConfigUrl("check"))) {
            checkActivity = mainActivity;
        }
        // Example: with baseUrl B, a start URL "B/detail?id=1" gets cookies injected and is
        // fetched through RequestUrlData, while a URL outside B is loaded directly with no cookie
        // injection.
        if (!url.isEmpty() && url.contains(this.baseUrl)) {
            this.localUrl = url;
            // Cookies are written and synced before the fetch so the request carries the session.
            setCookies(cookieManager);
            CookieSyncManager.getInstance().sync();
            RequestUrlData(url);
        } else {
            wv.loadUrl(url);
        }
    }

    /**
     * Copies each preCookieMap entry into the webkit store as "key=value;domain=.D", where D is
     * cookieDomain; a null key or value becomes an empty string.
     */
    private void setCookies(CookieManager cookieManager) {
        if (AsyncHttpClientRequest.preCookieMap.size() > 0) {
            Iterator<Map.Entry<String, String>> i = AsyncHttpClientRequest.preCookieMap.entrySet().iterator();
            if (i == null) {
                return;
            }
            while (i.hasNext()) {
                Map.Entry<String, String> entry = i.next();
                // A null entry stops the copy, and the remaining entries are not written.
                if (entry == null) {
                    return;
                }
                String key = "";
                if (entry.getKey() != null) {
                    key = entry.getKey();
                }
                String value = "";
                if (entry.getValue() != null) {
                    value = entry.getValue();
                }
                String cookie = key + "=" + value + ";domain=." + this.cookieDomain;
                cookieManager.setCookie(this.cookieDomain, cookie);
            }
        }
    }

    /**
     * 显示加载动画
     */
    public void showProgressDialog(Activity activitywebview) {
        // A dialog is created only when the field is null; closeProgressDialog dismisses without
        // clearing it, so later calls show nothing until onProgressChanged nulls it.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(activitywebview);
            progressDialog.setMessage("");
            progressDialog.show();
        }
    }

    /**
     * 执行指定的JS
     *
     * @param stringUrl
     */
    public void runJs(String stringUrl) {
        // Script runs only when the string uses the javascript: scheme; any other string navigates
        // the page.
        wv.loadUrl(stringUrl);
    }

    /**
     * webView改变数据成功
     *
     */
    public static enum DBResult {
        add_successfuly, update_successfully
    }

    /**
     * 获取当前标题
     *
     * @return
     */
    public String getTitle() {
        return wv.getTitle();
    }

    /**
     * 获取当前url
     *
     * @return
     */
    public String getUrls() {
        // Returns the same value as getNowsUrls: the WebView's current URL.
        return wv.getUrl();
    }

    public String getNowsUrls() {
        return wv.getUrl();
    }

    /**
     * 获取当前webView
     *
     * @return
     */
    public WebView getWebview() {
        return wv;
    }

    /**
     * 初始化CookieManager
     * CookieSyncManager.createInstance(activity);
     */
    private CookieManager initCookieManager(Activity activitywebview) {
        // createInstance must run before the CookieSyncManager.getInstance().sync() calls
        // elsewhere in this class.
        CookieSyncManager.createInstance(activitywebview);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Returns null when no cookie is stored for the domain, in which case nothing is copied.
        String getCookieInfo = cookieManager.getCookie(this.cookieDomain);
        if (getCookieInfo != null) {
            // Splits the header into pairs, and only PHPSESSID is copied into preCookieMap; a
            // value containing '=' keeps only its first part, e.g. "k=a=b" yields "a".
            String[] strCookie = getCookieInfo.split("[;]");
            IS_REFRESHED_CART = true;
            for (int i = 0; i < strCookie.length; i++) {
                String[] cookieParts = strCookie[i].split("[=]");
                String cookieName = cookieParts[0].trim();
                String cookieValue = "";
                if (cookieParts.length > 1) {
                    cookieValue = cookieParts[1].trim();
                }
                if (cookieName.equals("PHPSESSID")) {
                    AsyncHttpClientRequest.preCookieMap.put(cookieName, cookieValue);
                }
            }
        }
        // The Wi-Fi flag goes into cookieInfo and cookieMap only, not into the webkit cookie
        // store.
        String isWifi = "0";
        if (Tool.isWiFi()) {
            isWifi = "1";
        }
        getCookieInfo = "iswifi=" + isWifi + ";domain=." + this.cookieDomain;
        this.cookieInfo = this.cookieInfo + "iswifi=" + isWifi;
        this.cookieMap.put("iswifi", isWifi);
        return cookieManager;
    }
    /**
     * 自定义Web监听类
     */
    class WpwClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }

        /**
         * Every link is routed here; returning true stops the WebView from loading it, so
         * WebViewUrlDone alone decides what happens. The soft keyboard is hidden first.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            //隐藏软键盘
            ((InputMethodManager) activitywebview.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(webView.getWindowToken(), 0);
            WebViewUrlDone(webView, s);
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
            return super.shouldInterceptRequest(webView, s);
        }

        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            // Replaces the failed page, then shows the no-network overlay; s1 is the failing URL,
            // which the reload button retries.
            webView.loadUrl(Html.fromHtml("<html><head><meta charset='utf-8' /></head><body></body></html>")+"");
            networkErrorDone(s1);
            super.onReceivedError(webView, i, s, s1);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so such pages are never shown.
            handler.cancel();
        }
    }

    /**
     * Called from onReceivedTitle each time a page title arrives.
     */
    public interface Delegate {
        void onLoad();
    }

    /**
     * 点击事件回调
     *
     * @param view
     * @param UrlString
     */
    private void WebViewUrlDone(WebView view, String UrlString) {
        isUserWebView = true;
        webUrl = UrlString;
        this.localUrl = UrlString;
        if (UrlString.indexOf("typ://CloseCurrentActivity") != -1) {
            activitywebview.finish();
        } else if (UrlString.indexOf("jy://AliPay") != -1) {
            String urlStr = "";
            if (webUrl.indexOf("&app_id") != -1) {
                urlStr = UrlString.substring(UrlString.indexOf("=") + 1, UrlString.indexOf("&app_id"));
            } else {
                urlStr = UrlString.substring(UrlString.indexOf("redirecturi=") + "redirecturi=".length(), UrlString.length());
            }
            String appIdStr = "";
            if (webUrl.indexOf("&app_id") != -1) {
                appIdStr = UrlString.substring(UrlString.indexOf("app_id="));
            }
            // The redirect is Base64-decoded and then passed through Tool.decodeStrings before
            // JyPayMoney gets it.
            String decoderBase64String = Tool.decodeStrings(Tool.decodeBase64(urlStr));
            JyPayMoney jyPayMoney = new JyPayMoney(activitywebview, "", decoderBase64String, appIdStr, this.getWebview());
            jyPayMoney.myWpwShopPay();
        } else if (UrlString.indexOf("jy://JumpMain") != -1) {
            UiJump.TabMainShopGo(activitywebview, 0);
            activitywebview.finish();
        } else if (UrlString.indexOf("jy://JumpMine") != -1) {
            UiJump.TabMainShopGo(activitywebview, 3);
            activitywebview.finish();
        } else if (UrlString.indexOf("jy://CloseRefreshActivity") != -1) {
            // Closes this page and reloads the registered mine activity, if any.
            activitywebview.finish();
            refreshPage(mineActivity);
        } else if (UrlString.indexOf("jy://OpenLogin") != -1) {
            // Re-reading webkit cookies picks up a new PHPSESSID into preCookieMap, which is then
            // written back and synced before any page reloads.
            this.setCookies(this.initCookieManager(activitywebview));
            CookieSyncManager.getInstance().sync();
            if (TabMainActivity.isMainTab) {
                UiJump.TabMainShopGo(activitywebview, 3);
                activitywebview.finish();
            } else {
                // Off the "check" tab, this page closes and the check activity reloads; on it, the
                // page reloads in place, using loadUrl on Lollipop and later and reload() below
                // that.
                if (!AppConstants.currentTabId.equals("check")) {
                    activitywebview.finish();
                    refreshPage(checkActivity);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        wv.loadUrl(ConfigProvider.getConfigUrl("check"));
                    } else {
                        wv.reload();
                    }
                }
                //刷新各分页面
                refreshPage(homeActivity);
                refreshPage(marketActivity);
                refreshPage(mineActivity);
            }
        } else if (UrlString.indexOf("jy://OpenLogout") != -1) {
            if (null != mineActivity) {
                mineActivity.reLoadMainActivity();
            }
            // Removing PHPSESSID means later setCookies calls no longer write a session cookie;
            // this branch leaves the webkit store untouched.
            AsyncHttpClientRequest.preCookieMap.remove("PHPSESSID");
            refreshPage(homeActivity);
            refreshPage(marketActivity);
            refreshPage(checkActivity);
            UiJump.TabMainShopGo(activitywebview, 0);
        } else if (UrlString.indexOf("jy://WxPay") != -1) {//只处理微信支付
            // All payment fields come from the query string; redirecturi and failurl are
            // Base64-decoded and then passed through Tool.decodeStrings.
            Map<String, String> stringMap = Tool.urlStringToMap(UrlString);
            String APP_ID = stringMap.get("appid");
            String PACKAGE = stringMap.get("package");
            String NONCE_STR = stringMap.get("noncestr");
            String PARTNER_ID = stringMap.get("partnerid");
            String PREPAY_ID = stringMap.get("prepayid");
            String TIMESTAMP = stringMap.get("timestamp");
            String SIGN = stringMap.get("sign");
            //----------------------处理全程 App回调URL地址
            String successUrlpayString = stringMap.get("redirecturi");
            String decoderUrlBase64 = Tool.decodeBase64(successUrlpayString);
            String successUrlpayStr = Tool.decodeStrings(decoderUrlBase64);
            //最终回调地址处理
            String FailUrlString = stringMap.get("failurl");
            String failDecodeBase64 = Tool.decodeBase64(FailUrlString);
            String failUrl = Tool.decodeStrings(failDecodeBase64);
            // The decoded URLs and app id are stored in AppConstants static fields.
            AppConstants.successUrlStr = successUrlpayStr;
            AppConstants.failUrlStr = failUrl;
            AppConstants.APP_ID = APP_ID;
            WeChatPay weChatPay = new WeChatPay(
                    activitywebview, APP_ID, NONCE_STR, PACKAGE, PARTNER_ID, PREPAY_ID, TIMESTAMP, SIGN, successUrlpayStr, this.getWebview());
            //----判断微信客户端是否安装
            if (weChatPay.isWeixinAvailable()) {
                weChatPay.pay();
            } else {
                Toast.makeText(activitywebview, "未安装微信客户端", Toast.LENGTH_SHORT).show();
                UiJump.MainGo(activitywebview, "default", successUrlpayStr);
                activitywebview.finish();
                closeProgressDialog();
            }
        } else {
            // An absent or empty ht becomes "default"; qrcode, market and home switch to tabs 1, 2
            // and 0 and close this page.
            Map<String, String> UrlParames = Tool.urlStringToMap(UrlString);
            String ht = UrlParames.get("ht");
            Intent intent = new Intent();
            if ((ht == null) || (ht.equals(""))) {
                ht = "default";
            }
            if ((null != ht && (ht.equals("qrcode")))) {
                //跳转扫一扫--跳转头部导航栏
                UiJump.TabMainShopGo(activitywebview,1);
                activitywebview.finish();
            } else if ((null != ht && (ht.equals("market")))) {
                //跳转商城--跳转头部导航栏
                UiJump.TabMainShopGo(activitywebview,2);
                activitywebview.finish();
            } else if ((null != ht && (ht.equals("home")))) {
                //跳转首页--跳转头部导航栏
                UiJump.TabMainShopGo(activitywebview,0);
                activitywebview.finish();
            } else {
                String newActivity = UrlParames.get("newActivity");
                // localUrl already equals the clicked URL, so newActivity=0 loads it in this same
                // WebView; any other value opens a new page with ht.
                if ((newActivity != null && newActivity.equals("0"))) {
                    this.header_lable_more = true;
                    RequestUrlData(this.localUrl);
                } else {
                    UiJump.MainGo(activitywebview, intent, UrlString, false, ht);
                }
            }
        }
        // A new daemon Timer is made on each navigation. The Handler binds to the calling thread's
        // Looper, so busy is reset on that thread rather than on the timer thread.
        Timer busyTimer = new Timer(true);
        //通过消息方式反馈至主程序工作线程进行相关逻辑处理
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    busy = false;
                }
                super.handleMessage(msg);
            }
        };
        busyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                //500毫秒后恢复busy状态
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);   //发送消息
            }
        }, 500);
    }

    /**
     * 刷新指定页面
     */
    private void refreshPage(MainActivity activity) {
        // Slots that were never registered stay null and are skipped.
        if (activity != null) {
            activity.reLoadMainActivity();
        }
    }

    /**
     * 加载远程网址地址，成功后加载
     *
     * @param url
     */
    public String RequestUrlData(String url) {
        // A null URL returns null without showing the dialog or starting a fetch.
        if (null == url) return null;
        if (this.activitywebview != null) {
            showProgressDialog(activitywebview);
        }
        // HandlerWebView receives the current cookie map, user agent, domain, base URL and
        // WebView, and startThreadRun performs the request.
        HandlerWebView thread = new HandlerWebView(this, url, this.cookieMap, this.userAgentMessage, this.cookieDomain, cookieManager, this.baseUrl, this.htmlContents, this.wv);
        thread.startThreadRun();
        return this.htmlContents;
    }

    /**
     * 设置本地cookie值
     *
     * @param cookieVaule
     */
    public void setCookieData(String cookieVaule) {
        // Stores a "token" cookie (version 0, domain ".D", path "/") in a PersistentCookieStore
        // and attaches it to the shared AsyncHttpClient; the WebView cookie store is not touched.
        AsyncHttpClient httpClients = HttpUtil.getClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(activitywebview);
        BasicClientCookie myCookie = new BasicClientCookie("token", cookieVaule);
        myCookie.setVersion(0);
        myCookie.setDomain("." + cookieDomain);
        myCookie.setPath("/");
        myCookieStore.addCookie(myCookie);
        httpClients.setCookieStore(myCookieStore);
    }

    /**
     * 连接webivew失败处理提示
     */
    public void networkErrorDone(final String url) {
        // The overlay is inflated and added over the content only once; later errors just make it
        // visible again.
        closeProgressDialog();
        if (noNetWorkView == null) {
            noNetWorkView = (LinearLayout) activitywebview.getLayoutInflater().inflate(R.layout.no_network, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            activitywebview.addContentView(noNetWorkView, params);
            ImageButton reloadButton = noNetWorkView.findViewById(R.id.reload);
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isLoging = true;
                    showProgressDialog(activitywebview);
                    // Retries the error URL when one was given, otherwise localUrl; the overlay
                    // hides only if a network is active, but the request is sent either way.
                    if (!(url.equals("")) && url != null && !url.equals("null")) {
                        ConnectivityManager manager = (ConnectivityManager) activitywebview.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo info = manager.getActiveNetworkInfo(); // 获取活动网络连接信息
                        if (info != null && info.isAvailable()) {
                            restoreNetwork();
                        }
                        RequestUrlData(url);
                    } else {
                        ConnectivityManager manager = (ConnectivityManager) activitywebview.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo info = manager.getActiveNetworkInfo(); // 获取活动网络连接信息
                        if (info != null && info.isAvailable()) {
                            restoreNetwork();
                        }
                        RequestUrlData(localUrl);
                    }
                }
            });
        } else {
            noNetWorkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 关闭加载动画
     */
    public void closeProgressDialog() {
        // Dismisses but keeps the reference; see showProgressDialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 取消网络异常
     */
    public void restoreNetwork() {
        if (noNetWorkView != null) noNetWorkView.setVisibility(View.GONE);
    }

    /**
     * 打开图库选择图片
     */
    public void selectImage() {
        // The dialog uses the Dialog_image style with default window attributes and closes on an
        // outside tap.
        SelectDialog dialog = new SelectDialog(activitywebview, R.style.Dialog_image);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
        window.setAttributes(attributes);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 自定义WebChromeClient，处理标题、进度、弹窗和文件选择
     */
    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            try {
                // Exceptions from the delegate are printed and swallowed so the WebView callback
                // still completes.
                if (WpwWebView.this.delegate != null)
                    WpwWebView.this.delegate.onLoad();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProgressChanged(WebView webView, int i) {
            // At 100 the pull refresh ends, and the dialog is dismissed and nulled so the next
            // showProgressDialog builds a new one.
            if (i == 100) {
                pr_mv.onRefreshComplete();  //正常刷新完毕
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // One-shot: clearing urls makes this home reload run only after the first
                // completed load.
                if (homeActivity!= null && !TextUtils.isEmpty(urls) && urls.contains("indexMain")) {
                    urls = "";
                    homeActivity.reLoadMainActivity();
                }
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The alert is shown as a native dialog, but result.confirm() runs at once, so the
            // script resumes without waiting for the button.
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(view.getContext());
            localBuilder
                    .setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("确定",null);

            localBuilder.setCancelable(false);
            localBuilder.create().show();
            result.confirm();
            return true;
        }

        /**
         * Not an override: it matches the openFileChooser signature that older WebView versions
         * call. The picked file comes back through onActivityResult with request code 1 and is
         * delivered to mUploadMessage.
         */
        public void openFileChooser(ValueCallback uploadMsg) {
            //上传图片功能时的回调
            MainActivity.mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            activitywebview.startActivityForResult(
                    Intent.createChooser(i, "选择图片"),
                    1);

        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            MainActivity.mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            activitywebview.startActivityForResult(
                    Intent.createChooser(i, "File Browser"),
                    1);

        }

        /**
         * Stores the callback and opens the image dialog without any permission check.
         */
        public void onShowFileChooser(ValueCallback uploadMsg,String acceptType,String nothing){
            MainActivity.mUploadMessage = uploadMsg;
            WpwWebView.this.selectImage();
        }



        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                             WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true commits to calling filePathCallback later; onDenied calls it with
            // null. The permission request is asynchronous, so the callback is stored before any
            // grant or deny result arrives.
            WpwWebView.this.getPermission(activitywebview,Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            MainActivity.mFilePathCallback =  filePathCallback;
            return true;
        }
    }

    /**
     * 动态获取权限--根据传入的权限进行授权
     * @param context
     * @param permissions
     */
    public void getPermission(final Context context, String ...permissions){
        // Already granted opens the dialog directly. After a request, only a full grant opens it,
        // and a partial grant only shows a toast. A denial shows a toast unless it is permanent,
        // then sends null to the stored callback and clears it.
        if (XXPermissions.isGrantedPermission(context, permissions)) {
            // 有权限
            selectImage();
        }else{
            XXPermissions.with(context)
                    .permission(permissions)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all) {
                                selectImage();
                            } else {
                                Toast.makeText(context,"部分权限未正常授予,功能不能使用，请返回重试",Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            if (!never) {
                                Toast.makeText(context,"获取权限失败，功能不能使用，请返回重试",Toast.LENGTH_LONG).show();
                            }
                            MainActivity.mFilePathCallback.onReceiveValue(null);
                            MainActivity.mFilePathCallback = null;
                        }
                    });
        }
    }

    /**
     * 设置Cookie信息
     * 并刷新webView
     */
    public void reRefreshWebView() {
        // Reloads the webkit cookies and preCookieMap before reloading the current URL: loadUrl on
        // Lollipop and later, reload() below that.
        this.setCookies(this.initCookieManager(activitywebview));
        CookieSyncManager.getInstance().sync();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wv.loadUrl(wv.getUrl());
            Log.e("TAG",wv.getUrl()+"----");
        }else{
            wv.reload();
        }
    }

    //   字段属性集
    WpwClient wc = new WpwClient();
    /**
     * Set once in the constructor and used by every callback to reach the host activity.
     */
    final Activity activitywebview;
    Delegate delegate = null;
    PullToRefreshWebView pr_mv;
    private WebView wv;
}
