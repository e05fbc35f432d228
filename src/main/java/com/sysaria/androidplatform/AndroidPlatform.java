package com.sysaria.androidplatform;

import android.app.Activity;

import com.sysaria.android.Ixdevo2DActivity;

/**
 * OpenClik for the game: asks the ad server that the ad config names for an ad for the app key,
 * and shows it once it has arrived.
 */
public class AndroidPlatform extends TrinitADSystem {

    public AndroidPlatform(Activity act) {
        super(act);
    }

    public void ShowAd(String key) {
        // act must be an Ixdevo2DActivity whose mAdPlugin is set, or this throws
        // ClassCastException or NullPointerException.
        initData(((Ixdevo2DActivity) act).mAdPlugin.IxdevoAdId, key);
        showIxdevoAD();
    }
}
