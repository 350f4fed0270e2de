package healthapp.shunkangtiyu.com.healthy.unit;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * The app's one asynchronous HTTP client, so its cookie store serves every request.
 */
public class HttpUtil {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static AsyncHttpClient getClient() {
        return client;
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler, Context context) {
        client.get(context, url, params, handler);
    }
}
