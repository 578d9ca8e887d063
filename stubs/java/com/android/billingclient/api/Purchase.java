// Stand-in for Google Play billing: see BillingClient.
package com.android.billingclient.api;

public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
