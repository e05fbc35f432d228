/*
 * Fetches a JSON ad configuration over HTTP. When the response names the openclik provider for the
 * given store platform, it records the ad id and key and creates an AndroidPlatform on the owning
 * activity. The request runs asynchronously through the shared client in HttpUtil, so the flags
 * change only when the response callback runs. OpenClickShow reads those flags and shows nothing
 * until a successful parse has set isready.
 */
package com.sysaria.android;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sysaria.android.miniwarriors.MiniWarriorsActivity;
import com.sysaria.androidplatform.AndroidPlatform;

import org.json.JSONObject;

public class IxdevoAdPlugin {
	
	public String IxdevoAdId = ""; 
	public String IxdevoAdKey = ""; 
	private boolean isready = false;
	private boolean chartboost = false;
	private boolean openclik = false;
	private MiniWarriorsActivity acc;
	public IxdevoAdPlugin(Context context)
	{
		// The context must be a MiniWarriorsActivity, because the ad object is stored in and shown
		// through its openclick field.
		acc = (MiniWarriorsActivity) context;
	} 
	
	public void getRequest(String strurl, final String t_platform)
	{    
		HttpUtil.get( strurl, new AsyncHttpResponseHandler() {    
			@Override    
			public void onSuccess(String response) {    
					// 如果需要解析返回结果   
					try
					{
						// Malformed JSON or a missing key throws into the empty catch below and
						// leaves the flags as they were.
						JSONObject json = new JSONObject(response);
						// t_platform selects the top-level key: GOOGLE reads MINIWARRIORS_GOOGLE
						// and AMAZON reads MINIWARRIORS_AMAZON; any other value leaves the state
						// unchanged.
						if(t_platform.equals("GOOGLE"))
						{
							JSONObject re = json.getJSONObject("MINIWARRIORS_GOOGLE");
	
							String type = re.getString("type");
							if(type.equals("openclik"))
							{
								// The openclikurl value is stored as the ad id, while the key is
								// the value that OpenClickShow later passes to ShowAd.
								IxdevoAdId = re.getString("openclikurl");
								IxdevoAdKey = re.getString("openclikkey");
								isready = true;
								openclik = true;
								acc.openclick = new AndroidPlatform(acc);
								Log.e("", "platform openclik | IxdevoAdId " + IxdevoAdId);
							}
							else if(type.endsWith("chartboost"))
							{
								;
							}
						}
						else if(t_platform.equals("AMAZON"))
						{
							JSONObject re = json.getJSONObject("MINIWARRIORS_AMAZON");
							
							String type = re.getString("type");
							if(type.equals("openclik"))
							{
								IxdevoAdId = re.getString("openclikurl");
								IxdevoAdKey = re.getString("openclikkey");
								isready = true;
								openclik = true;
								acc.openclick = new AndroidPlatform(acc);
								Log.e("", "platform openclik | IxdevoAdId " + IxdevoAdId);
							}
							else if(type.endsWith("chartboost"))
							{
								;
							}
						}						
					}
					catch(Exception exception)
					{}
			}    
			
			@Override
			public void onFailure(Throwable t) {
				Log.e("", "-------getRequest----onFailure");
			}
			 
			@Override
			public void onFinish() 
			{
				Log.e("", "-------getRequest----onFinish");
			}
			
	    });  
	}
	
	public void OpenClickShow()
	{
		if(IsReady())
		{
			// Chartboost takes precedence: when both flags are set, only the CHARBOOSTSHOW event
			// is sent and ShowAd is not called.
			if(CanChartboost())
			{
				MiniWarriorsActivity.notifyEvent(String.valueOf(NotifyEvent.CHARBOOSTSHOW), "");
			}
			else if(CanOpenClick())
			{
				acc.openclick.ShowAd(IxdevoAdKey);
			}	
		}
	}
	
	public boolean IsReady()
	{
		return isready;
	}
	
	public boolean CanChartboost()
	{
		return chartboost;
	}
	
	public boolean CanOpenClick()
	{
		return openclik;
	}
	
	 static class HttpUtil { 
		/**
		 * A single client shared by every request; the static block sets an 11000 ms timeout once,
		 * when the class is first used.
		 */
		public  static  AsyncHttpClient client =  new  AsyncHttpClient(); 
		static  { 
			client.setTimeout( 11000 ); 
		} 
		public  static   void  get(String url, AsyncHttpResponseHandler responseHandler) { 
			client.get(url, responseHandler); 
		} 
		public  static   void  get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) { 
			client.get(url, params, responseHandler); 
		} 
		public  static   void  get(String url, JsonHttpResponseHandler responseHandler) {
			client.get(url, responseHandler);
		} 
		public  static   void  get(String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
			client.get(url, params, responseHandler); 
		} 
		public  static   void  get(String url, BinaryHttpResponseHandler binaryHttpResponseHandler) {
			client.get(url, binaryHttpResponseHandler);
		}
		public  static  AsyncHttpClient getClient() { 
			return  client; 
		} 
	} 

	

}
