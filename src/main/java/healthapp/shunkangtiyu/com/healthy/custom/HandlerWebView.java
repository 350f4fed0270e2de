/*
 * Checks the network for a WebView page before loading it. The constructor stores the page URL,
 * the target WebView, cookies and the user agent. startThreadRun then issues an
 * AsyncHttpClientRequest for that URL with those cookies, and the request reports back through a
 * Handler bound to the thread that built this object. When the reply's JSON "result" is 1, the
 * stored URL is loaded into the WebView; otherwise the owning WpwWebView is told of a network
 * error.
 */
package healthapp.shunkangtiyu.com.healthy.custom;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.WebView;

import healthapp.shunkangtiyu.com.healthy.unit.ConfigProvider;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview网络状态线程处理
 */
public class HandlerWebView {
    // 调用asyncHttpClientRequest发送Http请求
    private AsyncHttpClientRequest asyncHttpClientRequest;

    /**
     * Field initializers below run before this body, so every value given here replaces the
     * defaults declared after it.
     */
    public HandlerWebView(WpwWebView mwpwWebView, String url,
                          HashMap cookieMap, String userAgentMessage,
                          String cookieDomain, CookieManager cookieManager,
                          String baseUrl, String mhtmlContents, WebView mwv) {
        th_wpwWebView = mwpwWebView;
        th_url = url;
        th_cookieMap = cookieMap;
        th_userAgentMessage = userAgentMessage;
        th_cookieDomain = cookieDomain;
        th_cookieManager = cookieManager;
        th_baseUrl = baseUrl;
        th_htmlContents = mhtmlContents;
        th_wv = mwv;
    }

    private HashMap th_cookieMap = new HashMap();
    private String th_userAgentMessage = null;
    private String th_cookieDomain = null;
    @SuppressWarnings("unused")
    private CookieManager th_cookieManager;
    @SuppressWarnings("unused")
    private String th_baseUrl = null;
    @SuppressWarnings("unused")
    private String th_htmlContents = null;
    private String th_url;
    private WebView th_wv;
    private WpwWebView th_wpwWebView;

    /**
     * 手动调用startThreadRun()后开线程联网
     */
    public void startThreadRun() {
        newRequest();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message code 0x003 is handled, and its obj must be a String; a reply that is
            // not JSON is printed and neither loads the page nor reports an error.
            if (msg.what == 0x003) {
                String res = (String) msg.obj;
                try {
                    String currenthost = asyncHttpClientRequest
                            .getCurrentHost();
                    JSONObject jsonobject = new JSONObject(res);
                    int result = jsonobject.optInt("result");
                    int responseStatus = jsonobject.optInt("responseStatus");
                    String responseMsg = jsonobject.optString("responseMsg");
                    // Both response statuses lead to the same page load; only a result other than
                    // 1 reaches the error callback.
                    if (result == 1) {
                        if (responseStatus == HttpURLConnection.HTTP_OK) {
                            th_wv.loadUrl(th_url);
                        } else {
                            th_wv.loadUrl(th_url);
                        }
                    } else {
                        th_wpwWebView.networkErrorDone("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 开线程联网load url
     */
    private void newRequest() {
        asyncHttpClientRequest = new AsyncHttpClientRequest();
        asyncHttpClientRequest.setCookieMap(th_cookieMap);
        // The cookie domain is the configured main domain with a leading dot, so a domain of a.b
        // yields .a.b and the cookies cover its subdomains.
        asyncHttpClientRequest
                .setCookieDomain("." + ConfigProvider.getConfigUrl("maindomain"));
        asyncHttpClientRequest.setCookiePath("/");
        asyncHttpClientRequest.setUserAgent(th_userAgentMessage);
        // 请求结果交给handler处理
        asyncHttpClientRequest.sendRequest(th_url,
                th_wpwWebView.activitywebview, handler);
    }
}
