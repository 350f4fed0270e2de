/*
 * Sends a WeChat payment request built from server-provided order fields and finishes screens once
 * a result is reported. The constructor registers the app id with the WeChat API and also stores
 * the activity, return URL and WebView in static fields, so the most recently built instance
 * decides what the static getReturn, getFailReturn and getReturn2 methods use. pay copies the
 * fields into the PayReq and calls sendReq without waiting for the outcome.
 */
package healthapp.shunkangtiyu.com.healthy.custom;

import android.app.Activity;
import android.webkit.WebView;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import healthapp.shunkangtiyu.com.healthy.unit.UiJump;

public class WeChatPay {
    /**
     * Static, so it outlives the instance and is overwritten by every new WeChatPay; the static
     * return methods finish it.
     */
    private static Activity payActivity;
    private IWXAPI api;
    private PayReq req;

    private String noncestr;
    private String wxpackage;
    private String partnerid;
    private String prepayid;
    private String timestamp;
    private String sign;
    private String appid;
    private static String APP_ID;

    private static String returnUrl;
    public static String success_url;
    public static String fail_url;

    private static WebView webView;


    public WeChatPay(
            Activity mainActivity,
            String appid,
            String noncestr,
            String wxpackage,
            String partnerid,
            String prepayid,
            String timestamp,
            String sign,
            String returnUrl,
            WebView webView) {

        APP_ID = appid;
        payActivity = mainActivity;
        this.appid = appid;
        this.noncestr = noncestr;
        this.wxpackage = wxpackage;
        this.partnerid = partnerid;
        this.prepayid = prepayid;
        this.timestamp = timestamp;
        this.sign = sign;
        WeChatPay.returnUrl = returnUrl;
        WeChatPay.webView = webView;
        // Both the API handle and the request object are created here, so pay and
        // isWeixinAvailable can be called on any constructed instance.
        api = WXAPIFactory.createWXAPI(payActivity, APP_ID);
        api.registerApp(appid);
        req = new PayReq();
    }

    public void pay() {
        req.appId = appid; // 应用id
        req.partnerId = partnerid;//微信支付分配的商户号
        req.prepayId = prepayid;//微信返回的支付交易会话ID
        req.nonceStr = noncestr;//随机字符串，不长于32位
        req.timeStamp = timestamp;//时间戳
        req.packageValue = wxpackage;//商家根据财付通文档填写的数据和签名
        req.sign = sign;
        // sendReq only hands the request to the WeChat app; the payment outcome is not returned
        // here.
        api.sendReq(req);
    }

    //判断微信是否已安装且支持当前接口
    public boolean isWeixinAvailable() {

        // Short-circuits: when WeChat is not installed, the supported API level is not queried.
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;

    }

    /**
     * Navigates first, then finishes the stored activity and the given one. A constructor must
     * already have set payActivity.
     */
    public static void getReturn(Activity activity, String success_url) {
        // success_url must not be null because indexOf is called on it directly; the marker branch
        // jumps from payActivity, the other from the given activity.
        if (success_url.indexOf("jy://JumpMine") != -1) {
            UiJump.TabMainShopGo(payActivity, 3);
        } else {
            UiJump.MainGo(activity, "", success_url);
        }

        payActivity.finish();
        activity.finish();
    }

    public static void getFailReturn(Activity activity, String fail_url) {

        if (fail_url.indexOf("jy://JumpMine") != -1) {

        } else {
            UiJump.MainGo(activity, "", fail_url);
        }
        payActivity.finish();
        activity.finish();
    }

    /**
     * The stored returnUrl takes priority over the success_url argument. Only the fallback branch
     * checks payActivity for null.
     */
    public static void getReturn2(Activity activity, String success_url) {
        // An empty returnUrl counts as unset, so success_url is used then.
        if (returnUrl != null && !returnUrl.equals("")) {
            UiJump.MainGo(activity, "", returnUrl);
            payActivity.finish();
        } else {
            UiJump.MainGo(activity, "", success_url);
            if (payActivity != null) {
                payActivity.finish();
            }

        }
        activity.finish();
    }




}
