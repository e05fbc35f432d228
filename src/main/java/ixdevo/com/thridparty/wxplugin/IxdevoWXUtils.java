package ixdevo.com.thridparty.wxplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.function.Consumer;

import ixdevo.com.thridparty.IxdevoUnityActivity;
import ixdevo.com.thridparty.wxplugin.wxapi.WXEntryActivity;

/**
 * WeChat login through WeChat's OAuth API: exchanges the auth code for tokens, keeps them in the
 * app's SharedPreferences, checks and refreshes them, and sends the user info to Unity. An error
 * answer or an HTTP failure ends in an empty LoginCallback.
 */
public class IxdevoWXUtils {
    /**
     * Both stay empty until the host sets them; every code exchange sends them as appid and
     * secret.
     */
    public static String mAPP_ID = "";
    public static String mSignature = "";
    /** Base address of WeChat's OAuth API. */
    public static String mAPI_BASE = "https://api.weixin.qq.com/";

    public static final String WEIXIN_ACCESS_TOKEN_KEY = "wx_access_token_key";
    public static final String WEIXIN_OPENID_KEY = "wx_openid_key";
    public static final String WEIXIN_REFRESH_TOKEN_KEY = "wx_refresh_token_key";

    private static final AsyncHttpClient client = new AsyncHttpClient();
    private final Context mContext;

    public IxdevoWXUtils(Context context) {
        mContext = context;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences("wechat", Context.MODE_PRIVATE);
    }

    /**
     * An absent key reads as "".
     */
    public String WXGetData(String key) {
        return prefs().getString(key, "");
    }

    /**
     * First step of a fresh login: code to tokens (stored), then user info, then
     * UnityLoginCallback with the user JSON.
     */
    public void getAccessToken(String code) {
        RequestParams params = new RequestParams();
        params.put("appid", mAPP_ID);
        params.put("secret", mSignature);
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        get("sns/oauth2/access_token", params, this::saveTokensAndGetUserInfo, () -> IxdevoUnityActivity.UnityLoginCallback(""));
    }

    /**
     * A valid token goes straight to user info; an errcode answer from sns/auth means the token is
     * no longer good, and a refresh is tried.
     */
    public void isExpireAccessToken(final String accessToken, final String openid) {
        RequestParams params = new RequestParams();
        params.put("access_token", accessToken);
        params.put("openid", openid);
        get("sns/auth", params, json -> getUserInfo(accessToken, openid), this::refreshAccessToken);
    }

    /**
     * If the refresh is refused as well, the stored tokens are cleared and the user must authorise
     * in WeChat again; a "" code ends the login with "".
     */
    private void refreshAccessToken() {
        RequestParams params = new RequestParams();
        params.put("appid", mAPP_ID);
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", WXGetData(WEIXIN_REFRESH_TOKEN_KEY));
        get("sns/oauth2/refresh_token", params, this::saveTokensAndGetUserInfo, () -> {
            logout();
            WXEntryActivity.loginWeixin(mContext, IxdevoUnityActivity.api, code -> {
                if ("".equals(code)) {
                    IxdevoUnityActivity.UnityLoginCallback("");
                } else {
                    getAccessToken(code);
                }
            });
        });
    }

    /**
     * Missing fields are stored as "". apply writes in the background, so user info is requested
     * with these local values rather than values read back.
     */
    private void saveTokensAndGetUserInfo(JSONObject json) {
        String accessToken = json.optString("access_token");
        String openid = json.optString("openid");
        prefs().edit().putString(WEIXIN_ACCESS_TOKEN_KEY, accessToken).putString(WEIXIN_OPENID_KEY, openid)
                .putString(WEIXIN_REFRESH_TOKEN_KEY, json.optString("refresh_token")).apply();
        getUserInfo(accessToken, openid);
    }

    private void getUserInfo(String accessToken, String openid) {
        RequestParams params = new RequestParams();
        params.put("access_token", accessToken);
        params.put("openid", openid);
        get("sns/userinfo", params, json -> IxdevoUnityActivity.UnityLoginCallback(json.toString()),
                () -> IxdevoUnityActivity.UnityLoginCallback(""));
    }

    public void logout() {
        // Clears every key in the "wechat" file, not only the three token keys.
        prefs().edit().clear().apply();
    }

    /** Answers with errcode other than 0 go to onError; HTTP failures end the login with "". */
    private void get(String path, RequestParams params, final Consumer<JSONObject> onAnswer, final Runnable onError) {
        // The client is shared by all instances. A reply that is not JSON ends the login with ""
        // and skips onError, as an HTTP failure does; a missing errcode counts as 0.
        client.get(mAPI_BASE + path, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                JSONObject json;
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    Log.w("wechat", path + " bad answer: " + response);
                    IxdevoUnityActivity.UnityLoginCallback("");
                    return;
                }
                if (json.optInt("errcode", 0) != 0) {
                    Log.w("wechat", path + " error: " + response);
                    onError.run();
                } else {
                    onAnswer.accept(json);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Log.w("wechat", path + " failed: " + error);
                IxdevoUnityActivity.UnityLoginCallback("");
            }
        });
    }
}
