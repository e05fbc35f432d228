package com.sysaria.googleplay.iap;

/**
 * Callbacks reached from the billing helper's async callbacks.
 */
public interface 					GooglePlayIAPListener 
{
	void OnInitialized(boolean isOk);
	/**
	 * result is one of the GooglePlayIAP.PURCHASE_RESULT_* values; info and signature are empty
	 * unless it is SUCCESS.
	 */
	void OnPurchaseResult(String productId, int result, String info, String signature);
}
