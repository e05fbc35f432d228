package examples;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.netease.hwpushwrapper.HWPush;
import com.netease.nimpush.MiMessageReceiver;
import com.sysaria.android.Ixdevo2DActivity;
import com.sysaria.android.miniwarriors.MiniWarriorsActivity;
import com.sysaria.googleplay.account.GooglePlayAccountImpl;
import com.sysaria.googleplay.iap.GooglePlayIAPImpl;
import com.sysaria.googleplay.iap.GooglePlayIAPListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import ixdevo.com.thridparty.IxdevoUnityActivity;
import ixdevo.com.thridparty.wxplugin.IxdevoWXUtils;
import standin.HttpStandIn;

/**
 * Plays the Unity game's scripts and the native engine: calls the Unity plug-ins and
 * Ixdevo2DActivity.notifyEvent as they do, with the stand-ins and the local HTTP stand-in, and
 * prints what reaches Unity and the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginsExample {

    @Test
    public void run() throws Exception {
        // The local HTTP server answers every request below; it must be stopped at the end.
        HttpStandIn server = new HttpStandIn();
        // WeChat calls go to the local server instead of the default base URL.
        IxdevoWXUtils.mAPI_BASE = server.baseUrl();
        // Installing an empty package named com.huawei.hwid makes the package manager report it
        // present to code that looks it up.
        PackageInfo hms = new PackageInfo();
        hms.packageName = "com.huawei.hwid";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(hms);

        // The Unity game's scripts
        IxdevoUnityActivity unity = Robolectric.buildActivity(IxdevoUnityActivity.class).setup().get();
        HWPush.setReceiverObject("PushReceiver");
        HWPush.initHuaweiPush(unity);
        MiMessageReceiver.setBind("MiPush", "OnMessage");
        unity.InitWx("wx-example");
        System.out.println("WeChat installed: " + unity.IsWXAPPInstalled());
        unity.LoginWx("wx-example", "secret");
        unity.InitQq("qq-example");
        System.out.println("QQ installed: " + unity.IsQQAPPInstalled());
        GooglePlayIAPImpl.Initialize("", new GooglePlayIAPListener() {
            public void OnInitialized(boolean isOk) {
                System.out.println("Billing initialized: " + isOk);
            }

            public void OnPurchaseResult(String productId, int result, String info, String signature) {
            }
        });
        System.out.println("Buy gems: " + GooglePlayIAPImpl.Buy("gems", "order-1"));
        GooglePlayAccountImpl.WriteToDat("profile", "level=3");
        System.out.println("ReadFromDat(profile): " + GooglePlayAccountImpl.ReadFromDat("profile"));
        // Runs the callbacks posted to the main looper so far, such as the billing listener,
        // before the engine part starts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The native engine
        MiniWarriorsActivity game = Robolectric.buildActivity(MiniWarriorsActivity.class).setup().get();
        // Each pair is an event code and its parameter. Only events 11 and 105 get JSON, and 105's
        // url points at the local server.
        for (String[] call : new String[][] {{"10", ""}, {"22", ""}, {"28", ""}, {"31", ""}, {"21", ""}, {"19", ""},
                {"11", "{\"title\":\"Quit?\",\"message\":\"Leave the battle?\",\"button1\":\"Yes\",\"button2\":\"No\"}"},
                {"12", ""}, {"100", ""},
                {"105", "{\"url\":\"" + server.baseUrl() + "adconfig?GOOGLE=openclik\",\"platform\":\"GOOGLE\"}"}}) {
            System.out.println("notifyEvent(" + call[0] + ") = \"" + Ixdevo2DActivity.notifyEvent(call[0], call[1]) + "\"");
            // Work that an event posts to the main thread runs before the next event is sent.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // Polls readiness with the looper idled between checks, at most 200 rounds of 10 ms, about
        // 2 s, then goes on whether ready or not.
        for (int i = 0; i < 200 && !game.mAdPlugin.IsReady(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Ixdevo2DActivity.notifyEvent("106", "");
        Intent ad = null;
        // Same bound as above. Started intents without a component are skipped, so only an
        // explicit screen counts as the ad.
        for (int i = 0; i < 200 && ad == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            Intent next = Shadows.shadowOf(game).getNextStartedActivity();
            ad = next != null && next.getComponent() != null ? next : null;
        }
        System.out.println("Ad screen: " + (ad == null ? "none" : ad.getComponent().getClassName()
                + " showing " + ad.getStringExtra("fileLoad1")));

        System.out.println("Reached Unity:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Only log lines containing a dot are printed; the rest of the Unity tag's log is
            // dropped.
            if (item.msg.contains(".")) System.out.println("  " + item.msg);
        }
        server.stop();
    }
}
