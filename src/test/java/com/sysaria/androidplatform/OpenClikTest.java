package com.sysaria.androidplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.sysaria.android.Ixdevo2DActivity;
import com.sysaria.android.miniwarriors.MiniWarriorsActivity;
import com.sysaria.android.miniwarriors.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.HttpStandIn;

/**
 * Drives the ad plug-in through game events against HttpStandIn. Tests read server requests by
 * index, so the order of init, show and click calls matters.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenClikTest {
    private HttpStandIn server;
    private MiniWarriorsActivity game;

    @Before
    public void setUp() throws Exception {
        server = new HttpStandIn();
        game = Robolectric.setupActivity(MiniWarriorsActivity.class);
        // getNextStartedActivity pops one start each call, so this drains every activity started
        // during setup and leaves only the ad screen for show().
        while (shadowOf(game).getNextStartedActivity() != null) {
            // the storage permission request
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to tries times, 10 ms apart, running main-looper tasks each round so callbacks from
     * background HTTP are delivered; 500 tries is about 5 s. The last idle runs anything posted
     * after the final check. It never fails on its own; callers assert afterwards.
     */
    private void await(BooleanSupplier done, int tries) throws InterruptedException {
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Event 105 with the config's URL; returns whether the plug-in became ready. */
    private boolean init(String configPath, String platform) throws InterruptedException {
        // Counting from the size before the event lets init run several times in one test.
        int before = server.requests.size();
        Ixdevo2DActivity.notifyEvent("105", "{\"url\":\"" + server.baseUrl() + configPath
                + "\",\"platform\":\"" + platform + "\"}");
        // Waits for the config request first, then for readiness, so a failed init returns false
        // after at most 100 more tries.
        await(() -> server.requests.size() > before, 500);
        await(() -> game.mAdPlugin.IsReady(), 100);
        return game.mAdPlugin.IsReady();
    }

    /** Shows the ad: returns the ShowAD screen that the game starts. */
    private ShowAD show() throws Exception {
        Ixdevo2DActivity.notifyEvent("106", "");
        await(() -> shadowOf(game).peekNextStartedActivity() != null, 500);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ShowAD.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ShowAD.class, intent).setup().get();
    }

    @Test
    public void initShowsTheAdWithTheDeviceParameters() throws Exception {
        // Showing before any init must not contact the server.
        Ixdevo2DActivity.notifyEvent("106", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.requests.isEmpty());

        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no mobile network info, the show request must carry network=no.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertTrue(init("adconfig?GOOGLE=openclik", "GOOGLE"));
        ShowAD ad = show();
        // Request 0 is the config fetch made by init; request 1 is the show request.
        String request = server.requests.get(1);
        for (String part : new String[] {"openclik?", "action=httpsShowAd", "platform=android", "appId=key-GOOGLE",
                "orientationType=", "locale=", "language=", "network=no", "width=", "height="}) {
            assertTrue(request + " lacks " + part, request.contains(part));
        }
        File page = new File(game.getFilesDir(), "index_load1.html");
        assertTrue(new String(Files.readAllBytes(page.toPath())).contains("for key-GOOGLE"));
        WebView web = ad.findViewById(R.id.ixdevo_webView0);
        assertEquals("file://" + page.getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void otherTypeMissingPlatformBadJsonOrHttpFailureLeaveItNotReady() throws Exception {
        // Each failure is one case: wrong ad type, platform missing from the config, a response
        // that is not config JSON, and a 404. The success that follows shows a failed init does
        // not block a later one.
        assertFalse(init("adconfig?GOOGLE=chartboost", "GOOGLE"));
        assertFalse(init("adconfig?GOOGLE=openclik", "AMAZON"));
        assertFalse(init("openclik?action=clickAd", "GOOGLE"));
        assertFalse(init("no-such-path", "GOOGLE"));
        assertTrue(init("adconfig?AMAZON=openclik", "AMAZON"));

        // A failing init after a ready one clears readiness, so the show below sends nothing: six
        // requests are the six inits.
        assertFalse(init("adconfig?GOOGLE=chartboost", "GOOGLE"));
        Ixdevo2DActivity.notifyEvent("106", "");
        shadowOf(Looper.getMainLooper()).idle();
        // Gives a stray show request time to arrive before the count is checked.
        Thread.sleep(100);
        assertEquals(6, server.requests.size());
        assertNull(shadowOf(game).getNextStartedActivity());

        TrinitADSystem ads = new TrinitADSystem(game);
        ads.getRequest2(server.baseUrl() + "openclik?action=clickAd");
        await(() -> server.requests.size() > 6, 500);
        // A condition that never holds just idles about 300 ms, so the click response is handled
        // before isOK is read.
        await(() -> false, 30);
        assertFalse(ads.isOK);
    }

    @Test
    public void tapReportsTheClickAndOpensTheAdCloseAndBackCloseIt() throws Exception {
        init("adconfig?GOOGLE=openclik", "GOOGLE");
        ShowAD ad = show();
        WebView web = ad.findViewById(R.id.ixdevo_webView0);
        // A touch-up at (5, 5) is treated as a tap on the ad.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        await(() -> server.requests.size() > 2, 500);
        // Request 2 follows the config fetch and the show request.
        String click = server.requests.get(2);
        assertTrue(click, click.startsWith("openclik?action=clickAd&appId=key-GOOGLE"));
        assertTrue(click, click.contains("&adId=2&securekey="));
        assertEquals(server.baseUrl() + "store/key-GOOGLE", shadowOf(ad).getNextStartedActivity().getDataString());
        assertTrue(ad.isFinishing());

        // The tapped screen is finishing, so each close path gets a freshly shown screen.
        ShowAD closed = show();
        closed.findViewById(R.id.ixdevo_imageButton1).performClick();
        assertTrue(closed.isFinishing());
        ShowAD back = show();
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
    }
}
