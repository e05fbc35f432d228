package ixdevo.com.thridparty.qqplugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import ixdevo.com.thridparty.IxdevoUnityActivity;

/**
 * QQ login: the answer of QQ's authorisation screen becomes the Tencent session, and its JSON
 * goes to Unity ("" on error or cancel).
 */
public class IxdevoQQAdapter {
    /**
     * Null until init or login runs; before then logout does nothing and isQQAppInstalled answers
     * false.
     */
    public static Tencent mTencent;

    /**
     * Each answer of the authorisation screen ends in a UnityLoginCallback; "" means no session
     * was set up.
     */
    public static IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            JSONObject json = (JSONObject) response;
            try {
                mTencent.setOpenId(json.getString("openid"));
                mTencent.setAccessToken(json.getString("access_token"), json.getString("expires_in"));
            } catch (JSONException e) {
                Log.w("qq", "login answer without session: " + json);
                IxdevoUnityActivity.UnityLoginCallback("");
                return;
            }
            IxdevoUnityActivity.UnityLoginCallback(json.toString());
        }

        @Override
        public void onError(UiError e) {
            Log.w("qq", "login error " + e.errorCode + ": " + e.errorMessage);
            IxdevoUnityActivity.UnityLoginCallback("");
        }

        @Override
        public void onCancel() {
            IxdevoUnityActivity.UnityLoginCallback("");
        }
    };

    public static void init(Context context, String appId) {
        // The application context keeps the instance from holding on to an activity.
        mTencent = Tencent.createInstance(appId, context.getApplicationContext());
    }

    public static void login(String appId, Activity activity) {
        if (mTencent == null) {
            // Only the first call's appId counts; once the instance exists, later appIds are
            // ignored.
            init(activity, appId);
        }
        mTencent.login(activity, "all", loginListener);
    }

    public static void logout(Context context) {
        if (mTencent != null) {
            mTencent.logout(context);
        }
    }

    public static boolean isQQAppInstalled(Context context) {
        return mTencent != null && mTencent.isQQInstalled(context);
    }
}
