package ixdevo.com.thridparty.wxplugin.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import ixdevo.com.thridparty.wxplugin.IxdevoWXUtils;

/**
 * WeChat's entry point: WeChat answers the auth request by starting this activity, which hands
 * the code (or "" when the user refused) to the waiting login listener and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public interface ResLoginListener {
        void Callback(String resData);
    }

    private static IWXAPI mApi;
    private static ResLoginListener mLoginListener;

    public static IWXAPI initWeiXin(Context context, String appId) {
        mApi = WXAPIFactory.createWXAPI(context, appId, true);
        mApi.registerApp(appId);
        return mApi;
    }

    public static void loginWeixin(Context context, IWXAPI api, ResLoginListener listener) {
        // When WeChat is missing, the listener gets "" at once and is not stored.
        if (!api.isWXAppInstalled()) {
            Log.w("wechat", "WeChat is not installed");
            listener.Callback("");
            return;
        }
        // A second login before the answer replaces this listener, so the first one never hears
        // back.
        mLoginListener = listener;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        api.sendReq(req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a process restart the static api is gone; it is rebuilt from
        // IxdevoWXUtils.mAPP_ID, which must be set by then.
        if (mApi == null) {
            initWeiXin(this, IxdevoWXUtils.mAPP_ID);
        }
        mApi.handleIntent(getIntent(), this);
        // The activity has no screen of its own; it only passes the intent on.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mApi.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses other than auth responses are ignored.
        if (resp instanceof SendAuth.Resp && mLoginListener != null) {
            ResLoginListener listener = mLoginListener;
            // Cleared before the call, so each login gets one answer, and a login started from
            // inside the callback keeps its new listener.
            mLoginListener = null;
            listener.Callback(resp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) resp).code : "");
        }
    }
}
