/*
 * Application subclass that adds nothing to the default startup.
 */
package ixdevo.com.thridparty;

import android.app.Application;

public class GoApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
