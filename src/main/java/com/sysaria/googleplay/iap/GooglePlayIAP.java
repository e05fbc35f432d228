package com.sysaria.googleplay.iap;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.sysaria.googleplay.iap.util.IabHelper;
import com.sysaria.googleplay.iap.util.IabResult;
import com.sysaria.googleplay.iap.util.Inventory;
import com.sysaria.googleplay.iap.util.Purchase;

import java.lang.reflect.Field;

/**
 * Singleton bridge between the Unity player and the billing helper; _state moves None ->
 * Initializing -> Initialized and falls back to None on any setup or inventory failure.
 */
public class GooglePlayIAP
{
	enum State
	{
		None,
		Initializing,
		Initialized
	};
	
	public static final int PURCHASE_RESULT_FAIL = -1;
	public static final int PURCHASE_RESULT_SUCCESS = 1;
	public static final int PURCHASE_RESULT_USER_CANCELED = -2;
	
	/**
	 * Lazily creates the single instance without synchronization, so the first call should come
	 * from one thread.
	 */
	public static GooglePlayIAP 	instance()
	{
		if(_instance == null)
		{
			_instance = new GooglePlayIAP();
		}
		return _instance;
	}
	
	public boolean IsInitialized()
	{
		return _state == State.Initialized;
	}
	
	/**
	 * The listener is replaced on every call, but setup runs only from State.None; a call while
	 * Initializing or Initialized just swaps the listener that later callbacks reach.
	 */
	public void Initialize(String publicKey, GooglePlayIAPListener listener)
	{
		try
		{
			_listener = listener;

			if(_state != State.None)
				return;
			
			_state = State.Initializing;
			
			// The Unity activity is looked up by reflection, so this class compiles without Unity
			// on the classpath; outside Unity this throws and _state stays Initializing.
			Class<?> clazz = Class.forName("com.unity3d.player.UnityPlayer");
			Field field  = clazz.getField("currentActivity");
			_activityUnity = (Activity)field.get(null);

			
			_iabHelper = new IabHelper(_activityUnity, publicKey);
			_iabHelper.enableDebugLogging(true);
			_iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener(){
				@Override
				public void onIabSetupFinished (IabResult result) {
					_OnIabSetupFinished(result);
				}
			});
		}
		catch (Exception e)
		{
			Log.w (LogTag, "Initialize failed", e);
		}
	}

	/**
	 * Returns true only when Play services report SUCCESS; any exception also yields false.
	 */
	public boolean CheckGoogleService()
	{
		try
		{
			int statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(_activityUnity);

			if(statusCode != ConnectionResult.SUCCESS)
			{
				if(GoogleApiAvailability.getInstance().isUserResolvableError(statusCode))
				{
					// The dialog is built but not shown here; request code 1 is passed through.
					GoogleApiAvailability.getInstance().getErrorDialog(_activityUnity, statusCode, 1);
				}
				Log.w(LogTag, "googleservice is not avaliable!");
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns true once the purchase activity is launched, not when the purchase completes; the
	 * outcome arrives later through OnPurchaseResult.
	 */
	public boolean Buy(final String productId, final String orderId)
	{
		try
		{
			Log.w (LogTag, "buy productId:"+productId+" orderId:"+orderId);

			if(!CheckGoogleService())
			{ //Google services is not avaliable
				return false;
			}

			if(!IsInitialized())
			{
				Log.w(LogTag, "sdk is not ready yet!");
				return false;
			}

			// The purchase runs in a separate activity so its onActivityResult can receive the
			// billing result.
			Intent intent = new Intent(_activityUnity, GooglePlayIAPActivity.class);
			intent.putExtra("productId", productId);
			intent.putExtra("orderId", orderId);
			_activityUnity.startActivity(intent);

			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Called from GooglePlayIAPActivity.onStart; request code 1 must match what reaches
	 * OnActivityResult. orderId is passed as the developer payload.
	 */
	public void StartBuy(Activity activity, final String productId, final String orderId)
	{
		try
		{
			Log.w (LogTag, "StartBuy productId:"+productId+" orderId:"+orderId);
			_iabHelper.launchPurchaseFlow(activity, productId, 1, new IabHelper.OnIabPurchaseFinishedListener(){
				@Override
				public void onIabPurchaseFinished (IabResult result, Purchase info) {
					_OnIabPurchaseFinished(result, info, productId);
				}
			}, orderId);
		}
		catch (Exception e) {
			Log.w (LogTag, "StartBuy error", e);
			try
			{
				// Any launch failure is reported as PURCHASE_RESULT_FAIL with empty purchase data;
				// listener errors are swallowed.
				_listener.OnPurchaseResult(productId, PURCHASE_RESULT_FAIL, "", "");
			}
			catch(Exception e2)
			{
			}
		}
	}
	
	public void OnActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Pass on the activity result to the helper for handling
		try
		{
			_iabHelper.handleActivityResult(requestCode, resultCode, data);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// (1) setup finished
	void _OnIabSetupFinished (IabResult result) {
		try
		{
			Log.w(LogTag, "_OnIabSetupFinished result: "+result);
			if (!result.isSuccess()) {
				// Oh noes, there was a problem.
				Log.w (LogTag, "_OnIabSetupFinished failed");
				_state = State.None;
				_listener.OnInitialized(false);
				return;
			}
			
			// (2) query inventory
			_iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
				@Override
				public void onQueryInventoryFinished (IabResult result, Inventory inventory) {
					// Initialized is set only after both setup and the inventory query succeed.
					if (_OnQueryInventoryFinished(result, inventory)){
						_state = State.Initialized;
						_listener.OnInitialized(true);
					}
					else
					{
						_state = State.None;
						_listener.OnInitialized(false);
					}
				}
			});
		}
		catch(Exception e)
		{
			Log.w (LogTag, "onQueryInventoryFinished error", e);
			try
			{
				_state = State.None;
				_listener.OnInitialized(false);
			}
			catch(Exception e2)
			{
			}
		}
	}
	
	// (2) query finished
	boolean _OnQueryInventoryFinished(IabResult result, Inventory inventory)
	{
		Log.w(LogTag, "_OnQueryInventoryFinished result:"+result);

		// Is it a failure?
		try
		{
			if (!result.isSuccess()) {
				Log.w (LogTag, "_OnQueryInventoryFinished failed");
				_inventory  = null;
				return false;
			}

			Log.w(LogTag, "inventory:"+inventory.getSkuDetailsCount());
		}
		catch(Exception e)
		{
			Log.w (LogTag, "OnQueryInventoryFinished error", e);
			_inventory  = null;
			return false;
		}

		_inventory  = inventory;

		return true;
	}
	
	// (3) purchase finished
	void _OnIabPurchaseFinished (IabResult result, Purchase info, String expectedSku) {
		try
		{
			Log.w(LogTag, "_OnIabPurchaseFinished result:"+result+" productId:"+expectedSku);

			if (!result.isSuccess()) {
				Log.w (LogTag, "_OnIabPurchaseFinished failed " + result.getResponse());
				if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED)
				{
					_listener.OnPurchaseResult(expectedSku, PURCHASE_RESULT_USER_CANCELED, "", "");
				}
				else
				{
					_listener.OnPurchaseResult(expectedSku, PURCHASE_RESULT_FAIL, "", "");
				}
				return;
			}
			
			// Every successful purchase is consumed before success is reported, so items are
			// handled as consumables that can be bought again.
			_iabHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener(){
				@Override
				public void onConsumeFinished (Purchase purchase, IabResult result) {
					_OnConsumeFinished(result, purchase );
				}
			});
		}
		catch(Exception e)
		{
			Log.w (LogTag, "_OnIabPurchaseFinished error", e);
			try
			{
				_listener.OnPurchaseResult(expectedSku, PURCHASE_RESULT_FAIL, "", "");
			}
			catch(Exception e2)
			{
			}
		}
	}

	/**
	 * Success carries the purchase JSON and its signature; failure sends empty strings. The
	 * product id comes from the purchase, not the requested SKU.
	 */
	void _OnConsumeFinished(IabResult result, Purchase info)
	{
		try
		{
			String productId = info.getSku();
			Log.w (LogTag, "_OnConsumeFinished result:"+result+" productId:"+productId+" payload:"+info.getDeveloperPayload());
			if(!result.isSuccess())
			{
				Log.w (LogTag, "_OnConsumeFinished failed");
				_listener.OnPurchaseResult(productId, PURCHASE_RESULT_FAIL, "", "");
			}
			else
			{
				_listener.OnPurchaseResult(productId,PURCHASE_RESULT_SUCCESS, info.getOriginalJson(), info.getSignature());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private GooglePlayIAPListener	_listener;
	private Activity 		_activityUnity 	= null;
	private IabHelper		_iabHelper;
	private Inventory		_inventory;
	private State			_state = State.None;
	static GooglePlayIAP	_instance;
	static String			LogTag = "GooglePlayIAP";
}
