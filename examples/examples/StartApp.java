package examples;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Starts the app as Android does: the manifest's MAIN / LAUNCHER activity, with the launcher
 * intent. Prints what the screen shows and what each button starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Limited to this package so that only the app's own launcher activity matches.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first match is used. This throws when the manifest declares no MAIN / LAUNCHER
        // activity.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // Sets the component so that launch can load the activity class by name.
        launcher.setClassName(app, info.activityInfo.name);
        System.out.println("Launcher activity: " + info.activityInfo.name);

        ViewGroup screen = launch(launcher).findViewById(android.R.id.content);
        // The content's first child must be a ViewGroup whose children are all TextViews, or the
        // casts fail.
        for (int i = 0; i < ((ViewGroup) screen.getChildAt(0)).getChildCount(); i++) {
            View button = ((ViewGroup) screen.getChildAt(0)).getChildAt(i);
            System.out.println("Screen shows button: " + ((TextView) button).getText());
            // A fresh launch per button, so each click starts from the launch screen's state and
            // not the previous click's.
            Activity fresh = launch(launcher);
            fresh.findViewById(button.getId()).performClick();
            Intent started = Shadows.shadowOf(fresh).getNextStartedActivity();
            System.out.println("  it starts " + started.getComponent().getClassName());
            // The started activity is built with its own intent to see whether it forwards
            // straight to another screen.
            Activity next = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get();
            Intent then = Shadows.shadowOf(next).getNextStartedActivity();
            if (then != null && then.getComponent() != null) {
                System.out.println("  which goes on to " + then.getComponent().getClassName());
            }
        }
    }

    private static Activity launch(Intent launcher) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
    }
}
