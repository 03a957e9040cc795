/*
 * Stand-in for the in-app billing helper (com.billing.iab.helper.util), which is not served: the
 * products the user owns.
 */
package com.billing.iab.helper.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
