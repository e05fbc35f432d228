/*
 * Stand-in for Huawei HMS push, playing HMS on the device: tokens and push states are
 * delivered as HMS delivers them, by broadcasts to the app's PushReceiver.
 */
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;

import java.util.UUID;

public class HuaweiPush {
    public static final Object PUSH_API = new Object();
    public static final HuaweiPushApi HuaweiPushApi = new HuaweiPushApi();

    public static class HuaweiPushApi {
        volatile boolean receiveNormalMsg = true;
        volatile boolean receiveNotifyMsg = true;

        public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            Context context = client.getContext();
            Intent intent = new Intent(PushReceiver.ACTION_TOKEN).setPackage(context.getPackageName());
            intent.putExtra(PushReceiver.EXTRA_TOKEN,
                    UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString().replace("-", ""));
            intent.putExtra("belongId", "1");
            context.sendBroadcast(intent);
            return new PendingResult<>(new TokenResult(Status.SUCCESS));
        }

        public void getPushState(HuaweiApiClient client) {
            Context context = client.getContext();
            Intent intent = new Intent(PushReceiver.ACTION_PUSH_STATE).setPackage(context.getPackageName());
            intent.putExtra(PushReceiver.EXTRA_PUSH_STATE, client.isConnected());
            context.sendBroadcast(intent);
        }

        public void enableReceiveNormalMsg(HuaweiApiClient client, boolean enable) {
            receiveNormalMsg = enable;
        }

        public void enableReceiveNotifyMsg(HuaweiApiClient client, boolean enable) {
            receiveNotifyMsg = enable;
        }
    }
}
