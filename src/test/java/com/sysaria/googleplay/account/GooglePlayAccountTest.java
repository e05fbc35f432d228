package com.sysaria.googleplay.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs Google sign-in from a plain activity set as UnityPlayer.currentActivity and records the
 * listener callbacks in order.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayAccountTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    private Activity unity;

    @Before
    public void setUp() {
        // Clears the singleton so this test's Initialize installs its own listener.
        GooglePlayAccount._instance = null;
        unity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = unity;
        GooglePlayAccountImpl.Initialize("client-id", new GooglePlayAccountListener() {
            @Override
            public void OnLoginSuccess(String accountid, String nickname, String pictureUrl) {
                calls.add("success " + accountid + " " + nickname + " " + pictureUrl);
            }

            @Override
            public void OnLoginFailure() {
                calls.add("failure");
            }

            @Override
            public void OnLogout() {
                calls.add("logout");
            }
        });
        // Logs out of any session left by an earlier test. The calls are cleared afterwards so
        // that logout is not counted.
        GooglePlayAccountImpl.Logout();
        shadowOf(Looper.getMainLooper()).idle();
        calls.clear();
    }

    /**
     * Marks Play services installed; without it Login shows an error dialog and fails at once.
     */
    private void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    /** Logs in; returns the started sign-in activity, the sign-in screen request, if any, and its controller. */
    private Object[] login() {
        GooglePlayAccountImpl.Login();
        Intent started = shadowOf(unity).getNextStartedActivity();
        assertEquals(GooglePlayAccountActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<GooglePlayAccountActivity> controller =
                Robolectric.buildActivity(GooglePlayAccountActivity.class, started).setup();
        GooglePlayAccountActivity activity = controller.get();
        return new Object[] {activity, nextSignInScreen(activity), controller};
    }

    /**
     * Skips any other activity started for a result; only request code 9527 counts. Returns null
     * when none is pending.
     */
    private static ShadowActivity.IntentForResult nextSignInScreen(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult screen;
        do {
            screen = shadowOf(activity).getNextStartedActivityForResult();
        } while (screen != null && screen.requestCode != 9527);
        return screen;
    }

    @Test
    public void signsInThroughTheScreenThenSilentlyUntilLogout() {
        installPlayServices();
        Object[] first = login();
        ShadowActivity.IntentForResult screen = (ShadowActivity.IntentForResult) first[1];
        assertEquals(GoogleSignInClient.SIGN_IN_ACTION, screen.intent.getAction());
        Activity activity = (Activity) first[0];
        ((ActivityController<?>) first[2]).pause().stop().restart();
        assertNull(nextSignInScreen(activity));
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra("id", "42")
                .putExtra("email", "a@b.c").putExtra("displayName", "Ann").putExtra("photoUrl", "http://p/1.png"));
        assertEquals("[success 42 Ann http://p/1.png]", calls.toString());
        assertTrue(activity.isFinishing());

        // The same account now signs in silently, without a screen, and the activity finishes at
        // once.
        Object[] second = login();
        assertNull(second[1]);
        assertEquals("success 42 Ann http://p/1.png", calls.get(1));
        assertTrue(((Activity) second[0]).isFinishing());

        GooglePlayAccountImpl.Logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("logout", calls.get(2));
        // After logout, the sign-in screen is required again.
        assertTrue(login()[1] != null);
    }

    @Test
    public void replyWithoutAccountOrNameFails() {
        installPlayServices();
        Object[] flow = login();
        ShadowActivity.IntentForResult screen = (ShadowActivity.IntentForResult) flow[1];
        // A cancel with no data fails. A reply with an id but no display name also fails.
        shadowOf((Activity) flow[0]).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertEquals("[failure]", calls.toString());
        assertTrue(((Activity) flow[0]).isFinishing());

        flow = login();
        screen = (ShadowActivity.IntentForResult) flow[1];
        shadowOf((Activity) flow[0]).receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra("id", "7"));
        assertEquals("[failure, failure]", calls.toString());
    }

    @Test
    public void withoutPlayServicesLoginShowsTheErrorDialog() {
        GooglePlayAccountImpl.Login();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[failure]", calls.toString());
        assertNull(shadowOf(unity).getNextStartedActivity());
    }

    @Test
    public void datFilesRoundTrip() {
        assertTrue(GooglePlayAccountImpl.WriteToDat("save1", "level=3"));
        assertEquals("level=3", GooglePlayAccountImpl.ReadFromDat("save1"));
        assertTrue(GooglePlayAccountImpl.rootDatPath.endsWith("/IxdevoGames"));
        // A name never written reads back as an empty string, not null.
        assertEquals("", GooglePlayAccountImpl.ReadFromDat("never-written"));
    }
}
