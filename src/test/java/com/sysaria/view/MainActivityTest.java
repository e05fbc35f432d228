package com.sysaria.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import com.sysaria.android.miniwarriors.MiniWarriorsActivity;
import com.sysaria.android.miniwarriors.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import ixdevo.com.thridparty.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured at construction and restored after each test, because launch changes the JVM-wide
     * default locale.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        // invisible is static, so it is reset before every launch to keep one test's state out of
        // the next.
        MainActivity.invisible = false;
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private MainActivity launch(Locale locale) {
        Locale.setDefault(locale);
        // Built the way the home screen launches the app: ACTION_MAIN with the launcher category.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, MainActivity.class));
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private String started(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheTwoGamesAndKoreaGetsItsLayout() {
        MainActivity main = launch(Locale.US);
        Button left = main.findViewById(R.id.launchLift);
        assertEquals("Game 1", left.getText().toString());
        left.performClick();
        assertEquals(MiniWarriorsActivity.class.getName(), started(main));
        assertTrue(main.isFinishing());

        // The Korean locale loads its own layout and button labels.
        main = launch(Locale.KOREA);
        assertEquals("게임 2", ((Button) main.findViewById(R.id.launchRight)).getText().toString());
        main.findViewById(R.id.launchRight).performClick();
        assertEquals(SplashActivity.class.getName(), started(main));
    }

    @Test
    public void listedCountriesStartTheGameAtOnce() {
        // For these countries MainActivity starts the game and finishes without a click; invisible
        // is reset on every pass.
        for (String country : new String[] {"CN", "JP", "TW", "HK", "MO"}) {
            MainActivity.invisible = false;
            MainActivity main = launch(new Locale("zh", country));
            assertEquals(MiniWarriorsActivity.class.getName(), started(main));
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void installAppCopiesTheBundledPackageAndOpensTheInstaller() throws Exception {
        MainActivity main = launch(Locale.US);
        // The mw1.bin asset must be copied byte for byte to files/mw1.apk and opened with the
        // package-archive MIME type.
        main.installApp(app);
        File copy = new File(app.getFilesDir(), "mw1.apk");
        byte[] bundled = app.getAssets().open("mw1.bin").readAllBytes();
        assertArrayEquals(bundled, Files.readAllBytes(copy.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(copy.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void startAppOpensAnotherAppsLauncherActivity() {
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.example.othergame";
        other.activityInfo.name = "com.example.othergame.Start";
        // Registers a launcher activity for one package only, so startApp returns false for a
        // package that has none.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER), other);
        MainActivity main = launch(Locale.US);
        assertTrue(main.startApp(app, "com.example.othergame"));
        assertEquals("com.example.othergame.Start", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(main.startApp(app, "com.example.missing"));
    }
}
