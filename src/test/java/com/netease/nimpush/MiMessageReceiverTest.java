package com.netease.nimpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiMessageReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void unbind() {
        // The binding is static; clearing it after each test keeps the unbound test truly unbound.
        MiMessageReceiver.setBind("", "");
    }

    /**
     * Returns every Unity line logged so far in the test, so later calls index past earlier lines.
     */
    private List<String> sendAndCollect(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void eachMessageAndCommandReachesTheBoundObject() throws Exception {
        MiMessageReceiver.setBind("MiPush", "OnPush");
        // passThrough 1 makes a received message a pass-through event; each extra is copied into
        // the JSON, numbers as numbers.
        List<String> lines = sendAndCollect(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra("passThrough", 1).putExtra("content", "hello").putExtra("messageId", "m1")
                .putExtra("title", "t").putExtra("topic", "news").putExtra("notifyId", 5));
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).startsWith("MiPush.OnPush: "));
        JSONObject json = new JSONObject(lines.get(0).substring("MiPush.OnPush: ".length()));
        assertEquals("onReceivePassThroughMessage", json.getString("event"));
        assertEquals("hello", json.getString("content"));
        assertEquals("m1", json.getString("messageId"));
        assertEquals("news", json.getString("topic"));
        assertEquals(5, json.getInt("notifyId"));
        assertEquals(1, json.getInt("passThrough"));

        // Without passThrough, a received message counts as a click, and ACTION_MESSAGE_ARRIVED
        // counts as an arrival.
        lines = sendAndCollect(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).putExtra("content", "c"));
        assertTrue(lines.get(1).contains("\"event\":\"onNotificationMessageClicked\""));
        lines = sendAndCollect(new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED).putExtra("content", "a"));
        assertTrue(lines.get(2).contains("\"event\":\"onNotificationMessageArrived\""));

        // The register command is reported as onReceiveRegisterResult; resultCode is a long extra
        // and arrives as a JSON number.
        lines = sendAndCollect(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).putExtra("command", "register")
                .putExtra("resultCode", 0L).putExtra("reason", "ok")
                .putStringArrayListExtra("arguments", new ArrayList<>(Arrays.asList("regid"))));
        assertEquals("MiPush.OnPush: {\"event\":\"onReceiveRegisterResult\",\"command\":\"register\","
                + "\"resultCode\":0,\"reason\":\"ok\",\"arguments\":[\"regid\"]}", lines.get(3));
    }

    @Test
    public void commandWithoutArgumentsGivesAnEmptyArray() {
        MiMessageReceiver.setBind("MiPush", "OnPush");
        // A command through ACTION_ERROR is reported as onCommandResult; with no arguments extra,
        // the array is [] rather than missing.
        List<String> lines = sendAndCollect(new Intent(PushMessageReceiver.ACTION_ERROR)
                .putExtra("command", "set-alias").putExtra("resultCode", 70000001L).putExtra("reason", "failed"));
        assertEquals("MiPush.OnPush: {\"event\":\"onCommandResult\",\"command\":\"set-alias\","
                + "\"resultCode\":70000001,\"reason\":\"failed\",\"arguments\":[]}", lines.get(0));
    }

    @Test
    public void unboundReceiverOnlyLogs() {
        // Unbound, nothing reaches Unity, but the message JSON is still logged under "nimpush".
        List<String> lines = sendAndCollect(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra("passThrough", 1).putExtra("content", "quiet"));
        assertEquals(0, lines.size());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("nimpush")) {
            logged |= item.msg.contains("\"content\":\"quiet\"");
        }
        assertTrue(logged);
    }
}
