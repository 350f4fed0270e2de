/*
 * Reports or stores one crash record held in a CrashLogBean. sendLog sends the bean's device
 * identifiers, error text and app type as query parameters of an asynchronous GET to the
 * configured "exceptionlog" address, passing the Context along with the request. write instead
 * names a log file by the current time and hands the bean that name. The two methods are
 * independent and either may be called first.
 */
package healthapp.shunkangtiyu.com.healthy.custom;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import healthapp.shunkangtiyu.com.healthy.bean.CrashLogBean;
import healthapp.shunkangtiyu.com.healthy.unit.ConfigProvider;
import healthapp.shunkangtiyu.com.healthy.unit.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashLogDao {
    private CrashLogBean crashLogBean;
    private Context context;

    public CrashLogDao(CrashLogBean crashLogBean, Context context) {
        this.crashLogBean = crashLogBean;
        this.context = context;
    }

    /**
     * to send the result log to service
     */
    public void sendLog() {
        String url = ConfigProvider.getConfigUrl("exceptionlog");
        RequestParams params = new RequestParams();
        params.put("imei",crashLogBean.getImei());
        params.put("iccid",crashLogBean.getIccid());
        params.put("mac",crashLogBean.getMac());
        params.put("errortext",crashLogBean.getErrorText());
        // The app type is an int in the bean and goes out as its decimal text, so 2 is sent as
        // "2".
        params.put("apptype", Integer.toString(crashLogBean.getAppType()));
        HttpUtil.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only a 200 reply with a body is decoded, as UTF-8, and it is parsed as JSON only
                // when it holds a brace; parse and decoding errors are only printed.
                if (statusCode == HttpURLConnection.HTTP_OK && responseBody != null) {
                    try {
                        String result = new String(responseBody, "UTF-8");
                        if (result != null) {
                            if (result != null && result.contains("{")) {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    int resultValue = json.optInt("result");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        },context);

    }

    public void write() {
        // The file name carries the millisecond clock, so a clock reading of 1234 gives
        // "crash-1234.log"; the bean is flagged as saved before save receives that name.
        String name = "crash-"+System.currentTimeMillis()+".log";
        crashLogBean.setSaved(true);
        crashLogBean.save(name);
    }
}
