package ixdevo.com.thridparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import ixdevo.com.thridparty.qqplugin.IxdevoQQAdapter;
import ixdevo.com.thridparty.wxplugin.IxdevoWXUtils;
import ixdevo.com.thridparty.wxplugin.wxapi.WXEntryActivity;
import standin.HttpStandIn;

/**
 * Tests the Unity host activity. Messages sent to Unity are read back from the "Unity" log tag,
 * and WeChat HTTP calls go to HttpStandIn.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpStandIn server;

    @Before
    public void setUp() throws Exception {
        // api, mTencent and mAPI_BASE are static. Clearing the first two forces fresh setup, and
        // mAPI_BASE points WeChat calls at this test's server.
        IxdevoUnityActivity.api = null;
        IxdevoQQAdapter.mTencent = null;
        server = new HttpStandIn();
        IxdevoWXUtils.mAPI_BASE = server.baseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles first so messages posted to the main looper are logged. Returns every message so far
     * with the prefix removed; the log builds up over a test.
     */
    static List<String> unity(String prefix) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(prefix)) lines.add(item.msg.substring(prefix.length()));
        }
        return lines;
    }

    /**
     * Waits up to about 5 s for count messages. It returns whatever is there without failing.
     */
    static List<String> awaitUnity(String prefix, int count) throws InterruptedException {
        for (int i = 0; i < 500 && unity(prefix).size() < count; i++) Thread.sleep(10);
        return unity(prefix);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is 2.0 and 0x30000
     * is 3.0.
     */
    private void setGlEs(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    @Test
    public void splashWarnsBelowGlEs3AndStartsUnity() {
        setGlEs(0x20000);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals(app.getString(R.string.gl_title), shadowOf(warning).getTitle().toString());
        assertEquals(app.getString(R.string.gl_message), shadowOf(warning).getMessage().toString());
        assertEquals(app.getString(R.string.gl_button_name),
                warning.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The warning cannot be cancelled, yet Unity is started anyway.
        assertFalse(shadowOf(warning).isCancelable());
        assertEquals(IxdevoUnityActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        setGlEs(0x30000);
        SplashActivity second = Robolectric.setupActivity(SplashActivity.class);
        // At 3.0 no new dialog is shown, so the latest dialog is still the first warning.
        assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(IxdevoUnityActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void urlSchemeFromLaunchAndNewLinks() {
        ActivityController<IxdevoUnityActivity> controller = Robolectric.buildActivity(IxdevoUnityActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("miniwarriors://invite?id=1"))).setup();
        IxdevoUnityActivity activity = controller.get();
        assertEquals("miniwarriors://invite?id=1", activity.GetURLScheme());
        // After a reset, a pause and resume must not restore the launch link.
        activity.ResetURLScheme();
        controller.pause().resume();
        assertEquals("", activity.GetURLScheme());
        // A new link is sent to Unity at once and also kept for GetURLScheme.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("miniwarriors://gift")));
        assertEquals("[miniwarriors://gift]", unity("URLSchemeListener.OnGetURLScheme: ").toString());
        controller.pause().resume();
        assertEquals("miniwarriors://gift", activity.GetURLScheme());
        // A launch without a link gives an empty string.
        assertEquals("", Robolectric.setupActivity(IxdevoUnityActivity.class).GetURLScheme());
    }

    /** Plays WeChat: takes the auth request it was started with and answers it. */
    private void weChatAnswers(IxdevoUnityActivity activity, int errCode, String code) {
        // Checks that the auth request goes to the WeChat package with scope snsapi_userinfo. It
        // then answers by starting WXEntryActivity with the error code and auth code extras.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getPackage());
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));
        Robolectric.buildActivity(WXEntryActivity.class, new Intent(activity, WXEntryActivity.class)
                .putExtra("_wxapi_baseresp_errcode", errCode).putExtra("_wxapi_sendauth_resp_token", code)).setup();
    }

    @Test
    public void weChatLoginThenStoredTokenThenLogout() throws Exception {
        install("com.tencent.mm");
        IxdevoUnityActivity activity = Robolectric.setupActivity(IxdevoUnityActivity.class);
        activity.InitWx("wxapp");
        // A repeated InitWx with the same app id sends no second InitCallback.
        activity.InitWx("wxapp");
        assertEquals("[wxapp]", unity("WeChatManager.InitCallback: ").toString());
        assertTrue(activity.IsWXAPPInstalled());

        activity.LoginWx("wxapp", "secret");
        weChatAnswers(activity, 0, "code-1");
        JSONObject user = new JSONObject(awaitUnity("WeChatManager.LoginCallback: ", 1).get(0));
        IxdevoWXUtils utils = new IxdevoWXUtils(activity);
        assertEquals(utils.WXGetData(IxdevoWXUtils.WEIXIN_OPENID_KEY), user.getString("openid"));
        // Request 0 exchanges the auth code and carries the app secret.
        assertTrue(server.requests.get(0).contains("secret=secret"));

        // With a stored token no WeChat screen opens. The third request checks the token through
        // sns/auth instead.
        activity.LoginWx("wxapp", "secret");
        assertEquals(user.toString(), awaitUnity("WeChatManager.LoginCallback: ", 2).get(1));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(server.requests.get(2).startsWith("sns/auth?"));

        activity.LogoutWx();
        assertEquals("", utils.WXGetData(IxdevoWXUtils.WEIXIN_ACCESS_TOKEN_KEY));
    }

    @Test
    public void expiredTokenIsRefreshedAndRefusedRefreshLogsInAgain() throws Exception {
        install("com.tencent.mm");
        IxdevoUnityActivity activity = Robolectric.setupActivity(IxdevoUnityActivity.class);
        activity.InitWx("wxapp");
        activity.LoginWx("wxapp", "secret");
        weChatAnswers(activity, 0, "code-2");
        String user = awaitUnity("WeChatManager.LoginCallback: ", 1).get(0);
        IxdevoWXUtils utils = new IxdevoWXUtils(activity);
        String firstToken = utils.WXGetData(IxdevoWXUtils.WEIXIN_ACCESS_TOKEN_KEY);

        // Once the auth check reports the token expired, login refreshes it: request 3 is the
        // refresh, and the stored token changes.
        server.expireAccessTokens();
        activity.LoginWx("wxapp", "secret");
        assertEquals(user, awaitUnity("WeChatManager.LoginCallback: ", 2).get(1));
        assertTrue(server.requests.get(3).startsWith("sns/oauth2/refresh_token?"));
        assertFalse(firstToken.equals(utils.WXGetData(IxdevoWXUtils.WEIXIN_ACCESS_TOKEN_KEY)));

        // A new HttpStandIn refuses the stored refresh token. Login then clears the token and
        // opens WeChat again; answering with -4 ends the login with an empty callback.
        server.stop();
        server = new HttpStandIn();
        IxdevoWXUtils.mAPI_BASE = server.baseUrl();
        activity.LoginWx("wxapp", "secret");
        // The token is cleared on a background reply, so this polls while idling the main looper.
        for (int i = 0; i < 500 && !utils.WXGetData(IxdevoWXUtils.WEIXIN_ACCESS_TOKEN_KEY).isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("", utils.WXGetData(IxdevoWXUtils.WEIXIN_ACCESS_TOKEN_KEY));
        weChatAnswers(activity, -4, null);
        assertEquals("", awaitUnity("WeChatManager.LoginCallback: ", 3).get(2));
    }

    @Test
    public void weChatMissingEndsLoginEmpty() {
        IxdevoUnityActivity activity = Robolectric.setupActivity(IxdevoUnityActivity.class);
        activity.InitWx("wxapp");
        assertFalse(activity.IsWXAPPInstalled());
        // Without WeChat installed, LoginWx sends no login callback at all.
        activity.LoginWx("wxapp", "secret");
        assertEquals("[]", unity("WeChatManager.LoginCallback: ").toString());
    }

    @Test
    public void qqLoginCancelAndLogout() throws Exception {
        IxdevoUnityActivity activity = Robolectric.setupActivity(IxdevoUnityActivity.class);
        activity.InitQq("qqapp");
        assertFalse(activity.IsQQAPPInstalled());
        install("com.tencent.mobileqq");
        assertTrue(activity.IsQQAPPInstalled());

        activity.LoginQq("qqapp");
        // QQ login starts its screen for a result with client_id set. The key_response JSON is
        // passed to Unity unchanged, under the same LoginCallback prefix WeChat uses.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("qqapp", screen.intent.getStringExtra("client_id"));
        String answer = "{\"ret\":0,\"openid\":\"QQ42\",\"access_token\":\"tok\",\"expires_in\":\"7776000\"}";
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra("key_response", answer));
        assertEquals(new JSONObject(answer).toString(), unity("WeChatManager.LoginCallback: ").get(0));
        assertTrue(IxdevoQQAdapter.mTencent.isSessionValid());

        activity.LogoutQq("qqapp");
        assertFalse(IxdevoQQAdapter.mTencent.isSessionValid());

        activity.LoginQq("qqapp");
        screen = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled QQ login sends an empty string.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", unity("WeChatManager.LoginCallback: ").get(1));
    }
}
