/*
 * Sends one GET carrying the app's cookies and reports its outcome to a Handler. sendRequest joins
 * the instance cookie map with the shared static map into one Cookie header, adds the user agent
 * if set, and runs the request on HttpUtil's shared client. Both reply callbacks first keep any
 * PHPSESSID the server set, then post the JSON answer. The domain and path setters matter only for
 * the cookie handed to the web view.
 */
package healthapp.shunkangtiyu.com.healthy.custom;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;

import com.loopj.android.http.AsyncHttpResponseHandler;

import healthapp.shunkangtiyu.com.healthy.unit.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks that a page can be reached before the web view loads it: a GET with the app's cookies,
 * answered to the handler as message 0x003 holding {"result", "responseStatus", "responseMsg"}.
 * result is 1 when the server replied, whatever its status, and 0 when it could not be reached.
 */
public class AsyncHttpClientRequest {
    /** Session cookies kept between requests; a PHPSESSID that a reply sets is stored here. */
    public static HashMap<String, String> preCookieMap = new HashMap<String, String>();
    /**
     * Raw map of this request's own cookies; setCookieMap replaces it as a whole.
     */
    private HashMap cookieMap = new HashMap();
    private String cookieDomain;
    private String cookiePath;
    private String userAgent;
    private String currentHost;

    public void setCookieMap(HashMap cookieMap) {
        this.cookieMap = cookieMap;
    }

    public void setCookieDomain(String cookieDomain) {
        this.cookieDomain = cookieDomain;
    }

    public void setCookiePath(String cookiePath) {
        this.cookiePath = cookiePath;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getCurrentHost() {
        return currentHost;
    }

    public void sendRequest(final String url, Activity activity, final Handler handler) {
        currentHost = Uri.parse(url).getHost();
        StringBuilder cookies = new StringBuilder();
        // preCookieMap goes in last, so its entries win: with {a=1, PHPSESSID=x} here and
        // PHPSESSID=y shared, the header holds a=1 and PHPSESSID=y, each followed by "; ", in
        // HashMap order.
        Map<Object, Object> all = new HashMap<Object, Object>(cookieMap);
        all.putAll(preCookieMap);
        for (Map.Entry<Object, Object> cookie : all.entrySet()) {
            cookies.append(cookie.getKey()).append('=').append(cookie.getValue()).append("; ");
        }
        List<Header> headers = new ArrayList<Header>();
        // The Cookie header is sent even when no cookie is known, as an empty value.
        headers.add(new BasicHeader("Cookie", cookies.toString()));
        if (userAgent != null && !userAgent.equals("")) {
            headers.add(new BasicHeader("User-Agent", userAgent));
        }
        HttpUtil.getClient().get(activity, url, headers.toArray(new Header[0]), null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The session is stored before the answer, so code reacting to the message already
                // sees it.
                keepSession(url, headers);
                answer(handler, 1, statusCode, responseBody == null ? "" : new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                keepSession(url, headers);
                // A positive status means the server answered with an error code, which still
                // gives result 1; 0 means no reply. A null message text becomes "null" through
                // String.valueOf.
                answer(handler, statusCode > 0 ? 1 : 0, statusCode, error == null ? "" : String.valueOf(error.getMessage()));
            }
        });
    }

    /** Stores the session cookie the server set, and gives it to the web view for the cookie domain. */
    private void keepSession(String url, Header[] headers) {
        if (headers == null) {
            return;
        }
        for (Header header : headers) {
            if (!header.getName().equalsIgnoreCase("Set-Cookie")) {
                continue;
            }
            // Only the name=value part before the first ';' counts: "PHPSESSID=abc; path=/" gives
            // "PHPSESSID=abc".
            String cookie = header.getValue().split(";")[0].trim();
            if (cookie.startsWith("PHPSESSID=")) {
                preCookieMap.put("PHPSESSID", cookie.substring("PHPSESSID=".length()));
                CookieManager.getInstance().setCookie(url, cookie + "; domain=" + cookieDomain + "; path=" + cookiePath);
            }
        }
    }

    private void answer(Handler handler, int result, int responseStatus, String responseMsg) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("result", result);
            reply.put("responseStatus", responseStatus);
            reply.put("responseMsg", responseMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply object goes as its JSON text in obj, under what 0x003.
        Message msg = handler.obtainMessage(0x003, reply.toString());
        handler.sendMessage(msg);
    }
}
