/* Stand-in for the WeChat SDK's WXAPIFactory. No WeChat app is here: the API reports WeChat
   installed at a level with timeline support; sendReq answers the way WeChat does, by starting
   the app's wxapi.WXEntryActivity (pay: wxapi.WXPayEntryActivity) with the answer in the intent,
   and handleIntent turns that intent back into the response. Shares and sign-ins complete (a
   sign-in gives a new code); a payment stays unpaid (user cancel) unless a test sets payAnswer. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WXAPIFactory {
    /** The errCode a payment answers with; only a test sets it. */
    public static int payAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;
    /** Whether WeChat counts as installed; only a test turns it off. */
    public static boolean installed = true;
    /** What was sent, in order (the tests read it). */
    public static final List<BaseReq> sent = new ArrayList<BaseReq>();

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0x22000001;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                synchronized (sent) {
                    sent.add(req);
                }
                System.out.println("WeChat: " + req.getClass().getName().replaceAll(".*\\.", "") + " " + req.transaction);
                boolean pay = req instanceof PayReq;
                Intent answer = new Intent();
                answer.setClassName(context.getPackageName(), context.getPackageName() + (pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"));
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                answer.putExtra("_wxapi_type", req.getType());
                answer.putExtra("_wxapi_transaction", req.transaction);
                answer.putExtra("_wxapi_errcode", pay ? payAnswer : BaseResp.ErrCode.ERR_OK);
                if (req instanceof SendAuth.Req) {
                    answer.putExtra("_wxapi_code", UUID.randomUUID().toString().replace("-", ""));
                    answer.putExtra("_wxapi_state", ((SendAuth.Req) req).state);
                }
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("_wxapi_type")) return false;
                int type = intent.getIntExtra("_wxapi_type", 0);
                BaseResp resp;
                if (type == SendAuth.TYPE) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("_wxapi_code");
                    auth.state = intent.getStringExtra("_wxapi_state");
                    resp = auth;
                } else if (type == PayReq.TYPE) {
                    resp = new PayResp();
                } else {
                    resp = new SendMessageToWX.Resp();
                }
                resp.errCode = intent.getIntExtra("_wxapi_errcode", BaseResp.ErrCode.ERR_COMM);
                resp.transaction = intent.getStringExtra("_wxapi_transaction");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
