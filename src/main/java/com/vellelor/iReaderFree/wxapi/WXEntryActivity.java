/*
 * Activity that receives WeChat OpenSDK callbacks and turns a successful authorization into a
 * login request. Intents arriving in onCreate and onNewIntent go to the SDK's handleIntent, and
 * the activity finishes if the SDK does not handle them. It also finishes after each request or
 * response. An OK SendAuth response passes its auth code to LoginRequest; on success, the
 * login-finished broadcast is sent after the delay that AccountHelper returns.
 */
package com.vellelor.iReaderFree.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.idea.ActionManager;
import com.vellelor.iReaderFree.R;

import app.wechat.WxApiHelper;
import login.AuthCallback;
import login.LoginRequest;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WxApiHelper.createApi(this).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent consistent with the intent currently being handled.
        setIntent(intent);
        if (!WxApiHelper.createApi(this).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Incoming requests are not served; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only authorization responses are handled; any other response type falls through to
        // finish.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            LoginRequest request = new LoginRequest();
            // Only the response's code varies here; the other arguments are the same fixed values
            // for every call.
            request.setParams("weixin", 1, "", ((SendAuth.Resp) resp).code, "0");
            request.execute(new AuthCallback() {
                @Override
                public void onLoginResult(final boolean succeeded, int status) {
                    if (!succeeded) {
                        APP.showToast(R.string.authorize_failure);
                        return;
                    }
                    // The returned delay postpones the broadcast, and a delay of 0 also sets the
                    // extra that asks receivers for the finish animation.
                    final int delay = AccountHelper.handleLoginResult(true);
                    APP.getCurrHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActionManager.sendOrderedBroadcast(new Intent(LoginBroadReceiver.LOGIN_FINISH_ACTION)
                                    .putExtra(LoginBroadReceiver.EXTRA_LOGIN_SUCCESS, true)
                                    .putExtra(LoginBroadReceiver.EXTRA_NEED_FINISH_ANIMATION, delay == 0));
                        }
                    }, delay);
                }

                @Override
                public void onAlipayRequired() {
                }

                @Override
                public void onLoginCanceled() {
                }
            });
        } else if (resp instanceof SendAuth.Resp) {
            // For a failed authorization, a user cancel shows the cancel string and any other
            // error code shows the failure string.
            APP.showToast(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? R.string.authorize_cancel : R.string.authorize_failure);
        }
        // finish is called whether or not the login request has completed, so the callback relies
        // on APP's handler and toast rather than on this activity.
        finish();
    }
}
