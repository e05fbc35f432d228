/*
 * Bridges Huawei Mobile Services push to a Unity game object. initHuaweiPush builds and connects
 * one shared static client. Its connection callbacks turn each outcome into a JSON string, sent by
 * method name to the object chosen with setReceiverObject. After a successful connection it
 * requests a push token. The other operations run only when the shared client exists and is
 * connected, and otherwise just log. setReceiverObject should run before any message is sent,
 * since every message is addressed to the stored name.
 */
package com.netease.hwpushwrapper;

import android.content.Context;
import android.util.Log;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class HWPush {
    /**
     * Shared by every static method and by the callbacks below, which read the field when they
     * fire, so they see whichever client the latest init call stored.
     */
    private static HuaweiApiClient mClient;
    
    static final String TAG = "NIM-HUAWEIPUSH";
    enum HuaweiPushEvent{
        Connected,
        ConnectionFailed,
        ConnectionSuspended
    }
    
    /**
     * UnitySendMessage dispatches by these names, so each must match a method on the receiving
     * Unity object.
     */
    static final String ConnectedMethod = "OnHuaweiPushConnected";
    static final String ConnectionFailedMethod = "OnHuaweiPushConnectionFailed";
    static final String ConnectionSuspendedMethod = "OnHuaweiPushConnectionSuspended";
    /**
     * Stays null until setReceiverObject runs, and sendMessageToUnity passes it as the target
     * object name.
     */
    private static String receiverObjectName;
    public static void setReceiverObject(String objectName){
        Log.i(TAG, "setReceiverObject: "+ objectName);
        receiverObjectName = objectName;
    }
    
    /**
     * The JSON is sent as a string because UnitySendMessage carries only one string argument, e.g.
     * {"connection":true} after a successful connect.
     */
    public static void sendMessageToUnity(String methodName, JSONObject json){
        UnityPlayer.UnitySendMessage(receiverObjectName, methodName, json.toString());
    }
    
    /**
     * Disconnects and replaces any earlier client on each call; results arrive only through the
     * callbacks below and are forwarded to Unity.
     */
    public static void initHuaweiPush(Context context) {
        Log.i(TAG, "---- init Huawei Push ----");
        // Disconnecting first keeps the old client from staying connected once its only reference
        // is overwritten below.
        if (mClient != null) {
            mClient.disconnect();
        }
        
        mClient = new HuaweiApiClient.Builder(context)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected() {
                        Log.i(TAG, "onConnected, IsConnected: " + mClient.isConnected());
                        JSONObject json = new JSONObject();
                        // If put throws, the stack trace is printed and the message is still sent,
                        // possibly missing that field.
                        try {
                            json.put("connection", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        
                        sendMessageToUnity(ConnectedMethod, json);
                        // The token is requested only here, after a connection, because getToken
                        // requires a connected client; the token value reaches Unity from
                        // PushBroadcastReceiver.onToken, not from getToken's callback.
                        getToken();
                    }
                    
                    @Override
                    public void onConnectionSuspended(int cause) {
                        Log.i(TAG, "onConnectionSuspended, cause: " + cause
                                + ", IsConnected: " + mClient.isConnected());
                        JSONObject json = new JSONObject();
                        try {
                            json.put("connection", false);
                            // "error" carries the integer suspension cause, e.g. cause 1 gives
                            // {"connection":false,"error":1}.
                            json.put("error", cause);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendMessageToUnity(ConnectionSuspendedMethod, json);
                    }
                })
                .addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        Log.i(TAG, "connect failed，error code：" + result.getErrorCode());
                        JSONObject json = new JSONObject();
                        try {
                            json.put("connection", false);
                            json.put("error", result.getErrorCode());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Unity receives the raw error code before the resolvability check below
                        // runs.
                        sendMessageToUnity(ConnectionFailedMethod, json);
                        
                        boolean hasResolution = HuaweiApiAvailability.getInstance().isUserResolvableError(result.getErrorCode());
                        if (hasResolution) {
                            int errorCode = result.getErrorCode();
                        }
                    }
                }).build();
        
        // Called only after build, so both listeners are registered before any outcome can be
        // reported.
        mClient.connect();
    }
    
    private static void getToken() {
        // Without a connected client the request is skipped with only a log line, so no token
        // reaches Unity from this path.
        if (mClient != null && mClient.isConnected()) {
            Log.i(TAG, "begin get huawei push token");
            HuaweiPush.HuaweiPushApi.getToken(mClient).setResultCallback(new ResultCallback<TokenResult>() {
                @Override
                public void onResult(TokenResult tokenResult) {
                    // Only the request status is logged here.
                    Log.i(TAG, "get token result:" + tokenResult.getStatus().toString());
                }
            });
        } else {
            Log.i(TAG, "get huawei token failed，HuaweiApiClient not connected");
        }
    }
    
    public static void getPushStatus() {
        // getPushState runs on a new thread so the caller's thread does not wait on it; the state
        // is forwarded to Unity by PushBroadcastReceiver.onPushState.
        if (mClient != null && mClient.isConnected()) {
            Thread mThread = new Thread() {
                @Override
                public void run() {
                    Log.i(TAG, "begin to get huawei push status");
                    HuaweiPush.HuaweiPushApi.getPushState(mClient);
                }
            };
            mThread.start();
        } else {
            Log.i(TAG, "get huawei push state failed，HuaweiApiClient not connected");
        }
    }
    
    /**
     * Pass-through messages enabled here reach Unity through PushBroadcastReceiver.onPushMsg; when
     * disconnected the setting is not applied.
     */
    public static void setReceiveNormalMsg(boolean enable) {
        if (mClient != null && mClient.isConnected()) {
            if (enable) {
                Log.i(TAG, "允许应用接收push透传消息");
            } else {
                Log.i(TAG, "禁止应用接收push透传消息");
            }
            HuaweiPush.HuaweiPushApi.enableReceiveNormalMsg(mClient, enable);
        } else {
            Log.i(TAG, "设置是否接收push消息失败，原因：HuaweiApiClient未连接");
        }
    }
    
    /**
     * Same connection check as above, but for notification-bar messages.
     */
    private static void setReceiveNotifyMsg(boolean enable) {
        if (mClient != null && mClient.isConnected()) {
            if (enable) {
                Log.i(TAG, "允许应用接收push通知栏消息");
            } else {
                Log.i(TAG, "禁止应用接收push通知栏消息");
            }
            HuaweiPush.HuaweiPushApi.enableReceiveNotifyMsg(mClient, enable);
        } else {
            Log.i(TAG, "设置是否接收push通知消息失败，原因：HuaweiApiClient未连接");
        }
        
    }
}
