package com.sysaria.googleplay.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.BillingServiceStandIn;
import com.sysaria.googleplay.iap.util.Security;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs in-app billing against BillingServiceStandIn. Purchases are signed with KEYS and checked
 * with PUBLIC_KEY.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayIAPTest {
    /**
     * One key pair per test run, public so other tests can share it. NO_WRAP keeps the Base64 key
     * on a single line.
     */
    public static final KeyPair KEYS = keyPair();
    public static final String PUBLIC_KEY = Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.NO_WRAP);

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    private final GooglePlayIAPListener listener = new GooglePlayIAPListener() {
        @Override
        public void OnInitialized(boolean isOk) {
            calls.add("init " + isOk);
        }

        @Override
        public void OnPurchaseResult(String productId, int result, String info, String signature) {
            calls.add(productId + " " + result + " " + info + " " + signature);
        }
    };
    private Activity unity;

    static KeyPair keyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // 1024 bits keeps generation fast; it is only used to sign purchases within the test.
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Installs Google Play services and, when asked, the Play Store's billing service. */
    public static void installPlay(Application app, boolean billing) {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        if (!billing) return;
        // Both registrations are needed: the resolve info lets the service lookup find a billing
        // service, and the bind mapping hands bindService the binder of BillingServiceStandIn.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = BillingServiceStandIn.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()),
                Robolectric.setupService(BillingServiceStandIn.class).onBind(bind));
    }

    /**
     * Unlike a plain poll, this fails the test if the condition still does not hold after about 5
     * s.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void setUp() {
        // The singleton and the products sold by BillingServiceStandIn are static, so both are
        // reset before each test and the products again after it.
        GooglePlayIAP._instance = null;
        BillingServiceStandIn.reset();
        unity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = unity;
    }

    @After
    public void tearDown() {
        BillingServiceStandIn.reset();
    }

    private void initialize() throws InterruptedException {
        installPlay(app, true);
        GooglePlayIAPImpl.Initialize(PUBLIC_KEY, listener);
        await(() -> calls.contains("init true"));
        assertTrue(GooglePlayIAPImpl.IsInitialized());
    }

    /** Buys through GooglePlayIAPActivity; returns the buy screen's intent and the activity. */
    private Object[] buy(String productId) {
        // Buy starts GooglePlayIAPActivity from the Unity activity. That activity launches the
        // store's buy screen as an IntentSender request with code 1. No request means no buy
        // screen, and [0] is null.
        assertTrue(GooglePlayIAPImpl.Buy(productId, "order-1"));
        Intent started = shadowOf(unity).getNextStartedActivity();
        assertEquals(GooglePlayIAPActivity.class.getName(), started.getComponent().getClassName());
        GooglePlayIAPActivity activity = Robolectric.buildActivity(GooglePlayIAPActivity.class, started).setup().get();
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        if (request == null) return new Object[] {null, activity};
        assertEquals(1, request.requestCode);
        // Unwraps the pending intent to get the extras the buy screen would return.
        Intent buyScreen = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        return new Object[] {buyScreen, activity};
    }

    @Test
    public void buyConsumesAndReportsTheSignedPurchase() throws Exception {
        BillingServiceStandIn.sell("gems", "$0.99", KEYS.getPrivate());
        initialize();
        Object[] flow = buy("gems");
        Intent buyScreen = (Intent) flow[0];
        String data = buyScreen.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = buyScreen.getStringExtra("INAPP_DATA_SIGNATURE");
        assertTrue(data.contains("\"developerPayload\":\"order-1\""));

        GooglePlayIAPActivity activity = (GooglePlayIAPActivity) flow[1];
        // Returns the buy screen's own extras as the result, the way the store replies.
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtras(buyScreen));
        // calls[0] is "init true", so a second entry means the purchase result has arrived; result
        // 1 is success.
        await(() -> calls.size() == 2);
        assertEquals("gems 1 " + data + " " + signature, calls.get(1));
        assertTrue(activity.isFinishing());

        // consumed: it can be bought again
        assertTrue(buy("gems")[0] != null);
    }

    @Test
    public void cancelAndTheUnpaidStandInNeverSucceed() throws Exception {
        BillingServiceStandIn.sell("gems", "$0.99", KEYS.getPrivate());
        initialize();
        GooglePlayIAPActivity activity = (GooglePlayIAPActivity) buy("gems")[1];
        // A cancel reports -2 with empty info and signature; the two spaces separate the empty
        // fields.
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_CANCELED, new Intent());
        assertEquals("gems -2  ", calls.get(1));

        // After a reset nothing is for sale, so no buy screen opens and the result is -1.
        BillingServiceStandIn.reset();
        Object[] flow = buy("gems");
        assertNull(flow[0]);
        assertEquals("gems -1  ", calls.get(2));
    }

    @Test
    public void badSignatureFailsTheCheck() throws Exception {
        // Signed with a different private key, so the check against PUBLIC_KEY fails with -1.
        BillingServiceStandIn.sell("gems", "$0.99", keyPair().getPrivate());
        initialize();
        Object[] flow = buy("gems");
        Intent buyScreen = (Intent) flow[0];
        shadowOf((Activity) flow[1]).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtras(buyScreen));
        assertEquals("gems -1  ", calls.get(1));

        String data = buyScreen.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = buyScreen.getStringExtra("INAPP_DATA_SIGNATURE");
        assertFalse(Security.verifyPurchase(PUBLIC_KEY, data, signature));
        // Verification also fails for an empty key.
        assertFalse(Security.verifyPurchase("", data, signature));
    }

    @Test
    public void withoutBillingServiceOrPlayServicesNothingIsBought() throws Exception {
        GooglePlayIAPImpl.Initialize(PUBLIC_KEY, listener);
        assertEquals("[init false]", calls.toString());
        assertFalse(GooglePlayIAPImpl.IsInitialized());
        assertFalse(GooglePlayIAPImpl.Buy("gems", "order-1"));

        installPlay(app, true);
        GooglePlayIAPImpl.Initialize(PUBLIC_KEY, listener);
        await(() -> calls.contains("init true"));
        // Buy checks Play services again on each purchase, so removing them after a good init
        // blocks buying.
        shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
        assertFalse(GooglePlayIAPImpl.Buy("gems", "order-1"));
        assertNull(shadowOf(unity).getNextStartedActivity());
    }
}
