// Stand-in for Google Play billing (not served, and no store here): only what Item1Purchasing
// calls. It answers unpaid; only a test's own call to setPaid makes a purchase go through.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;

public class BillingClient {

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static boolean paid = false;

    /** For tests only: nothing in the app calls it. */
    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        int responseCode = paid ? BillingResponse.OK : BillingResponse.BILLING_UNAVAILABLE;
        listener.onPurchasesUpdated(responseCode, paid ? Collections.singletonList(new Purchase(params.getSku())) : null);
        return responseCode;
    }

    public void endConnection() {
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
