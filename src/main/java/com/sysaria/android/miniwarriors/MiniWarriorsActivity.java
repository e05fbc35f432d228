package com.sysaria.android.miniwarriors;

import com.sysaria.android.Ixdevo2DActivity;
import com.sysaria.androidplatform.AndroidPlatform;

/**
 * The native game's screen.
 */
public class MiniWarriorsActivity extends Ixdevo2DActivity {
    /**
     * The OpenClik platform for this screen; its ads take their id from the inherited mAdPlugin.
     */
    public AndroidPlatform openclick;
}
