/*
 * Routes numbered requests, each a decimal event code plus a JSON or raw parameter string, to
 * handler methods that act on the host activity and answer with a string. The constructor stores
 * the activity in a static field that the handlers use for context, views and system services,
 * including the static store checks, so a NotifyEvent must exist before any of them run. Actions
 * that finish later are split into a start call and a polling call over shared state: PURCHASE
 * then PURCHASESTATUS read Ixdevo2DActivity.state, and DIALOG then GETDIALOGRESULT read the dialog
 * kept in shownDialog. Scheduled notifications take request codes from an increasing counter,
 * which CancelAllNotification walks later to cancel those same alarms.
 */
package com.sysaria.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.sysaria.android.notifycation.Receiver;
import com.sysaria.googleplay.iap.util.IabHelper;
import com.sysaria.googleplay.iap.util.IabResult;
import com.sysaria.googleplay.iap.util.SkuDetails;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixdevo.com.thridparty.R;

public class NotifyEvent {

    /**
     * Event codes that notify switches on; callers send them as decimal strings, so "8" selects
     * OPENURL. A code with no matching case, such as 40 to 42 or AMAZONPURCHASEINFO (37), falls
     * through the switch and notify answers "".
     */
    public static final int INITOPENFEINT = 1;
    public static final int SUBMITSCORE = 2;
    public static final int SUBMITACHIEVEMENT = 3;
    public static final int OPENDASHBOARD = 4;
    public static final int OPENADMOB = 5;
    public static final int PURCHASE = 6;
    public static final int PURCHASESTATUS = 7;
    public static final int OPENURL = 8;
    public static final int OPENEMAIL = 9;
    public static final int VERSION = 10;
    public static final int DIALOG = 11;
    public static final int GETDIALOGRESULT = 12;
    public static final int ENABLEACC = 13;
    public static final int AMAZONPURCHASEINIT = 14;
    public static final int AMAZONPURCHASE = 15;
    public static final int AMAZONPURCHASESTATUS = 16;
    public static final int CHARBOOSTINIT = 17;
    public static final int CHARBOOSTSHOW = 18;
    public static final int NETWORKSTATE = 19;
    public static final int DEVICEID = 20;
    public static final int UUID = 21;
    public static final int APPVERSION = 22;
    public static final int PURCHASETOKEN = 23;
    public static final int PURCHASEORDERID = 24;
    public static final int PURCHASESIGNATURE = 25;
    public static final int PURCHASEINFO = 26;
    public static final int AMAZONPURCHASETOKEN = 27;
    public static final int COUNTRYID = 28;
    public static final int AMAZONGETUSERSTR = 29;
    public static final int PURCHASESKUINFO = 30;
    public static final int LANGUAGE = 31;
	public static final int INPUTTYPE = 32;
	public static final int ALIPAY = 33;
	public static final int ALIPAYSTATUS = 34;
	public static final int ISGOOGLEPLAY = 35;
	public static final int ISAMAZON = 36;
	public static final int AMAZONPURCHASEINFO = 37;
	public static final int PUSHNOTIFICATION = 38;
	public static final int CANCELALLNOTIFICATION = 39;
	
	public static final int TENCENTLOGIN = 43;
    public static final int TENCENTPURCHASE = 44;
	public static final int TENCENTPURCHASESTATE = 45;
	public static final int TENCENTLOGINSTATE = 46;
	public static final int TENCENTPURCHASENUM = 47;
	
	public static final int HIDESPLASH = 100;
    public static final int ANDROIDQUIT = 101;
    public static final int OPENCLICKINIT = 105;
    public static final int OPENCLICKSHOW = 106;
	
    /**
     * Static, so the most recently constructed NotifyEvent decides the activity seen by every
     * instance and by the static methods; it stays null until a constructor has run.
     */
    private static Ixdevo2DActivity acc;
    /**
     * A Handler built with no arguments binds to the Looper of the constructing thread and throws
     * if that thread has none; hideSplash's posted task edits views, so that thread needs to be
     * the UI thread.
     */
    final Handler adsHandler = new Handler();

    private static String TAG = "NotifyEvent";
    /**
     * Shared by all instances; getUUID fills it on first use and keeps it only in this static
     * field.
     */
    static String _uuid = "";

    public static class Product {
        public String body;
        public String price;
        public String subject;
    }

    public static Product[] sProducts;
	
	private Chartboost cb;

    // Chartboost 回调，全部只记录日志
    public static ChartboostDelegate delegate = new ChartboostDelegate() {
		
		// Each should* callback in this delegate returns true, so the SDK is allowed every
		// interstitial, more-apps and rewarded-video request and display; a null location is
		// printed as the text "null".
		@Override
		public boolean shouldRequestInterstitial(String location) {
			Log.i(TAG,
					"SHOULD REQUEST INTERSTITIAL '"
							+ (location != null ? location : "null"));
			return true;
		}

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			Log.i(TAG,
					"SHOULD DISPLAY INTERSTITIAL '"
							+ (location != null ? location : "null"));
			return true;
		}

		@Override
		public void didCacheInterstitial(String location) {
			Log.i(TAG, "DID CACHE INTERSTITIAL '"
					+ (location != null ? location : "null"));
		}

		@Override
		public void didFailToLoadInterstitial(String location,
				CBError.CBImpressionError error) {
			Log.i(TAG, "DID FAIL TO LOAD INTERSTITIAL '"
					+ (location != null ? location : "null") + " Error: "
					+ error.name());
		}

		@Override
		public void didDismissInterstitial(String location) {
			Log.i(TAG, "DID DISMISS INTERSTITIAL: "
					+ (location != null ? location : "null"));
		}

		@Override
		public void didCloseInterstitial(String location) {
			Log.i(TAG, "DID CLOSE INTERSTITIAL: "
					+ (location != null ? location : "null"));
		}

		@Override
		public void didClickInterstitial(String location) {
			Log.i(TAG, "DID CLICK INTERSTITIAL: "
					+ (location != null ? location : "null"));
		}

		@Override
		public void didDisplayInterstitial(String location) {
			Log.i(TAG, "DID DISPLAY INTERSTITIAL: "
					+ (location != null ? location : "null"));
		}

		@Override
		public boolean shouldRequestMoreApps(String location) {
			Log.i(TAG, "SHOULD REQUEST MORE APPS: "
					+ (location != null ? location : "null"));
			return true;
		}

		@Override
		public boolean shouldDisplayMoreApps(String location) {
			Log.i(TAG, "SHOULD DISPLAY MORE APPS: "
					+ (location != null ? location : "null"));
			return true;
		}

		@Override
		public void didFailToLoadMoreApps(String location,
				CBError.CBImpressionError error) {
			Log.i(TAG,
					"DID FAIL TO LOAD MOREAPPS "
							+ (location != null ? location : "null")
							+ " Error: " + error.name());
		}

		@Override
		public void didCacheMoreApps(String location) {
			Log.i(TAG, "DID CACHE MORE APPS: "
					+ (location != null ? location : "null"));
		}

		@Override
		public void didDismissMoreApps(String location) {
			Log.i(TAG, "DID DISMISS MORE APPS "
					+ (location != null ? location : "null"));
		}

		@Override
		public void didCloseMoreApps(String location) {
			Log.i(TAG, "DID CLOSE MORE APPS: "
					+ (location != null ? location : "null"));
		}

		@Override
		public void didClickMoreApps(String location) {
			Log.i(TAG, "DID CLICK MORE APPS: "
					+ (location != null ? location : "null"));
		}

		@Override
		public void didDisplayMoreApps(String location) {
			Log.i(TAG, "DID DISPLAY MORE APPS: "
					+ (location != null ? location : "null"));
		}

		@Override
		public void didFailToRecordClick(String uri, CBError.CBClickError error) {
			Log.i(TAG,
					"DID FAILED TO RECORD CLICK "
							+ (uri != null ? uri : "null") + ", error: "
							+ error.name());
		}

		@Override
		public boolean shouldDisplayRewardedVideo(String location) {
			// return true if you want to allow the video to be displayed
			Log.i(TAG, String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'",
					location != null ? location : "null"));
			return true;
		}

		@Override
		public void didCacheRewardedVideo(String location) {
			Log.i(TAG, String.format("DID CACHE REWARDED VIDEO: '%s'",
					location != null ? location : "null"));
		}

		@Override
		public void didFailToLoadRewardedVideo(String location,
				CBError.CBImpressionError error) {
			Log.i(TAG,
					String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s",
							location != null ? location : "null", error.name()));
		}

		@Override
		public void didDismissRewardedVideo(String location) {
			Log.i(TAG, String.format("DID DISMISS REWARDED VIDEO '%s'",
					location != null ? location : "null"));
		}

		@Override
		public void didCloseRewardedVideo(String location) {
			Log.i(TAG, String.format("DID CLOSE REWARDED VIDEO '%s'",
					location != null ? location : "null"));
		}

		@Override
		public void didClickRewardedVideo(String location) {
			Log.i(TAG, String.format("DID CLICK REWARDED VIDEO '%s'",
					location != null ? location : "null"));
		}

		// The reward amount is only written to the log; nothing in this delegate credits it.
		@Override
		public void didCompleteRewardedVideo(String location, int reward) {
			Log.i(TAG, String.format(
					"DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d",
					location != null ? location : "null", reward));
		}

		@Override
		public void didDisplayRewardedVideo(String location) {
			Log.i(TAG, String.format("DID DISPLAY REWARDED VIDEO: '%s'",
					location != null ? location : "null"));
		}
	};

    /**
     * "-1" means no answer yet. showDialog resets it, and getDialogResult returns it only while
     * shownDialog is null.
     */
    private String dialogResult = "-1";
    /**
     * Set by showDialog before the dialog is shown; while it is non-null, getDialogResult reads
     * the pressed button from it.
     */
    private AlertDialog shownDialog;
    /**
     * Returned as is by AlipayPurchaseResult; it starts at "-1".
     */
    private String alipayResult = "-1";

    private int NotificationID = 0;
    private Intent intent;
    private PendingIntent pIntent;
    /**
     * Request code of the last alarm that PushNotification set, with 0 meaning none yet. It is an
     * instance field, so CancelAllNotification reaches only alarms set through the same
     * NotifyEvent.
     */
    int notificationIndex = 0;


    public NotifyEvent(Ixdevo2DActivity activity) {
        acc = activity;
    }

    /**
     * Reads a file from the app's assets into a buffer sized by available() and filled by one read
     * call; on any exception it logs the message and returns null.
     */
    public byte[] readFile(String _nameFile) {
        Log.w("HvsM", _nameFile);
        byte[] buffer = null;
        try {
            InputStream ins = acc.getResources().getAssets()
                    .open(_nameFile);
            int size = ins.available();
            Log.w("HvsM size is ", "" + size);
            buffer = new byte[size];
            ins.read(buffer);
            ins.close();

        } catch (Exception e) {
            Log.e("HvsM", e.getMessage());
        }
        return buffer;
    }

    public String initOpenFeint(String eventParam) {
        String gameName = "";
        String gameKey = "";
        String gameSecret = "";
        String gameID = "";

        try {
            JSONObject p = new JSONObject(eventParam);
            gameName = p.getString("gameName");
            gameKey = p.getString("gameKey");
            gameSecret = p.getString("gameSecret");
            gameID = p.getString("gameID");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Like initOpenFeint, SubmitScore, SubmitAchievement and openDashboard only read their JSON
     * fields into locals and return "", with a missing key printed rather than thrown.
     */
    public String SubmitScore(String eventParam) {
        String leaderBoardID = "";
        int score = 0;

        try {
            JSONObject p = new JSONObject(eventParam);
            leaderBoardID = p.getString("leaderboard");
            score = p.getInt("score");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String SubmitAchievement(String eventParam) {
        int achievementID = 0;

        try {
            JSONObject p = new JSONObject(eventParam);
            achievementID = p.getInt("achievementID");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String openDashboard(String eventParam) {
        int openType = 0;

        try {
            JSONObject p = new JSONObject(eventParam);
            openType = p.getInt("openType");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Starts the store purchase flow for the "productId" in the JSON parameter; the outcome is
     * polled afterwards through PURCHASESTATUS.
     */
    public String purchase(String eventParam) {
        String pID = "";
        String exID = "";
        String result = "";
        try {
            JSONObject p = new JSONObject(eventParam);
            pID = p.getString("productId");


            // Resets the shared result before the flow starts, so a PURCHASESTATUS poll made while
            // the flow is open does not report the previous purchase's outcome; response 3 is what
            // getPurchaseResult sees until state is replaced.
            Ixdevo2DActivity.state = new IabResult(3, "");

            // 10012 is the request code the purchase activity result comes back under; exID is
            // passed as an empty extra-data string.
            Ixdevo2DActivity.mHelper.launchPurchaseFlow(acc, pID, 10012,
                    acc.mPurchaseFinishedListener, exID);
            // Reached only if launchPurchaseFlow returns without throwing; on any exception result
            // stays "" and m_purchasing keeps its old value.
            result = "1";
            acc.m_purchasing = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps the shared IabResult to the caller's codes: the OK response gives "1", user-cancel or
     * any response at or below -1000 gives "2", anything else, including the placeholder 3 set by
     * purchase, gives "-1". Example: -1005 gives "2". Every poll clears m_purchasing, even when
     * the answer is still "-1".
     */
    public String getPurchaseResult(String eventParam) {
        acc.m_purchasing = false;
        String str = "-1";

        if (Ixdevo2DActivity.state.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_OK) {
            str = "1";
        }

        if (Ixdevo2DActivity.state.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED || Ixdevo2DActivity.state.getResponse() <= -1000) {
            str = "2";
        }
        return str;
    }

    /**
     * This getter and the next three read the last Purchase stored in Ixdevo2DActivity.mPurchase;
     * if that field is null the call throws and notify answers "".
     */
    public String androidGetToken(String eventParam) {
        return Ixdevo2DActivity.mPurchase.getToken();
    }

    public String androidGetOrderId(String eventParam) {
        return Ixdevo2DActivity.mPurchase.getOrderId();
    }

    public String androidGetSignature(String eventParam) {
        return Ixdevo2DActivity.mPurchase.getSignature();
    }

    public String androidGetOriginalJson(String eventParam) {
        return Ixdevo2DActivity.mPurchase.getOriginalJson();
    }

    /**
     * Opens the JSON "url" with an ACTION_VIEW intent. If parsing fails the intent carries an
     * empty Uri; any exception from startActivity, such as no app handling the intent, goes up to
     * notify, which answers "".
     */
    public String openURL(String eventParam) {
        String url = "";
        Log.d("eventParam", eventParam);
        try {
            JSONObject p = new JSONObject(eventParam);
            url = p.getString("url");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setData(Uri.parse(url));

        acc.startActivity(it);
        return "";
    }

    public String openEmail(String eventParam) {
        String receiver = "";
        String body = "";
        String subject = "";

        try {
            JSONObject p = new JSONObject(eventParam);
            subject = p.getString("subject");
            receiver = p.getString("receiver");
            body = p.getString("body");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // EXTRA_EMAIL takes an array of addresses, hence the one-element array around the single
        // receiver.
        String[] directions = new String[1];
        directions[0] = receiver;

        // Only body goes through HexString.Asc2Bin; subject and receiver are used exactly as
        // parsed, and the converted body is then rendered by Html.fromHtml.
        body = HexString.Asc2Bin(body);
        Intent it = new Intent(Intent.ACTION_SEND);
        it.putExtra(Intent.EXTRA_SUBJECT, subject);
        it.putExtra(Intent.EXTRA_EMAIL, directions);
        it.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        it.setType("text/html");
        // Wrapping in a chooser makes the system show the app picker each time instead of opening
        // a default app directly.
        acc.startActivity(Intent.createChooser(it, "Choose Email Client"));

        return "";
    }

    /**
     * No separator is added, so the answer is "Android" followed directly by the release string.
     */
    public String androidVersion(String eventParam) {
        return "Android" + android.os.Build.VERSION.RELEASE;
    }

    /**
     * This app's versionName; "" if it has none.
     */
    public String androidAPPVersion(String eventParam) {
        // A failed package lookup is swallowed, leaving verName at "" so that case also answers
        // "".
        String verName = "";
        try {
            PackageManager packageManager = acc.getPackageManager();
            String packageName = acc.getApplicationContext()
                    .getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    packageName, 0);
            verName = packageInfo.versionName;
            if (TextUtils.isEmpty(verName))
                return "";
        } catch (Exception e) {
        }
        return verName;
    }

    // 隐藏闪屏
    public String hideSplash(String eventParam) {

        // Runs later on adsHandler's thread, so this method returns "" before the splash view is
        // actually removed.
        adsHandler.post(() -> {
            acc.relativeLayout.removeView(acc.splashView);
            acc.splashView.setVisibility(View.INVISIBLE);
            acc.splashView.setEnabled(false);

            Log.e("", "when ---------- "
                    + System.currentTimeMillis());
        });

        return "";
    }

    /**
     * Encodes the string with the platform default charset and decodes those bytes as newCharset;
     * when both are the same charset the text comes back unchanged. A null input returns null, and
     * an unknown charset name throws UnsupportedEncodingException.
     */
    public String changeCharset(String str, String newCharset)
            throws UnsupportedEncodingException {
        if (str != null) {
            // 用默认字符编码取得字节。
            byte[] bs = str.getBytes();
            // 用新的字符编码生成字符串
            return new String(bs, newCharset);
        }
        return null;
    }

    /**
     * Converts with "UTF-8" through changeCharset; any exception gives "", while a null input
     * still gives null.
     */
    public String toGBK(String str) {
        try {
            return changeCharset(str, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Always answers "-1" at once, because the dialog is shown later on the UI thread. Both fields
     * are reset first so a stale answer from an earlier dialog is not reported; if any of title,
     * message, button1 or button2 is missing, no dialog is built and GETDIALOGRESULT keeps
     * answering "-1".
     */
    public String showDialog(String eventParam) {
        String title = "";
        String message = "";
        String button1 = "";
        String button2 = "";
        dialogResult = "-1";
        shownDialog = null;

        try {
            JSONObject p = new JSONObject(eventParam);
            title = p.getString("title");
            message = p.getString("message");

            button1 = p.getString("button1");
            button2 = p.getString("button2");

            final AlertDialog dialog = new AlertDialog(
                    acc, title, message, button1,
                    button2);
            shownDialog = dialog;
            acc.runOnUiThread(() -> {
                // GETDIALOGRESULT polls the dialog itself, which holds the pressed button.
                dialog.showDialog();
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dialogResult;
    }

    public String getDialogResult(String eventParam) {
        // The dialog's answer is turned into text by concatenation with "".
        return shownDialog == null ? dialogResult : shownDialog.getDialogResult() + "";
    }

    public String enableAcc(String eventParam) {
        acc.enableAccelerometer();
        return "";
    }

    public String chartBoostShow(String eventParam) {
        Log.e("chartboost", "chartboost show " + eventParam);
        return "";
    }

    public String showAds(String eventParam) {
        return "";
    }

    public String chartBoostInit(String eventParam) {
        return "";
    }


    /**
     * Answers "1" when the activity reports a usable network and "0" otherwise.
     */
    public String getNetworkState(String eventParam) {
        if (acc.isNetworkAvailable()) {
            // Network is present and connected
            return "1";
        }
        return "0";
    }

    /**
     * Reads the ANDROID_ID value from Settings.Secure through the activity's ContentResolver.
     */
    public String getDeviceID(String eventParam) {
        return android.provider.Settings.Secure.getString(acc.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * Country comes from the resources' configuration locale, and Locale.getCountry gives "" when
     * that locale has no country.
     */
    public String getCountry(String eventParam) {
        return acc.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Unlike getCountry, this uses the JVM default locale, and Locale.toString joins language and
     * country, for example "en_US".
     */
    public String getLanguage(String eventParam) {
        return Locale.getDefault().toString();
    }

    /**
     * The event string goes through Integer.parseInt, so non-numeric text throws and is caught
     * below, giving "". Each code runs one case; any Exception from a handler is caught, and
     * because the failing assignment never completes the answer stays "".
     */
    public String notify(String event, String eventParam) {
        String result = "";

        try {
            int eventValue = Integer.parseInt(event);

            switch (eventValue) {
                case INITOPENFEINT:
                    result = initOpenFeint(eventParam);
                    break;

                case SUBMITSCORE:
                    result = SubmitScore(eventParam);
                    break;

                case SUBMITACHIEVEMENT:
                    result = SubmitAchievement(eventParam);
                    break;

                case OPENDASHBOARD:
                    result = openDashboard(eventParam);
                    break;

                case OPENADMOB:
                    result = showAds(eventParam);
                    break;

                case PURCHASE:
                    result = purchase(eventParam);
                    break;

                case PURCHASESTATUS:
                    result = getPurchaseResult(eventParam);
                    break;

                case OPENURL:
                    result = openURL(eventParam);
                    break;

                case OPENEMAIL:
                    result = openEmail(eventParam);
                    break;

                case VERSION:
                    result = androidVersion(eventParam);
                    break;

                case APPVERSION:
                    result = androidAPPVersion(eventParam);
                    break;

                case HIDESPLASH:
                    result = hideSplash(eventParam);
                    break;

                // The quit request is forwarded to the activity and the answer is "".
                case ANDROIDQUIT:
                    acc.AndroidQuit();
                    break;

                case DIALOG:
                    result = showDialog(eventParam);
                    break;

                case GETDIALOGRESULT:
                    result = getDialogResult(eventParam);
                    break;

                case ENABLEACC:
                    result = enableAcc(eventParam);
                    break;

                case AMAZONPURCHASEINIT:

                    break;

                case AMAZONPURCHASE:

                    break;

                case AMAZONPURCHASESTATUS:

                    break;

                case CHARBOOSTINIT:
                    result = chartBoostInit(eventParam);
                    break;

                case CHARBOOSTSHOW:
                    result = chartBoostShow(eventParam);
                    break;

                case NETWORKSTATE:
                    result = getNetworkState(eventParam);
                    break;

                case DEVICEID:
                    result = getDeviceID(eventParam);
                    break;

                case COUNTRYID:
                    result = getCountry(eventParam);
                    break;
                case LANGUAGE:
                    result = getLanguage(eventParam);
                    break;

                case UUID:
                    // Ignores eventParam and returns the cached per-process id.
                    result = getUUID();
                    break;

                case PURCHASETOKEN:
                    result = androidGetToken(eventParam);
                    break;

                case PURCHASEORDERID:
                    result = androidGetOrderId(eventParam);
                    break;

                case PURCHASESIGNATURE:
                    result = androidGetSignature(eventParam);
                    break;

                case PURCHASEINFO:
                    result = androidGetOriginalJson(eventParam);
                    break;

                case AMAZONPURCHASETOKEN:

                    break;

                case AMAZONGETUSERSTR:

                    break;

                // The raw parameter string is the SKU id itself, not JSON.
                case PURCHASESKUINFO:
                    result = GetSkuInfo(eventParam);
                    break;
                // The raw parameter is stored as the input type; its return is "" since the setter
                // answers nothing.
                case INPUTTYPE:
                    SetInputType(eventParam);
                    break;
                case ISGOOGLEPLAY:
                    result = CheckGooglePlay(eventParam);
                    break;
                case ISAMAZON:
                    result = CheckAmazonMarket(eventParam);
                    break;
                case ALIPAY:

                    break;
                case ALIPAYSTATUS:
                    result = AlipayPurchaseResult(eventParam);
                    break;
                // The scheduling result is dropped, so PUSHNOTIFICATION always answers "".
                case PUSHNOTIFICATION:
                    PushNotification(eventParam);
                    break;
                case CANCELALLNOTIFICATION:
                    CancelAllNotification();
                    break;
                case TENCENTLOGIN:
                    TencentLogin(eventParam);
                    break;
                case TENCENTPURCHASE:
                    TencentPurchase(eventParam);
                    break;

                case TENCENTPURCHASESTATE:
                    result = TencentPurchaseState(eventParam);
                    break;

                case TENCENTLOGINSTATE:
                    result = TencentLoginState(eventParam);
                    break;

                case TENCENTPURCHASENUM:
                    result = TencentPurchaseNum(eventParam);
                    break;

                // The OPENCLICK codes forward straight to the activity and answer "".
                case OPENCLICKINIT:
                    acc.OpenClickInit(eventParam);
                    break;

                case OPENCLICKSHOW:
                    acc.OpenClickShow();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * The first call with an empty cache creates a random UUID string and logs it; later calls
     * return that same value.
     */
    public String getUUID() {
        if (_uuid.equals("")) {
            _uuid = java.util.UUID.randomUUID().toString();
            Log.i(TAG, "getUUID: " + _uuid);
        }
        return _uuid;
    }

    /**
     * Returns the text after the first ':' of the matching SKU's toString(). An id that SkuInfo
     * lacks is asked of the store and kept; "" if the store doesn't know it either.
     */
    public String GetSkuInfo(String id) {
        // Linear scan over the cached SKU details; the first entry whose SKU equals id wins.
        for (int i = 0; i < Ixdevo2DActivity.SkuInfo.size(); i++) {
            if (Ixdevo2DActivity.SkuInfo.get(i).getSku()
                    .equals(id)) {
                String skuInfo = Ixdevo2DActivity.SkuInfo.get(i).toString();
                // Takes everything after the first ':' in toString(); for a text "a:b:c" that
                // gives "b:c". With no ':' indexOf is -1, so the start is 0 and the whole string
                // is returned.
                return skuInfo.substring(
                        skuInfo.indexOf(":") + 1,
                        skuInfo.length());

            }
        }
        // Asked only when the scan found nothing; a non-null result is appended to SkuInfo, so the
        // next call for the same id is answered by the scan.
        SkuDetails details = Ixdevo2DActivity.mHelper.querySkuDetails(id);
        if (details != null) {
            Ixdevo2DActivity.SkuInfo.add(details);
            String skuInfo = details.toString();
            return skuInfo.substring(skuInfo.indexOf(":") + 1);
        }
        return "";
    }

    public void SetInputType(String inputType) {
        // Stored unparsed in the activity's shared static field.
        Ixdevo2DActivity.mInputType = inputType;
    }

    /**
     * Answers the integer status from isGooglePlayServicesAvailable as decimal text; a thrown
     * exception is logged and answered with "0".
     */
    public static String CheckGooglePlay(String eventParam) {
        try {
            int serviceSupported = GooglePlayServicesUtil
                    .isGooglePlayServicesAvailable(acc);
            return serviceSupported + "";
        } catch (Exception e) {

            Log.e(TAG,
                    "-------------- CheckGooglePlay error : "
                            + e.toString());
            return "0";
        }
    }

    /**
     * Answers "true" when the installer recorded for this app is com.amazon.venezia or that
     * package is installed on the device, and "false" otherwise. Example: an installer name of
     * another store with com.amazon.venezia not installed gives "false"; with no recorded
     * installer, only the installed check decides.
     */
    public static String CheckAmazonMarket(String eventParam) {
        String packageName = acc.getPackageName();
        String installName = acc.getPackageManager()
                .getInstallerPackageName(packageName);

        if (installName != null) {
            if (!(installName.equals("com.amazon.venezia")
                    || CheckPackageName("com.amazon.venezia")))
                return "false";

        } else {
            if (!CheckPackageName("com.amazon.venezia"))
                return "false";
        }

        return "true";
    }

    /**
     * Walks the installed package list and returns true on the first exact name match, false when
     * none matches.
     */
    private static boolean CheckPackageName(String packageName) {
        List<PackageInfo> pinfo = acc.getPackageManager()
                .getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equals(packageName))
                return true;
        }
        return false;
    }

    public String AlipayPurchaseResult(String eventParam) {
        return alipayResult;
    }

    /**
     * Schedules RTC_WAKEUP alarms that broadcast to Receiver with the JSON "text" and "key". Both
     * the "when" and "count" branches run when both keys are present; a missing "text" or "key"
     * throws before any alarm is set.
     */
    String PushNotification(String eventParam)
    {
        try {
            JSONObject p = new JSONObject(eventParam);
            String text = p.getString("text");
            String key = p.getString("key");

            if (p.has("when")) {
                notificationIndex++;
                // Offsets are in seconds from now; "when": 3600 schedules the alarm 3,600,000 ms
                // after the current wall-clock time, and that absolute time is also passed to
                // Receiver.
                long when = p.getLong("when") * 1000 + System.currentTimeMillis();
				/*----闹钟-----*/
                AlarmManager mAlarmManager = (AlarmManager) acc.getSystemService(Context.ALARM_SERVICE);
                Intent intent1 = new Intent(acc, Receiver.class);
                intent1.putExtra("text", text);
                intent1.putExtra("when", when);
                intent1.putExtra("key", key);

                // Each alarm gets a fresh request code; reusing one with an equal Intent would
                // return the same PendingIntent and set() would replace the earlier alarm.
                PendingIntent p1 = PendingIntent.getBroadcast(acc.getApplicationContext(), notificationIndex, intent1, 0);
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, when, p1);//开始闹钟
            }

            if (p.has("count")) {
                int count = p.getInt("count");

                // "count" says how many entries of "data" to read, each a seconds offset handled
                // like "when".
                JSONArray data = p.getJSONArray("data");

                for (int i = 0; i < count; i++) {
                    notificationIndex++;
                    // If count is larger than the array, getLong throws JSONException at the first
                    // missing index; alarms already set for earlier entries stay scheduled.
                    long when = data.getLong(i) * 1000 + System.currentTimeMillis();

					/*----闹钟-----*/
                    AlarmManager mAlarmManager = (AlarmManager) acc.getSystemService(Context.ALARM_SERVICE);
                    Intent intent1 = new Intent(acc, Receiver.class);
                    intent1.putExtra("text", text);
                    intent1.putExtra("when", when);
                    intent1.putExtra("key", key);
                    PendingIntent p1 = PendingIntent.getBroadcast(acc.getApplicationContext(), notificationIndex, intent1, 0);
                    mAlarmManager.set(AlarmManager.RTC_WAKEUP, when, p1);//开始闹钟
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Clears notifications that are already posted and cancels the alarms that PushNotification
     * set.
     */
    void CancelAllNotification()
    {
        Log.e("","CancelAllNotification");
        AlarmManager mAlarmManager = (AlarmManager) acc.getSystemService(Context.ALARM_SERVICE);
        // The rebuilt intents carry no extras yet still match, because PendingIntent matching
        // compares the request code and the Intent's action, data, type, component and categories,
        // not extras. notificationIndex is not reset, so later calls walk the same codes again.
        for (int i = 1; i <= notificationIndex; i++) {
            mAlarmManager.cancel(PendingIntent.getBroadcast(acc.getApplicationContext(), i, new Intent(acc, Receiver.class), 0));
        }

        // Clearing posted notifications is handed to the UI thread through the activity's shared
        // NotificationManager.
        acc.runOnUiThread(() -> {
            Ixdevo2DActivity.nManager.cancelAll();
        });
    }

    void TencentLogin(String eventParam) {
    }

    /**
     * These state getters return values kept on the activity; TencentPurchaseState turns
     * tencentResId into text by concatenation with "".
     */
    String TencentLoginState(String eventParam) {
        return acc.mTencentLoginState;
    }

    void TencentPurchase(String eventParam) {
        acc.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    String TencentPurchaseState(String eventParam) {
        Log.e("","TencentPurchaseState "+acc.tencentResId);
        return acc.tencentResId + "";
    }

    String TencentPurchaseNum(String eventParam) {
        Log.e("","TencentPurchaseNum "+acc.tencentSavaValue);
        return acc.tencentSavaValue;
    }

    /**
     * Asks for read, then write, external storage, each in its own request and only when not yet
     * granted; the answers come back to the activity's permission-result callback under request
     * code 10011.
     */
    public static void requestPermission(Activity activity) {
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[1];
            permissions[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
            ActivityCompat.requestPermissions(activity, permissions, 10011);
        }
        permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[1];
            permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            ActivityCompat.requestPermissions(activity, permissions, 10011);
        }
    }

    void AlipayWebUrl(final String eventParam) {

    }
}
