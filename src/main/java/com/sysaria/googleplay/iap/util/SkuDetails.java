package com.sysaria.googleplay.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details, as the Play Store's JSON gives them.
 */
public class SkuDetails {
    String mSku;
    String mJson;

    /**
     * Only productId is read, and it is "" when missing; the full JSON is kept for toString.
     */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        mSku = new JSONObject(mJson).optString("productId");
    }

    public String getSku() { return mSku; }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
