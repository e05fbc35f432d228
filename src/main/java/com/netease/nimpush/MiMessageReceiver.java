/*
 * Receives push callbacks from the MiPush SDK, turns each message or command result into a JSON
 * string tagged with the callback's event name, logs it, and forwards it to Unity. Each override
 * hands its message to one of two private builders: one for delivered messages, one for command
 * results. The Unity target object and method name live in static fields set through setBind.
 * Until both are non-empty, the JSON is only logged and not sent. Because the fields are static,
 * the binding is shared by every receiver instance.
 */
package com.netease.nimpush;

import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiMessageReceiver extends PushMessageReceiver {
	/**
	 * Unity game object name and method that receive the JSON; both start empty, which keeps
	 * forwarding off.
	 */
	static String _bindObj = "";
	static String _bindFuncName = "";

	/**
	 * Replaces both targets together; an empty string for either one stops forwarding from the
	 * next callback on.
	 */
	public static void setBind(String objStr, String funcName) {
		_bindObj = objStr;
		_bindFuncName = funcName;
	}
	// 将消息通知给Unity的方法
	private void NotifyUnityMessage(String event, MiPushMessage message) {
		try {
			// Keys mirror the message getters one to one, so Unity code reads the same field names
			// for every message event.
			JSONObject jsonOut = new JSONObject();
			jsonOut.put("event", event);
			jsonOut.put("alias", message.getAlias());
			jsonOut.put("category", message.getCategory());
			jsonOut.put("content", message.getContent());
			jsonOut.put("description", message.getDescription());
			jsonOut.put("messageId", message.getMessageId());
			jsonOut.put("title", message.getTitle());
			jsonOut.put("topic", message.getTopic());
			jsonOut.put("messageType", message.getMessageType());
			jsonOut.put("notifyId", message.getNotifyId());
			jsonOut.put("notifyType", message.getNotifyType());
			jsonOut.put("passThrough", message.getPassThrough());

			// Logged before the binding check, so the payload shows in the log even when no Unity
			// target is set.
			Log.v("nimpush", jsonOut.toString());
            if(_bindObj.isEmpty() || _bindFuncName.isEmpty()) return;
			UnityPlayer.UnitySendMessage(_bindObj, _bindFuncName,
					jsonOut.toString());
		} catch (JSONException e) {
			Log.v("nimpush", e.getMessage());
			e.printStackTrace();
		}
	}

	private void NotifyCommandMessage(String event,
			MiPushCommandMessage message) {
		try {
			JSONObject object = new JSONObject();
			object.put("event", event);
			object.put("command", message.getCommand());
			object.put("resultCode", message.getResultCode());
			object.put("reason", message.getReason());
			// A null argument list yields an empty array, so the "arguments" key is present in
			// every command payload.
			JSONArray jsonArray = new JSONArray();
			List<String> args = message.getCommandArguments();
			if (null != args) {
				for (String s : args) {
					jsonArray.put(s);
				}
			}
			object.put("arguments", jsonArray);
			Log.v("nimpush", object.toString());
            if(_bindObj.isEmpty() || _bindFuncName.isEmpty()) return;
			UnityPlayer.UnitySendMessage(_bindObj, _bindFuncName,
					object.toString());

		} catch (JSONException e) {
			// Only the stack trace is printed here, while the message path also writes the error
			// text to the nimpush log.
			e.printStackTrace();
		}
	}

	// 接收服务器推送的透传消息
	@Override
	public void onReceivePassThroughMessage(Context context,
			MiPushMessage message) {
		Log.v("nimpush", "onReceivePassThroughMessage");
		// The event string equals the callback name, which is how the single Unity method tells
		// the callbacks apart.
		NotifyUnityMessage("onReceivePassThroughMessage", message);
	}

	// 用户手动点击通知栏消息
	@Override
	public void onNotificationMessageClicked(Context context,
			MiPushMessage message) {
		Log.v("nimpush", "onNotificationMessageClicked");
		NotifyUnityMessage("onNotificationMessageClicked", message);
	}

	// 接收服务器推送的普通消息
	@Override
	public void onNotificationMessageArrived(Context context,
			MiPushMessage message) {
		Log.v("nimpush", "onNotificationMessageArrived");
		NotifyUnityMessage("onNotificationMessageArrived", message);
	}

	// 客户端向服务器发送命令后，服务器返回的结果
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Log.v("nimpush", "onCommandResult");
		// Command results and registration results share one JSON shape and differ only in the
		// event field.
		NotifyCommandMessage("onCommandResult", message);
	}

	// 客户端向服务器发送注册命令后，服务器返回的结果
	@Override
	public void onReceiveRegisterResult(Context context,
			MiPushCommandMessage message) {
		Log.v("nimpush", "onReceiveRegisterResult");
		NotifyCommandMessage("onReceiveRegisterResult", message);
	}
}
