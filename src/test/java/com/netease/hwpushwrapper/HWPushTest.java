package com.netease.hwpushwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.huawei.hms.support.api.push.PushReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HWPushTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every Unity line starts with this receiver name, as "PushReceiver.Method: json".
        HWPush.setReceiverObject("PushReceiver");
    }

    /**
     * Idles the main looper so posted callbacks run, then returns all Unity-tagged log lines of
     * the test so far; indexes keep growing through a test.
     */
    static List<String> unity() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            lines.add(item.msg);
        }
        return lines;
    }

    private void installHms() {
        PackageInfo hms = new PackageInfo();
        // HWPush connects only when this package is installed; without it the connection fails.
        hms.packageName = "com.huawei.hwid";
        shadowOf(app.getPackageManager()).installPackage(hms);
    }

    private void broadcast(Intent intent) {
        // Limits delivery to this app's own receivers.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
    }

    private NotificationManager postNotification(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, new Notification());
        return manager;
    }

    @Test
    public void connectsGetsTokenStateMessagesAndEvents() throws Exception {
        installHms();
        HWPush.initHuaweiPush(app);
        List<String> lines = unity();
        assertEquals("PushReceiver.OnHuaweiPushConnected: {\"connection\":true}", lines.get(0));
        assertEquals(2, lines.size());
        assertEquals(true, lines.get(1).startsWith("PushReceiver.OnHuaweiPushToken: {\"token\":\""));
        assertEquals(true, lines.get(1).endsWith("\",\"belongId\":\"1\"}"));

        HWPush.getPushStatus();
        // Gives the status answer time to arrive before the looper is idled.
        Thread.sleep(200);
        assertEquals("PushReceiver.OnHuaweiPushState: {\"state\":true}", unity().get(2));

        broadcast(new Intent(PushReceiver.ACTION_PUSH_MESSAGE)
                .putExtra(PushReceiver.EXTRA_MESSAGE, "你好 push".getBytes(StandardCharsets.UTF_8)));
        assertEquals("PushReceiver.OnHuaweiPushMsg: {\"message\":\"你好 push\"}", unity().get(3));

        NotificationManager manager = postNotification(7);
        broadcast(new Intent(PushReceiver.ACTION_EVENT).putExtra(PushReceiver.EXTRA_EVENT, "NOTIFICATION_OPENED")
                .putExtra("pushNotifyId", 7).putExtra("pushMsg", "open"));
        assertEquals("PushReceiver.OnHuaweiPushEvent: {\"pushMsg\":\"open\",\"event\":\"NOTIFICATION_OPENED\"}",
                unity().get(4));
        // The opened event cancels the notification whose id came in pushNotifyId.
        assertNull(shadowOf(manager).getNotification(7));

        // With normal messages off, the broadcast adds no Unity line, so the count stays at 5.
        HWPush.setReceiveNormalMsg(false);
        broadcast(new Intent(PushReceiver.ACTION_PUSH_MESSAGE).putExtra(PushReceiver.EXTRA_MESSAGE, "x".getBytes()));
        assertEquals(5, unity().size());
        // Restored so the setting does not carry into the next test.
        HWPush.setReceiveNormalMsg(true);
    }

    @Test
    public void withoutHmsUnityGetsConnectionFailed() {
        HWPush.initHuaweiPush(app);
        assertEquals("[PushReceiver.OnHuaweiPushConnectionFailed: {\"connection\":false,\"error\":1}]",
                unity().toString());
        HWPush.getPushStatus();
        // Without a connection, getPushStatus sends nothing.
        assertEquals(1, unity().size());
    }

    @Test
    public void eventWithoutNotificationIdCancelsNothing() {
        NotificationManager manager = postNotification(3);
        broadcast(new Intent(PushReceiver.ACTION_EVENT).putExtra(PushReceiver.EXTRA_EVENT, "NOTIFICATION_CLICK_BTN"));
        assertEquals("[PushReceiver.OnHuaweiPushEvent: {\"event\":\"NOTIFICATION_CLICK_BTN\"}]", unity().toString());
        // Without pushNotifyId, the event JSON carries only the event, and no notification is
        // cancelled.
        assertNotNull(shadowOf(manager).getNotification(3));
    }
}
