/*
 * Receives WeChat's callback after a payment. The SDK object parses the incoming intent and calls
 * onResp, which sends the user through WeChatPay to the success or failure URL kept in
 * AppConstants.
 */
package healthapp.shunkangtiyu.com.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import healthapp.shunkangtiyu.com.healthy.custom.WeChatPay;
import healthapp.shunkangtiyu.com.healthy.kit.AppConstants;

/**
 * WeChat starts this screen with the result of a payment that WeChatPay asked for.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, AppConstants.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When this screen is already open, the next result arrives here instead of in onCreate;
        // setIntent keeps getIntent current, and the SDK parses the new intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Response types other than payment are ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only ERR_OK counts as paid; a cancelled payment and a failed one both take the
            // failure URL.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                WeChatPay.getReturn(this, AppConstants.successUrlStr);
            } else {
                WeChatPay.getFailReturn(this, AppConstants.failUrlStr);
            }
        }
    }
}
