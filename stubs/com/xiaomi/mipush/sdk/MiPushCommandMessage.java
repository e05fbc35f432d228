/*
 * Stand-in for the Xiaomi push SDK: the push service's answer to a command, as it broadcasts it
 * in a Bundle.
 */
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

import java.util.List;

public class MiPushCommandMessage {
    private final Bundle data;

    public MiPushCommandMessage(Bundle data) {
        this.data = data;
    }

    public String getCommand() { return data.getString("command"); }
    public long getResultCode() { return data.getLong("resultCode"); }
    public String getReason() { return data.getString("reason"); }
    public List<String> getCommandArguments() { return data.getStringArrayList("arguments"); }
}
