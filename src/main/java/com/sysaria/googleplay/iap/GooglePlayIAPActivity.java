package com.sysaria.googleplay.iap;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Host activity for the purchase flow; starts the purchase on start and
 * hands the billing result back to {@link GooglePlayIAP}.
 */
public class GooglePlayIAPActivity extends Activity
{
    /**
     * The purchase starts in onStart, so it restarts each time this activity becomes visible
     * again.
     */
    @Override
    protected void onStart()
    {
        try
        {
           Log.w("GooglePlayIAP", "onStart");
           super.onStart();

           Intent intent = getIntent();
           String orderId = intent.getStringExtra("orderId");
           String productId = intent.getStringExtra("productId");
           GooglePlayIAP.instance().StartBuy(this, productId, orderId);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try
        {
            Log.w("GooglePlayIAP", "onActivityResult ");

            GooglePlayIAP.instance().OnActivityResult(requestCode, resultCode, data);
            // The activity closes after any result, whether the helper handled it or not.
            finish();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


}
