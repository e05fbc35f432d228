/*
 * Stand-in for WeChat's SDK: the auth (login) request and its answer, which carries a code for
 * the OAuth API when errCode is ERR_OK.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public void toBundle(Bundle b) {
            b.putString("_wxapi_sendauth_req_scope", scope);
            b.putString("_wxapi_sendauth_req_state", state);
            b.putString("_wxapi_basereq_transaction", transaction);
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        public Resp(Bundle b) {
            errCode = b.getInt("_wxapi_baseresp_errcode");
            errStr = b.getString("_wxapi_baseresp_errstr");
            transaction = b.getString("_wxapi_baseresp_transaction");
            code = b.getString("_wxapi_sendauth_resp_token");
            state = b.getString("_wxapi_sendauth_resp_state");
        }
    }
}
