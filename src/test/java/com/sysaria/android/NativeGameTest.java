package com.sysaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.MotionEvent;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.IInAppBillingService;
import com.sysaria.android.miniwarriors.MiniWarriorsActivity;
import com.sysaria.android.notifycation.Receiver;
import com.sysaria.googleplay.iap.GooglePlayIAPTest;
import com.sysaria.googleplay.iap.util.IabHelper;
import com.sysaria.googleplay.iap.util.IabResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class NativeGameTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MiniWarriorsActivity> controller;
    private MiniWarriorsActivity game;

    @Before
    public void setUp() {
        // BillingServiceStandIn keeps its state statically; resetting before and after each test
        // keeps products sold in one test out of the next.
        BillingServiceStandIn.reset();
        controller = Robolectric.buildActivity(MiniWarriorsActivity.class).setup();
        game = controller.get();
    }

    @After
    public void tearDown() {
        BillingServiceStandIn.reset();
    }

    /**
     * notifyEvent answers at once with a string; idling runs whatever it posted to the UI thread
     * before the test checks.
     */
    private static String call(String event, String param) {
        String result = Ixdevo2DActivity.notifyEvent(event, param);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void screenShowsTheGameUnderTheSplashAndServesTheEngine() {
        // The GL view is child 0 and the splash sits above it as child 1; event 100 removes the
        // splash.
        assertEquals(2, game.relativeLayout.getChildCount());
        assertTrue(game.relativeLayout.getChildAt(0) instanceof Ixdevo2DViewerGLSurfaceView);
        assertEquals(game.splashView, game.relativeLayout.getChildAt(1));
        call("100", "");
        assertEquals(1, game.relativeLayout.getChildCount());

        assertEquals("Android" + Build.VERSION.RELEASE, call("10", ""));
        assertEquals("1.0", call("22", ""));
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Event 20 returns the ANDROID_ID as it was set.
        assertEquals("9774d56d682e549c", call("20", ""));
        assertEquals(Locale.getDefault().getCountry(), call("28", ""));
        assertEquals(Locale.getDefault().toString(), call("31", ""));
        // Event 21 gives the same 36-character value on every call.
        assertEquals(call("21", ""), call("21", ""));
        assertEquals(36, call("21", "").length());
        assertEquals("1", call("19", ""));
        // Unknown or non-numeric events answer "".
        assertEquals("", call("999", ""));
        assertEquals("", call("x", ""));

        call("8", "{\"url\":\"http://example.org/page\"}");
        assertEquals("http://example.org/page", shadowOf(game).getNextStartedActivity().getDataString());
        // The body goes as hex and is decoded before it becomes the mail text.
        call("9", "{\"subject\":\"Hi\",\"receiver\":\"a@b.c\",\"body\":\"3c623e4f6b3c2f623e\"}");
        Intent email = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hi", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("a@b.c", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Ok", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

        assertEquals("1", call("35", ""));
        // Event 36 answers "false" until the package com.amazon.venezia is installed.
        assertEquals("false", call("36", ""));
        PackageInfo amazon = new PackageInfo();
        amazon.packageName = "com.amazon.venezia";
        shadowOf(app.getPackageManager()).installPackage(amazon);
        assertEquals("true", call("36", ""));

        call("13", "");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Event 13 registers a sensor listener.
        assertFalse(shadowOf(sensors).getListeners().isEmpty());

        call("101", "");
        assertTrue(game.isFinishing());
    }

    @Test
    public void dialogResultIsThePressedButton() {
        // Event 11 shows the dialog and answers "-1"; event 12 answers "-1" until a button is
        // pressed, then that button's number, "2" for the negative one.
        assertEquals("-1", call("11", "{\"title\":\"Quit?\",\"message\":\"Sure\",\"button1\":\"Yes\",\"button2\":\"No\"}"));
        assertEquals("-1", call("12", ""));
        android.app.AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit?", shadowOf(shown).getTitle().toString());
        shown.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", call("12", ""));

        // a dialog request that doesn't parse shows nothing and drops the earlier answer
        assertEquals("-1", call("11", "{\"title\":\"Note\",\"message\":\"One button only\",\"button1\":\"OK\"}"));
        assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("-1", call("12", ""));
    }

    @Test
    public void purchaseStatusMapsTheBillingResponse() {
        // Each pair is a billing response and event 7's answer: 0 gives "1"; 1, -1005 and -1003
        // give "2"; other codes give "-1".
        String[][] cases = {{"0", "1"}, {"1", "2"}, {"-1005", "2"}, {"-1003", "2"}, {"3", "-1"}, {"6", "-1"}};
        for (String[] c : cases) {
            Ixdevo2DActivity.state = new IabResult(Integer.parseInt(c[0]), "");
            assertEquals(c[0], c[1], call("7", ""));
        }
    }

    /** Buys through event 6 and answers the Play Store's buy screen as it would. */
    private void buy(String sku) {
        // Cleared first, so the assertion after event 6 proves that event 6 set it.
        game.m_purchasing = false;
        assertEquals("1", call("6", "{\"productId\":\"" + sku + "\"}"));
        assertTrue(game.m_purchasing);
        assertEquals("-1", call("7", ""));
        ShadowActivity.IntentSenderRequest request = shadowOf(game).getLastIntentSenderRequest();
        // 10012 is the request code the result must come back with.
        assertEquals(10012, request.requestCode);
        Intent buyScreen = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        // Hands the buy screen's own extras back as its result.
        shadowOf(game).callOnActivityResult(10012, Activity.RESULT_OK, new Intent().putExtras(buyScreen));
    }

    @Test
    public void purchaseIsCheckedAgainstTheGameKey() throws Exception {
        GooglePlayIAPTest.installPlay(app, true);
        BillingServiceStandIn.sell("gems", "$0.99", GooglePlayIAPTest.KEYS.getPrivate());
        // The game is built after the product is sold, so its helper sets up against this store.
        // The game's own key cannot verify the test key's signature, so this purchase ends as "2".
        game = Robolectric.buildActivity(MiniWarriorsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        buy("gems");
        assertEquals("2", call("7", ""));
        assertFalse(game.m_purchasing);

        BillingServiceStandIn.reset();
        BillingServiceStandIn.sell("coins", "$1.99", GooglePlayIAPTest.KEYS.getPrivate());
        // A helper with the matching public key replaces the game's, so the next purchase
        // verifies.
        Ixdevo2DActivity.mHelper = new IabHelper(game, GooglePlayIAPTest.PUBLIC_KEY);
        IabResult[] setup = new IabResult[1];
        Ixdevo2DActivity.mHelper.startSetup(result -> setup[0] = result);
        GooglePlayIAPTest.await(() -> setup[0] != null);
        buy("coins");
        assertEquals("1", call("7", ""));
        String json = call("26", "");
        assertTrue(json.contains("\"productId\":\"coins\""));
        // Events 23, 24 and 25 give the token, order id and signature of the same purchase whose
        // JSON event 26 returns.
        assertTrue(json.contains("\"purchaseToken\":\"" + call("23", "") + "\""));
        assertTrue(json.contains("\"orderId\":\"" + call("24", "") + "\""));
        assertNotEquals("", call("25", ""));

        // the purchase is consumed, so the product can be bought again; 23 reads the new purchase
        IInAppBillingService store = IInAppBillingService.Stub.asInterface(
                Robolectric.setupService(BillingServiceStandIn.class).onBind(null));
        // Consumption runs in the background; the wait ends once the store lists no owned
        // purchase.
        GooglePlayIAPTest.await(() -> {
            try {
                return store.getPurchases(3, app.getPackageName(), "inapp", null)
                        .getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty();
            } catch (RemoteException e) {
                return false;
            }
        });
        String firstToken = call("23", "");
        buy("coins");
        assertEquals("1", call("7", ""));
        assertNotEquals(firstToken, call("23", ""));

        // details of a product not owned are asked of the store and kept
        assertTrue(Ixdevo2DActivity.SkuInfo.isEmpty());
        // The first event 30 asks the store and stores the answer in SkuInfo; the second call
        // returns the same text and adds no entry.
        String details = call("30", "coins");
        assertTrue(details.startsWith("{\"productId\":\"coins\""));
        assertTrue(details.contains("\"price\":\"$1.99\""));
        assertEquals(1, Ixdevo2DActivity.SkuInfo.size());
        assertEquals(details, call("30", "coins"));
        // gems is no longer sold after the reset, so its details are "".
        assertEquals("", call("30", "gems"));
    }

    @Test
    public void notificationAlarmsPostAndCancel() {
        call("38", "{\"text\":\"Come back\",\"key\":\"k\",\"when\":60,\"count\":2,\"data\":[120,180]}");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // This request yields three alarms: "when" holds one time and "data" two more.
        assertEquals(3, scheduled.size());
        // Unparseable JSON answers "".
        assertEquals("", call("38", "{broken"));

        Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals(Receiver.class.getName(), fired.getComponent().getClassName());
        // The receiver is called directly with the alarm's saved intent instead of waiting for the
        // alarm.
        new Receiver().onReceive(app, fired);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(com.sysaria.android.miniwarriors.R.string.app_name),
                posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MiniWarriorsActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        call("39", "");
        // Event 39 cancels every posted notification.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void hexDecodesUtf8() {
        // Multi-byte sequences decode as UTF-8; empty input gives "".
        assertEquals("Hello 你好", HexString.Asc2Bin("48656c6c6f20e4bda0e5a5bd"));
        assertEquals("", HexString.Asc2Bin(""));
    }

    @Test
    public void touchesAreScaledToGameSpaceAndPauseResumeReachTheEngine() throws Exception {
        // mRenderer is private, hence the reflection.
        Field field = Ixdevo2DViewerGLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        Ixdevo2DViewerRenderer renderer = (Ixdevo2DViewerRenderer) field.get(game.mGLView);
        // Every GL call returns null, so the renderer callbacks run without a real GL context.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> null);

        // Before the surface exists, a touch is dropped and pause does not reach the renderer.
        game.mGLView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        controller.pause();
        assertEquals(0, renderer.touchidx);
        assertFalse(renderer.pause);

        renderer.onSurfaceCreated(gl, null);
        // At 1136x640 a touch at 568,320 lands at 284,160; at 960x640, x 480 lands at 240. MOVE is
        // action 1 and UP is action 2.
        renderer.onSurfaceChanged(gl, 1136, 640);
        game.mGLView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 568, 320, 0));
        assertEquals(1, renderer.touchidx);
        assertEquals(284, renderer.touchInfo[0].x);
        assertEquals(160, renderer.touchInfo[0].y);
        assertEquals(1, renderer.touchInfo[0].action);
        renderer.onSurfaceChanged(gl, 960, 640);
        game.mGLView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 480, 320, 0));
        assertEquals(240, renderer.touchInfo[1].x);
        assertEquals(2, renderer.touchInfo[1].action);
        // Drawing a frame empties the touch queue.
        renderer.onDrawFrame(gl);
        assertEquals(0, renderer.touchidx);
        // With displaySize 1280x800, y 760 maps to 320.
        renderer.displaySize.set(1280, 800);
        renderer.onSurfaceChanged(gl, 1280, 800);
        game.mGLView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 640, 760, 0));
        assertEquals(320, renderer.touchInfo[0].y);

        // Once the surface exists, pause and resume set and clear renderer.pause.
        controller.pause();
        assertTrue(renderer.pause);
        controller.resume();
        assertFalse(renderer.pause);
    }
}
