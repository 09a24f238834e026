/*
 * Receives the WeChat SDK's callback intent and passes it to the SDK's handleIntent with this
 * activity as the handler. The activity then finishes at once without showing any content. Only a
 * successful sign-in (SendAuth) response is kept: its openId is stored through CarPoolDataManager.
 * Failed responses and all other kinds are dropped.
 */
package com.priterel.carpoolp.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.priterel.carpoolp.services.CarPoolDataManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat's callback screen: keeps the openid of the sign-in MoneyActivity asks for (the refund
 * goes to it).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Both checks are needed: other response types and sign-ins with a non-OK errCode leave
        // the stored openid unchanged.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ERR_OK) {
            CarPoolDataManager.setOpenid(this, resp.openId);
        }
    }
}
