/*
 * A thin facade that Unity-side code calls to drive the MiPush client. Each push method forwards
 * to the static MiPushClient call of the same name and passes in the stored Context. A single
 * shared instance is exposed through currentNimClientPush. setContext must run before any other
 * push method, because each one hands _context straight to the SDK. setBinding only sets the
 * static target in MiMessageReceiver, which decides where incoming push callbacks are delivered.
 */
package com.netease.nimpush;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class NimClientPush {
    /**
     * Created eagerly at class load, so callers reach it without constructing one; any other
     * instance would hold its own context.
     */
    public static NimClientPush currentNimClientPush = new NimClientPush();
    /**
     * Null until setContext is called.
     */
    Context _context;

    public void setContext(Context context) {
        _context = context;
    }

	public void setBinding(String objStr, String funcName) {
		MiMessageReceiver.setBind(objStr, funcName);
	}

	public void registerPush(String appid, String appkey) {
		Log.v("nimpush", "appid:" + appid + "appkey:" + appkey);
		MiPushClient.registerPush(_context, appid, appkey);
	}

	public void unregisterPush() {
		MiPushClient.unregisterPush(_context);
	}

	public void setAlias(String alias, String category) {
		MiPushClient.setAlias(_context, alias, category);
	}

	public void unsetAlias(String alias, String category) {
		MiPushClient.unsetAlias(_context, alias, category);
	}
	
	public void subscribe(String topic, String category) {
		MiPushClient.subscribe(_context, topic, category);
	}
	
	public void unsubscribe(String topic, String category) {
		MiPushClient.unsubscribe(_context, topic, category);
	}
	
	public void setUserAccount(String userAccount, String category) {
		MiPushClient.setUserAccount(_context, userAccount, category);
	}
	
	public void unsetUserAccount(String userAccount, String category) {
		MiPushClient.unsetUserAccount(_context, userAccount, category);
	}
	
	public void pausePush(String category) {
		MiPushClient.pausePush(_context, category);
	}
	
	public void resumePush(String category) {
		MiPushClient.resumePush(_context, category);
	}

	public void setAcceptTime(int startHour, int startMinute, int endHour,
			int endMinute,String category) {
		// The accept window runs from startHour:startMinute to endHour:endMinute; the four values
		// reach the SDK without any check here.
		MiPushClient.setAcceptTime(_context, startHour, startMinute, endHour, endMinute,category);
	}
	
	public List<String> getAllAlias() {
		return MiPushClient.getAllAlias(_context);
	}
	
	public List<String> getAllTopic() {
		return MiPushClient.getAllTopic(_context);
	}
	
	public List<String> getAllUserAccount() {
		return MiPushClient.getAllUserAccount(_context);
	}

	public void clearNotification() {
		MiPushClient.clearNotification(_context);
	}

	/**
	 * This overload clears only the notification with the given id, while the no-argument version
	 * above clears all of them.
	 */
	public void clearNotification(int id) {
		MiPushClient.clearNotification(_context, id);
	}

	public void setLocalNotificationType(int type) {
		MiPushClient.setLocalNotificationType(_context, type);
	}

	public void clearLocalNotificationType() {
		MiPushClient.clearLocalNotificationType(_context);
	}

	public String getRegId(){
		return MiPushClient.getRegId(_context);
	}
}
