/*
 * Shows a full-screen landscape ad from a local HTML file in a WebView and turns a tap on it into
 * two actions: a GET to a callback URL and an ACTION_VIEW intent for the ad link, after which the
 * screen closes. The caller passes the file path, link and callback URL as the intent extras
 * fileLoad1, openUrl and sendUrl2. A static instance lets outside code close the open screen, and
 * the nested HttpUtil sends every request through one shared AsyncHttpClient.
 */
package com.sysaria.androidplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sysaria.android.miniwarriors.R;

public class ShowAD extends Activity {

	/**
	 * Set in onCreate and cleared in onDestroy, so TrinitADSystem.hideIxdevoAD can finish the
	 * screen that is showing.
	 */
	static Activity instance; // 用于AD，关闭窗口
	private WebView webView_center;
	public String fileLoad1;

	public String openUrl;

	public String sendUrl2;

	private ImageButton button_click; //关闭广告的窗口

	@SuppressWarnings("unused")
	// 创建
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		// Must run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout and views are looked up by name at runtime, and getIdentifier gives 0 for a
		// name it cannot find.
		setContentView(getResourseIdByName(getApplicationContext(),"layout",
				"ixdevo_ad_sys")); // 显示界面
		webView_center = findViewById(getResourseIdByName(
				getApplicationContext(),"id", "ixdevo_webView0"));
		button_click = findViewById(getResourseIdByName(
				getApplicationContext(),"id", "ixdevo_imageButton1"));

		// A missing view is only logged, and the method goes on past this check.
		if (webView_center == null) {
			Log.e("", "----------------webView_center is null");
		}
		if (button_click == null) {
			Log.e("", "----------------button_click is null");
		}

		instance = ShowAD.this;

		// Each extra is null if the caller left it out; TrinitADSystem.adshow sets all three.
		fileLoad1 = getIntent().getStringExtra("fileLoad1");
		openUrl = getIntent().getStringExtra("openUrl");
		sendUrl2 = getIntent().getStringExtra("sendUrl2");
		WebSettings webSettings = webView_center.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webView_center.setVerticalScrollBarEnabled(false);
		webView_center.setHorizontalScrollBarEnabled(false);
		webView_center.setOverScrollMode(View.OVER_SCROLL_NEVER);

		webView_center.loadUrl("file://" + fileLoad1);  //展示广告页
	
		webView_center.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
				
						// Only a finger lift acts, so one tap sends one callback and one open.
						// Returning true for every event keeps the WebView from scrolling or
						// following its own links.
						switch (event.getAction()) {
						case MotionEvent.ACTION_UP: {
							// The callback is queued first because openUrl finishes this activity.
							getRequest1(sendUrl2);
							openUrl(openUrl);
						}
							break;
						default:
							break;
						}
						return true;
					}
				});
		button_click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

    @Override
    public void onStart() {
    	super.onStart();
    	
    }

    @Override
    public void onRestart() {
    	super.onRestart();
    }

    @Override
    public void onResume() {
    	super.onResume();
    }

    @Override
    public void onPause() {
    	super.onPause();
    }

    @Override
    public void onStop() {
    	super.onStop();
    }
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// An older ShowAD being destroyed late must not clear an instance that a newer one has
    	// already set.
    	if (instance == this) {
    		instance = null;
    	}
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			// Slides out with out_to_buttom and uses no animation for the screen underneath.
			overridePendingTransition(0,R.anim.out_to_buttom);
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}

	}
	/**
	 * An unparseable or unhandled link makes startActivity throw before finish is reached.
	 */
	private void openUrl(String openUrl)// 打开广告网址
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(openUrl);
		intent.setData(uri);
		startActivity(intent);
		this.finish();
	}

	private void getRequest1(String sendUrl) // 点击广告网址后回调一个url
	{
		// The handlers are empty, so neither the reply nor an error has any effect.
		HttpUtil.get(sendUrl, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String content){
			
			}

			@Override
			public void onFailure(Throwable error){
			
			}

			@Override
			public void onFinish() {
			}
		});
	}


	
	/**
	 * className is the resource type, such as "layout" or "id", looked up in the app's own
	 * package.
	 */
	public static int getResourseIdByName(Context context,String className, String name) {          
        return context.getResources().getIdentifier(name, className, context.getPackageName());     
    } 
	/**
	 * Each overload hands the request straight to the shared client, and the handler type decides
	 * whether the reply arrives as a string, JSON or bytes.
	 */
	static class HttpUtil {
		public static AsyncHttpClient client = new AsyncHttpClient();// 实例化对象

		static {
			// The 11000 ms timeout is set once, when the class loads, and holds for every request
			// made through this client.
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
