package com.sysaria.googleplay.iap.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The owned purchases and their product details, as an inventory query found them.
 */
public class Inventory {
    List<Purchase> mPurchases = new ArrayList<>();
    List<SkuDetails> mSkuDetails = new ArrayList<>();

    public int getSkuDetailsCount() {
        return mSkuDetails.size();
    }

    /**
     * Returns the inventory's own list, not a copy, so changes a caller makes to it change this
     * inventory.
     */
    public List<SkuDetails> getAllSkuDetails() {
        return mSkuDetails;
    }
}
