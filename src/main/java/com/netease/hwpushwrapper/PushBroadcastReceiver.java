/*
 * Receives push callbacks from the Huawei SDK: the token, pass-through messages, notification
 * events and push state. Each callback builds its own JSONObject and forwards it to Unity through
 * HWPush.sendMessageToUnity, under one of the fixed method names below. HWPush.setReceiverObject
 * must therefore have named the receiving object first.
 */
package com.netease.hwpushwrapper;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class PushBroadcastReceiver extends PushReceiver {
    private static final String TAG = "NIM-HUAWEIPUSH-Receiver";
    /**
     * Each of these must exist as a method on the Unity object named in HWPush.
     */
    private static final String TokenMethod = "OnHuaweiPushToken";
    private static final String PassbyMessageMethod = "OnHuaweiPushMsg";
    private static final String PushEventMethod = "OnHuaweiPushEvent";
    private static final String PushStateMethod = "OnHuaweiPushState";
    
    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        // bundle must be non-null; if belongId is absent it is null, and JSONObject.put with a
        // null value drops the key, leaving only "token".
        String belongId = bundle.getString("belongId");
        String content = "get token and belongId successful, token = " + token + ",belongId = " + belongId;
        Log.i(TAG, content);
        JSONObject json = new JSONObject();
        try {
            json.put("token", token);
            json.put("belongId", belongId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HWPush.sendMessageToUnity(TokenMethod, json);
    }
    
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // Any exception here, including a decoding or JSON error, is caught and only printed,
            // and then nothing reaches Unity.
            String content = new String(msg, "UTF-8");
            String log = "-------Receive a Push pass-by message： " + content;
            JSONObject json = new JSONObject();
            json.put("message", content);
            HWPush.sendMessageToUnity(PassbyMessageMethod, json);
            
            Log.i(TAG, log);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event)
                || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // 0 is the fallback when no id is present, so nothing is cancelled; otherwise the
            // tapped notification is removed from the tray.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String content = extras.getString("pushMsg");
            
            String log = "--------receive extented notification message: " + content;
            Log.i(TAG, log);
        }
        
        // Every event is forwarded, not only opened or clicked ones; the enum is serialized in its
        // string form.
        JSONObject json = new JSONObject();
        try {
            json.put("pushMsg", extras.getString("pushMsg"));
            json.put("event", event);
            HWPush.sendMessageToUnity(PushEventMethod, json);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // The base receiver gets the event only after Unity has been sent its message.
        super.onEvent(context, event, extras);
    }
    
    
    @Override
    public void onPushState(Context context, boolean pushState) {
        try {
            // The log maps true to "Connected" and false to "Disconnected", while Unity gets the
            // raw boolean, e.g. {"state":true}.
            String log = "---------The current push status： " + (pushState ? "Connected" : "Disconnected");
            Log.i(TAG, log);
            JSONObject json = new JSONObject();
            json.put("state", pushState);
            
            HWPush.sendMessageToUnity(PushStateMethod, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
