/*
 * Stand-in for the Play Store's billing service, as the Play Store runs it. It answers unpaid:
 * billing is supported, nothing is owned and every buy request is answered as cancelled by the
 * user. Only a test's own call of sell() puts a product on sale, with the key pair's private key
 * that the Play Store signs the app's purchases with: its buy request then gets a buy intent for
 * the Play Store's buy screen (not rebuilt) carrying the signed purchase data, and the product is
 * owned until it is consumed.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BillingServiceStandIn extends Service {
    public static final String BUY_SCREEN_ACTION = "com.android.vending.billing.PURCHASE";
    private static final Map<String, String> onSale = new LinkedHashMap<>();
    private static final Map<String, String[]> owned = new LinkedHashMap<>(); // token -> sku, data, signature
    private static PrivateKey signingKey;

    /** Puts a product on sale at the given price, signing purchases with the key; for tests only. */
    public static void sell(String sku, String price, PrivateKey key) {
        onSale.put(sku, price);
        signingKey = key;
    }

    /** Back to unpaid: nothing on sale, nothing owned. */
    public static void reset() {
        onSale.clear();
        owned.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                // Subscriptions ("subs") are answered 3 here. The Play Store supports them for API
                // 3 and up.
                return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> details = new ArrayList<>();
                try {
                    for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                        if (onSale.containsKey(sku)) {
                            // Entries carry only productId, type, price, and the SKU as title. The
                            // Play Store's entries also give a description, price_amount_micros
                            // and price_currency_code.
                            details.add(new JSONObject().put("productId", sku).put("type", type)
                                    .put("price", onSale.get(sku)).put("title", sku).toString());
                        }
                    }
                } catch (JSONException e) {
                    return response(6);
                }
                Bundle b = response(0);
                b.putStringArrayList("DETAILS_LIST", details);
                return b;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                if (!onSale.containsKey(sku)) {
                    return response(1);
                }
                for (String[] purchase : owned.values()) {
                    if (purchase[0].equals(sku)) return response(7);
                }
                String token = UUID.randomUUID().toString();
                String data, signature;
                try {
                    data = new JSONObject().put("orderId", "GPA." + token.substring(0, 8))
                            .put("packageName", packageName).put("productId", sku)
                            .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                            .put("developerPayload", payload == null ? "" : payload)
                            .put("purchaseToken", token).toString();
                    Signature signer = Signature.getInstance("SHA1withRSA");
                    signer.initSign(signingKey);
                    signer.update(data.getBytes());
                    signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
                } catch (JSONException | GeneralSecurityException e) {
                    return response(6);
                }
                owned.put(token, new String[] {sku, data, signature});
                Intent buyScreen = new Intent(BUY_SCREEN_ACTION).setPackage("com.android.vending")
                        .putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                        .putExtra("INAPP_DATA_SIGNATURE", signature);
                Bundle b = response(0);
                b.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingServiceStandIn.this, 0, buyScreen,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                return b;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                // Type and continuationToken are ignored here, so every owned product comes back
                // in one page. The Play Store lists by type and may page its results.
                ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
                for (String[] purchase : owned.values()) {
                    skus.add(purchase[0]);
                    data.add(purchase[1]);
                    signatures.add(purchase[2]);
                }
                Bundle b = response(0);
                b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return b;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                return owned.remove(purchaseToken) != null ? 0 : 8;
            }
        };
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
