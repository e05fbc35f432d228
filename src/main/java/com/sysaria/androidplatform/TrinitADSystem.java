/*
 * Gathers device and app details, sends them to an ad server, stores the returned ad HTML in a
 * local file and starts ShowAD to display it. initData must run first: it fills the detail fields,
 * builds the query, sets fileLoad1 and calls getRequest2. The reply, split on "|||", fills the ad
 * fields, builds param_s for the click callback, writes the HTML and sets isOK. showIxdevoAD and
 * the reply handler share isShow and isOK, so whichever comes second opens the ad. hideIxdevoAD
 * closes the open ad through ShowAD.instance.
 */
package com.sysaria.androidplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sysaria.android.miniwarriors.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

public class TrinitADSystem {

	/**
	 * These have the same values as the ComponentCallbacks2 constants of the same names.
	 */
	public static final int TRIM_MEMORY_COMPLETE = 80;
	public static final int TRIM_MEMORY_UI_HIDDEN = 20;

	public Thread thread;

	public String orientationtype = ""; // 屏幕方向
	public String sdkver = "";          // 版本号
	public String model = "";          // 手机型号
	public String deviceid = "";       // 手机id
	public String systemversion = "";    // OS版本号
	public String locale = "";                // //国家代码
	public String language = "";          // 语言
	public String network = "";          // 网络类型
	public String appID = "";            // 程序ID
	/**
	 * Starts as "0". GetScreenWH sets it to the pixel count, and a server reply then replaces it
	 * with ret[7] (ret[8] for height).
	 */
	public String width = "0"; // 本设备的分辨率宽
	public String height = "0"; // 本设备的分辨率高
	final Handler adsHandler = new Handler();
	public String param = ""; // 用于请求
	/**
	 * Begins with "&" because it is appended after "?action=clickAd".
	 */
	public String param_s = ""; // 用于下次请求
	public String responseURL = ""; // 请求地址
	public String adAppUrl = ""; // java界面点击时要打开的连接
	/**
	 * Becomes true only once a reply is parsed and its HTML is written, and goes back to false if
	 * the write fails.
	 */
	public boolean isOK; // 能否显示
	/**
	 * Records a show request that came before the ad was ready; it is cleared when the ad opens.
	 */
	public boolean isShow; // 是否 点击时显示出来
	boolean showkey; // 是否有right键显示
	boolean showonce; // 用于只显示一次

	protected String the_ad; //ad 中包含 的 图片URL
	protected String adId; //用于点击时回调
	protected String AdAppId; //用于点击时回调
	protected String securekey; //用于点击时回调
	protected String appUrl; //用于点击时回调
	protected String sbReward; //用于点击时回调

	public String fileLoad1 = "";
	WindowManager windowManager = null; // 屏幕相关

	/**
	 * Logs the "value" entry of each message's data bundle.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("TAG", "请求结果" + msg.getData().getString("value"));
		}
	};

	public Activity act;
	static WebView webView_center;
	static ImageButton button_click; //为了在TrinitADSystem中关闭ShowAD

	public TrinitADSystem(Activity act) {
		isOK = isShow = showkey = showonce = false;
		this.act = act;

	}

	public String getDeviceID() {

		return android.provider.Settings.Secure.getString(act.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
	}

	public String getiphone5() {

		return "false";
	}

	/**
	 * If an id is null, string concatenation turns it into the text "null", which is hashed
	 * instead of failing. The high 64 bits come from the ANDROID_ID hash, and the low 64 bits join
	 * the device-id hash, shifted up 32 bits, with the SIM serial hash.
	 */
	public String getUUID() {

		final TelephonyManager tm = (TelephonyManager) this.act
				.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice = "" + tm.getDeviceId();

		final String tmSerial = "" + tm.getSimSerialNumber();

		final String androidId = ""
				+ android.provider.Settings.Secure.getString(
						this.act.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();

	}

	public String getLanguage() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		Log.d("language", "language=" + language);
		return language;

	}

	public String getAvailableStorage() {

		return "";

	}

	public String getVersion() {
		String version = Build.VERSION.RELEASE;
		Log.d("version", "version=" + version);
		return version;
	}

	public String getTotalStorage() {

		return "";
	}

	public String getNetWorkMode() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this.act
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo wifi = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		android.net.NetworkInfo internet = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Wi-Fi wins when both networks are connected; "no" means neither is.
		if (wifi.isConnected()) {
			return "wifi";
		} else if (internet != null && internet.isConnected()) {

			return "mobile";
		} else {
			return "no";
		}
	}

	public String getOrientationtype() {
		Configuration mConfiguration = act.getResources().getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		// "1" is landscape, "2" is portrait and null is any other orientation.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {

			return "1";
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {

			return "2";
		}
		return null;
	}

	public String getModle() {
		return "Android";
	}

	public String getSdkver() {
		return "1.5.5";
	}

	public String getLocalContry() {
		return Locale.getDefault().getCountry();
	}

	/**
	 * 初始化数据
	 * 
	 * @param responseURL
	 *            : 请求地址
	 * @param appID
	 *            : 本次应用的程序号
	 */
	public void initData(String responseURL, String appID) {

		this.appID = appID;
		orientationtype = this.getOrientationtype();
		sdkver = this.getSdkver();
		model = this.getModle();
		deviceid = this.getDeviceID();
		systemversion = this.getVersion();
		locale = this.getLocalContry();
		language = this.getLanguage();
		network = this.getNetWorkMode();
		this.responseURL = responseURL;

		// Only the parameters put here travel in the first request, as a query string; model and
		// macaddress are not in the click callback built later.
		RequestParams rParams = new RequestParams();

		rParams.put("action", "httpsShowAd");
		rParams.put("platform", "android");
		rParams.put("appId", appID);

		rParams.put("deviceType", "1");
		rParams.put("orientationType", this.getOrientationtype());
		rParams.put("sdkver", sdkver);
		rParams.put("deviceid", this.getDeviceID());

		rParams.put("systemversion", this.getVersion());
		rParams.put("locale", locale);
		rParams.put("language", language);
		

		rParams.put("top", "0");

		rParams.put("installkey", "");
		rParams.put("macaddress", this.GetMacAddress());

		rParams.put("iphone5", this.getiphone5());
		rParams.put("network", network); 
		
		// width and height go out as a reduced ratio, not in pixels. For 1920x1080 px at density
		// 3.0, the screen is 640x360 dp, the GCD is 40, and the values sent are 16 and 9.
		Vector2D v = this.GetScreenWH();

		rParams.put("width", "" + v.x);
		rParams.put("height", "" + v.y);

		// Every reply overwrites this one file.
		fileLoad1 = act.getFilesDir().getAbsolutePath()
				+ File.separator + "index_load" + "1" + ".html"; // 放置本地html文件用于显示

		// The URL is the server address, "?" and the encoded parameters, so the POST itself sends
		// no body.
		this.getRequest2(this.responseURL + "?" + rParams.toString()); // 得到数据
		Log.e("TrinitADSystem","initData finshed");
	}

	/**
	 * Euclid's algorithm, where the first argument is returned once the second is 0. findGCD(640,
	 * 360) goes (360, 280), (280, 80), (80, 40), (40, 0) and returns 40.
	 */
	private static int findGCD(int number1, int number2) {

		if (number2 == 0) {

			return number1;

		}

		return findGCD(number2, number1 % number2);

	}

	/**
	 * 获取分辨率 只在initData中使用
	 */
	public Vector2D GetScreenWH() {
		Vector2D v = new Vector2D();

		windowManager = (WindowManager) this.act
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);

		float density = act.getResources().getDisplayMetrics().density;
		Log.d("OpenClik", "density is " + density);

		float dpiw = displayMetrics.widthPixels / density;
		float dpih = displayMetrics.heightPixels / density; // 取得有效分辨率

		// Stores the raw pixel sizes as a side effect, while the returned vector holds the ratio.
		width = "" + displayMetrics.widthPixels;
		height = "" + displayMetrics.heightPixels;

		// The cast drops any fraction of a dp, so 360.7 becomes 360.
		int x = (int) dpiw;
		int y = (int) dpih;

		int a = findGCD(x,y);
		 
		v.Set(x/a,y/a);
		return v;
		
	
	}

	public String GetMacAddress() {
		
		WifiManager wifiMgr = (WifiManager) this.act
				.getSystemService(Context.WIFI_SERVICE);

		// 通过 WLAN 取得 WifiInfo 对象
		WifiInfo wifiInfo = (wifiMgr == null) ? null : wifiMgr
				.getConnectionInfo();
		// 返回 MAC 位址
		return (wifiInfo != null) ? wifiInfo.getMacAddress() : "";

	}

	/**
	 * 在游戏显示广告的程序
	 * 
	 */
	public void showIxdevoAD() {

		// Sets the flag first. If the ad is already loaded it opens now; if not, getRequest2's
		// handler sees isShow and opens it when the reply arrives.
		isShow = true;
		if (isOK && isShow) {
			isShow = false;
			this.adshow();
		}

	}

	public void hideIxdevoAD() {

		final Intent intent = new Intent(this.act,ShowAD.class);
		isShow = false;
		// Closes the ad only when ShowAD resolves in this package and an instance is open.
		if (intent.resolveActivity(this.act.getPackageManager()) != null
				&& ShowAD.instance != null) {
			Log.e("","ShowAD.instance.finish();  is   done");
			ShowAD.instance.finish();
			ShowAD.instance.overridePendingTransition(0,R.anim.out_to_buttom);
		}

	}

	public void adshow() {

		final Intent intent = new Intent();
		intent.putExtra("fileLoad1", fileLoad1);
		intent.putExtra("openUrl", adAppUrl);
		// With responseURL R, this gives "R?action=clickAd&appId=...&securekey=..." from the last
		// parsed reply.
		intent.putExtra("sendUrl2", responseURL + "?action=clickAd"
				+ this.param_s);
		intent.setClass(act, ShowAD.class);							
		act.startActivity(intent);
		// ShowAD slides in from the bottom, and the calling activity uses no exit animation.
		act.overridePendingTransition(R.anim.in_from_buttom,0);
	}

	public void getRequest2(String sendUrl) {

		
		HttpUtil.post(sendUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {

				// An empty reply leaves all fields and isOK as they were.
				if (content.isEmpty())
					return;
				// The regex escapes the pipes, so the reply is split on the literal "|||". Fewer
				// than nine parts are ignored, and any parts after the ninth are dropped.
				String[] ret = content.split("\\|\\|\\|");
				if (ret.length < 9)
					return;
				the_ad = ret[0];
				adAppUrl = ret[1];
				adId = ret[2];
				AdAppId = ret[3];
				securekey = ret[4];
				appUrl = ret[5];
				sbReward = ret[6];
				width = ret[7];
				height = ret[8];
				param_s = "&" + "appId" + "=" + appID + "&"
						+ "deviceType" + "=" + "1" + "&"
						+ "orientationType" + "=" + orientationtype + "&"
						+ "locale" + "=" + locale + "&" + "language" + "="
						+ language + "&" + "model" + "=" + model + "&"
						+ "systemversion" + "=" + systemversion + "&"
						+ "sdkver" + "=" + sdkver + "&" + "deviceid" + "="
						+ deviceid + "&" + "network" + "=" + network + "&"
						+ "adId" + "=" + adId + "&" + "securekey" + "="
						+ securekey;
				// Set before the write, so a failed write resets it and no ad is shown without its
				// file.
				isOK = true;

				// 存储
				File file = new File(fileLoad1);
				try (FileWriter fileWriter = new FileWriter(file)) {

					fileWriter.write(the_ad);
					fileWriter.flush();
				} catch (IOException e) {
					e.printStackTrace();
					isOK = false;
					return;
				}
				
				// Opens an ad that was requested before this reply arrived.
				if (isShow) {
					isShow = false;
					adshow();
				}

			}

			@Override
			public void onFailure(Throwable error) {

			}

			@Override
			public void onFinish() {

			}
		});
	}


	/**
	 * Has its own shared client, separate from ShowAD's, and adds post for the ad request.
	 */
	public static class HttpUtil {
		public static AsyncHttpClient client = new AsyncHttpClient();// 实例化对象

		static {
			client.setTimeout(11000); // 设置链接超时
		}

		/**
		 * 用一个完整url获取一个string对象
		 * 
		 * @param urlString
		 * @param res
		 */
		public static void get(String urlString, AsyncHttpResponseHandler res) // 用一个完整url获取一个string对象
		{

			client.get(urlString, res);
		}
		/**
		 * Sends no parameters or body; anything the server needs must already be in the URL.
		 */
		public static void post(String urlString, AsyncHttpResponseHandler res) // 用一个完整url提交请求
		{

			client.post(urlString, res);
		}
		/**
		 * url里面带参数
		 * 
		 * @param urlString
		 * @param params
		 * @param res
		 */
		public static void get(String urlString, RequestParams params,
				AsyncHttpResponseHandler res) { // url里面带参数
			client.get(urlString, params, res);
		}

		/**
		 * 不带参数，获取json对象或者数组
		 * 
		 * @param urlString
		 * @param res
		 */
		public static void get(String urlString, JsonHttpResponseHandler res)// 不带参数，获取json对象或者数组
		{
			
			client.get(urlString, res);

		}

		/**
		 * 带参数，获取json对象或者数组
		 * 
		 * @param urlString
		 * @param params
		 * @param res
		 */
		public static void get(String urlString, RequestParams params,
				JsonHttpResponseHandler res) // 带参数，获取json对象或者数组
		{

			client.get(urlString, params, res);

		}



		/**
		 * 下载数据使用，会返回byte数据
		 * 
		 * @param uString
		 * @param bHandler
		 */
		public static void get(String uString, BinaryHttpResponseHandler bHandler)// 下载数据使用，会返回byte数据
		{
			client.get(uString, bHandler);
		}

		public static AsyncHttpClient getClient() {
			return client;
		}

	};
}
