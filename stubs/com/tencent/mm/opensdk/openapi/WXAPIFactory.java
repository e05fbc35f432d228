/*
 * Stand-in for WeChat's SDK. WeChat is a host app and is not rebuilt: isWXAppInstalled is true
 * only when the package com.tencent.mm is installed; sendReq hands the request to the WeChat app
 * by starting it; its reply is an intent to the app's WXEntryActivity, which handleIntent decodes
 * into the answer.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private boolean registered;

            @Override
            public boolean registerApp(String id) {
                registered = appId.equals(id);
                return registered;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!registered || !isWXAppInstalled()) return false;
                Bundle b = new Bundle();
                req.toBundle(b);
                b.putString("_wxapi_appid", appId);
                b.putString("_wxapi_caller_package", context.getPackageName());
                try {
                    context.startActivity(new Intent(Intent.ACTION_MAIN).setPackage(WECHAT_PACKAGE)
                            .putExtras(b).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle b = intent == null ? null : intent.getExtras();
                if (b == null || !b.containsKey("_wxapi_baseresp_errcode")) return false;
                handler.onResp(new SendAuth.Resp(b));
                return true;
            }
        };
    }
}
