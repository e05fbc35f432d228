/*
 * Stand-in for the Xiaomi push SDK: a push message, as the push service broadcasts it in a
 * Bundle.
 */
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

public class MiPushMessage {
    private final Bundle data;

    public MiPushMessage(Bundle data) {
        this.data = data;
    }

    public String getAlias() { return data.getString("alias"); }
    public String getCategory() { return data.getString("category"); }
    public String getContent() { return data.getString("content"); }
    public String getDescription() { return data.getString("description"); }
    public String getMessageId() { return data.getString("messageId"); }
    public String getTitle() { return data.getString("title"); }
    public String getTopic() { return data.getString("topic"); }
    public int getMessageType() { return data.getInt("messageType"); }
    public int getNotifyId() { return data.getInt("notifyId"); }
    public int getNotifyType() { return data.getInt("notifyType"); }
    public int getPassThrough() { return data.getInt("passThrough"); }
}
