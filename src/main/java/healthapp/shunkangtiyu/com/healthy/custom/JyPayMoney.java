/*
 * Starts an Alipay payment on a background thread and turns its result into a toast plus
 * navigation on the activity's thread. myWpwShopPay runs PayTask.payV2 with the order string in
 * urlStr, then posts the returned map to mHandler, which reads the status and either notifies the
 * page in webView or finishes the activity and jumps to returnUrl. The five-argument constructor
 * sets urlStr, returnUrl and webView; the two-argument one leaves them null.
 */
package healthapp.shunkangtiyu.com.healthy.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import healthapp.shunkangtiyu.com.healthy.unit.UiJump;

import java.util.Map;

public class JyPayMoney {

    public Activity activity;
    String out_trade_no;
    String returnUrl;
    String urlStr;
    WebView webView;
    Context context;

    public JyPayMoney(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public JyPayMoney(Activity activity, String out_trade_no,
                      String returnUrl, String urlStr,WebView webView) {
        this.activity = activity;
        this.out_trade_no = out_trade_no;
        this.returnUrl = returnUrl;
        this.urlStr = urlStr;
        this.webView = webView;
    }

    private static final int SDK_PAY_FLAG = 1;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds this object, so
     * JyPayMoney must be constructed on a thread with a Looper, normally the UI thread, for the
     * toasts and finish calls to run there.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @SuppressLint("ShowToast")
        public void handleMessage(Message msg) {
            // Only SDK_PAY_FLAG messages, sent by myWpwShopPay, are handled; any other what value
            // is ignored.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Log.e("TAG", "90000000000" + returnUrl);
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                        // Resolves to the Handler's own getReturn2 below, not the outer method,
                        // because the inner declaration shadows it.
                        getReturn2();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // Relies on webView, which only the five-argument constructor sets; the
                        // activity stays open in this branch.
                        webView.loadUrl("javascript:cancelPayCallback()");// 用于取消支付
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "请重新支付", Toast.LENGTH_SHORT).show();
                        }
                        // Both branches call getReturn2; with a null return URL it only finishes.
                        if (returnUrl == null || returnUrl.equals("")) {
                            Log.e("TAG", "90000000222222222" + returnUrl);
                            getReturn2();
                        } else {
                            Log.e("TAG", "90000000111111111" + returnUrl);
                            getReturn2();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

        public void getReturn2() {
            activity.finish();
            if (returnUrl == null) {
                return;
            }
            if (returnUrl.indexOf("jy://JumpMine") != -1) {
                UiJump.TabMainShopGo(activity,3);
            }else{
                UiJump.MainGo(activity,"",returnUrl);
            }

        }
    };

    public void myWpwShopPay() {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // payV2 blocks until the user leaves the Alipay flow, which is why it runs on a
                // new thread instead of the UI thread.
                Map<String, String> result = alipay.payV2(urlStr, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the result map back to mHandler's thread, where PayResult reads the status
                // from it.
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    public void getReturn() {
        activity.finish();
    }

    /**
     * Unlike the Handler's version, this navigates before finishing and makes no marker or null
     * check on returnUrl.
     */
    public void getReturn2() {
        UiJump.MainGo(activity, "", returnUrl);
        activity.finish();
    }


}
