/*
 * Stand-in for the in-app billing helper (com.billing.iab.helper.util), which is not served: one
 * purchase of a product.
 */
package com.billing.iab.helper.util;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
