package com.sysaria.googleplay.iap;

/**
 * Static entry points that delegate to the GooglePlayIAP singleton.
 */
public class GooglePlayIAPImpl  
{
	public static void		Initialize(String publicKey, GooglePlayIAPListener listener)
	{
		try
		{
			GooglePlayIAP.instance().Initialize(publicKey, listener);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
	}

	/**
	 * Unlike Initialize, exceptions are not caught here.
	 */
	public static boolean Buy(String productId, String orderId)
	 {
		 return GooglePlayIAP.instance().Buy(productId, orderId);
	 }

	public static boolean IsInitialized()
	{
		return GooglePlayIAP.instance().IsInitialized();
	}

}
