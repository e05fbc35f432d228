package com.sysaria.android;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sysaria.android.miniwarriors.R;
import com.sysaria.googleplay.iap.util.IabHelper;
import com.sysaria.googleplay.iap.util.IabResult;
import com.sysaria.googleplay.iap.util.Purchase;
import com.sysaria.googleplay.iap.util.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the native engine: the GL view under a splash image, and the NotifyEvent bridge that the
 * engine calls through notifyEvent.
 */
public class Ixdevo2DActivity extends Activity {
    static {
        // Loaded once, when the class is first used, before any activity instance exists.
        System.loadLibrary("ixdevo2d");
    }

    /**
     * The latest created activity's bridge. Each onCreate replaces it.
     */
    private static NotifyEvent sNotifyEvent;

    public static NotificationManager nManager;
    public static IabHelper mHelper;
    public static IabResult state;
    public static Purchase mPurchase;
    public static List<SkuDetails> SkuInfo = new ArrayList<>();
    public static String mInputType = "";

    public boolean m_purchasing = false;
    public RelativeLayout relativeLayout;
    public ImageView splashView;
    public Ixdevo2DViewerGLSurfaceView mGLView;

    // The app has no Tencent payment SDK, so these keep their first values.
    public String mTencentLoginState = "-1";
    public int tencentResId = -1;
    public String tencentSavaValue = "0";

    public IxdevoAdPlugin mAdPlugin;
    private SensorEventListener mAccelerometerListener;

    /**
     * state keeps every result, failures too; mPurchase changes only on success.
     */
    public IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = (result, purchase) -> {
        state = result;
        if (result.isSuccess()) {
            mPurchase = purchase;
            // Consumed so that the product can be bought again; mPurchase keeps its fields.
            mHelper.consumeAsync(purchase, (consumed, consumeResult) -> { });
        }
    };

    /** What the engine calls: hands each event to NotifyEvent; "" before the screen is up. */
    public static String notifyEvent(String event, String param) {
        return sNotifyEvent == null ? "" : sNotifyEvent.notify(event, param);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is added, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Set before the views exist, so notifyEvent stops returning "" from here on.
        sNotifyEvent = new NotifyEvent(this);

        relativeLayout = new RelativeLayout(this);
        mGLView = new Ixdevo2DViewerGLSurfaceView(this);
        relativeLayout.addView(mGLView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        splashView = new ImageView(this);
        splashView.setImageResource(R.drawable.splash);
        splashView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Added after the GL view, so the splash is drawn on top of it and covers it.
        relativeLayout.addView(splashView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(relativeLayout);

        mGLView.SetPaths(getFilesDir().getAbsolutePath(), Build.MODEL, getPackageName(), this);
        NotifyEvent.requestPermission(this);

        mHelper = new IabHelper(this, getString(R.string.billing_public_key));
        mHelper.startSetup(result -> {
            if (result.isSuccess()) {
                mHelper.queryInventoryAsync((queryResult, inventory) -> {
                    if (queryResult.isSuccess()) {
                        // Replaced only on a successful query; otherwise the previous list stays,
                        // empty at first.
                        SkuInfo = inventory.getAllSkuDetails();
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.resume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper gets the result first; other request codes go to the default
        // handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void AndroidQuit() {
        // The GL view is told to quit before the activity finishes.
        mGLView.quit();
        finish();
    }

    /** Accelerometer readings go to the engine as event 13 with x, y and z. */
    public void enableAccelerometer() {
        // Registers at most once; later calls do nothing.
        if (mAccelerometerListener != null) return;
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometerListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                try {
                    // Sends the three axes as JSON, e.g. {"x":0.1,"y":9.8,"z":0.2}.
                    mGLView.javatocppevent(NotifyEvent.ENABLEACC, new JSONObject().put("x", event.values[0])
                            .put("y", event.values[1]).put("z", event.values[2]).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        // SENSOR_DELAY_GAME is a rate suited to games, faster than the UI rate.
        sensorManager.registerListener(mAccelerometerListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False when there is no active network at all, as well as when it is not connected.
        return info != null && info.isConnected();
    }

    /** Fetches the ad config from the event's "url" for its store "platform" (GOOGLE or AMAZON). */
    public void OpenClickInit(String param) {
        try {
            // A missing "url" or "platform" throws JSONException; it is logged and nothing is
            // fetched.
            JSONObject p = new JSONObject(param);
            final String url = p.getString("url");
            final String platform = p.getString("platform");
            // Built on the UI thread; each call replaces any earlier ad plugin.
            runOnUiThread(() -> {
                mAdPlugin = new IxdevoAdPlugin(this);
                mAdPlugin.getRequest(url, platform);
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void OpenClickShow() {
        runOnUiThread(() -> {
            // Does nothing before OpenClickInit has created the plugin.
            if (mAdPlugin != null) {
                mAdPlugin.OpenClickShow();
            }
        });
    }
}
