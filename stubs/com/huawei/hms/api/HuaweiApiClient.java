/*
 * Stand-in for Huawei HMS's API client, playing HMS on the device: connect() reports, on the
 * main thread, onConnected when the HMS package is installed, else onConnectionFailed with
 * SERVICE_MISSING.
 */
package com.huawei.hms.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class HuaweiApiClient {
    public static final String HMS_PACKAGE = "com.huawei.hwid";

    public interface ConnectionCallbacks {
        void onConnected();

        /**
         * Never called by this stub. HMS calls it when a made connection is suspended.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConnectionCallbacks callbacks;
    private OnConnectionFailedListener failedListener;
    private boolean connected;

    private HuaweiApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        handler.post(() -> {
            try {
                context.getPackageManager().getPackageInfo(HMS_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                connected = false;
                if (failedListener != null) {
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                }
                return;
            }
            connected = true;
            if (callbacks != null) {
                callbacks.onConnected();
            }
        });
    }

    /** Drops a connect that has not reported yet, so its callbacks never run. */
    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
        connected = false;
    }

    public static class Builder {
        private final HuaweiApiClient client;

        public Builder(Context context) {
            client = new HuaweiApiClient(context);
        }

        public Builder addApi(Object api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListener = listener;
            return this;
        }

        public HuaweiApiClient build() {
            return client;
        }
    }
}
