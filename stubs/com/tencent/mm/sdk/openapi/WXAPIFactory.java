// Stand-in for the WeChat SDK (share, sign-in, pay): records requests and answers; an answer reaches the app's callback screen <package>.wxapi.WXEntryActivity / WXPayEntryActivity if it is declared.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WXAPIFactory {
    private static final List<BaseReq> requests = new ArrayList<>();
    private static final List<BaseResp> answers = new ArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext());
    }

    /** Every request sent so far (shares, sign-ins, payments), oldest first. */
    public static synchronized List<BaseReq> getSentRequests() { return new ArrayList<>(requests); }

    /** Every answer given so far (SendAuth.Resp, PayResp), oldest first. */
    public static synchronized List<BaseResp> getAnswers() { return new ArrayList<>(answers); }

    /** Forgets requests and answers. */
    public static synchronized void reset() {
        requests.clear();
        answers.clear();
    }

    private static class Api implements IWXAPI {
        private final Context context;

        Api(Context context) { this.context = context; }

        @Override
        public boolean sendReq(BaseReq req) {
            BaseResp resp = null;
            String screen = null;
            synchronized (WXAPIFactory.class) {
                requests.add(req);
                if (req instanceof SendAuth.Req) {
                    SendAuth.Resp r = new SendAuth.Resp();
                    r.errCode = BaseResp.ERR_OK;
                    r.code = UUID.randomUUID().toString().replace("-", "");
                    r.state = ((SendAuth.Req) req).state;
                    r.openId = openId();
                    resp = r;
                    screen = "WXEntryActivity";
                } else if (req instanceof PayReq) {
                    PayResp r = new PayResp();
                    r.errCode = BaseResp.ERR_USER_CANCEL; // billing answers unpaid
                    r.prepayId = ((PayReq) req).prepayId;
                    resp = r;
                    screen = "WXPayEntryActivity";
                }
                if (resp != null) {
                    resp.transaction = req.transaction;
                    answers.add(resp);
                }
            }
            if (resp == null) return true;
            Intent i = new Intent().setClassName(context, context.getPackageName() + ".wxapi." + screen);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("wx_type", screen);
            i.putExtra("wx_errcode", resp.errCode);
            i.putExtra("wx_transaction", resp.transaction);
            i.putExtra("wx_openid", resp.openId);
            if (resp instanceof SendAuth.Resp) {
                i.putExtra("wx_code", ((SendAuth.Resp) resp).code);
                i.putExtra("wx_state", ((SendAuth.Resp) resp).state);
            } else {
                i.putExtra("wx_prepayid", ((PayResp) resp).prepayId);
            }
            if (context.getPackageManager().resolveActivity(i, 0) != null) context.startActivity(i);
            return true;
        }

        // one stable id per install
        private String openId() {
            SharedPreferences pref = context.getSharedPreferences("wechat_stub", Context.MODE_PRIVATE);
            String id = pref.getString("openid", null);
            if (id == null) {
                id = "stub-openid-" + UUID.randomUUID().toString().replace("-", "");
                pref.edit().putString("openid", id).apply();
            }
            return id;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            String type = intent == null ? null : intent.getStringExtra("wx_type");
            BaseResp resp;
            if ("WXEntryActivity".equals(type)) {
                SendAuth.Resp r = new SendAuth.Resp();
                r.code = intent.getStringExtra("wx_code");
                r.state = intent.getStringExtra("wx_state");
                resp = r;
            } else if ("WXPayEntryActivity".equals(type)) {
                PayResp r = new PayResp();
                r.prepayId = intent.getStringExtra("wx_prepayid");
                resp = r;
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra("wx_errcode", BaseResp.ERR_USER_CANCEL);
            resp.transaction = intent.getStringExtra("wx_transaction");
            resp.openId = intent.getStringExtra("wx_openid");
            handler.onResp(resp);
            return true;
        }
    }
}
