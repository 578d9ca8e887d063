/*
 * Buys item 1 and, only on success, hands the shop details carried by the starting intent to
 * AjouterEmplacementFragment. onCreate connects a billing client and launches the purchase flow
 * once setup reports OK. A failed setup is routed into onPurchasesUpdated, which is the single
 * place where the outcome is handled. In every case that method finishes the activity, and
 * onDestroy then ends the billing connection.
 */
package com.cyvidex.maps.inappbilling;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.cyvidex.maps.R;
import com.cyvidex.maps.main.AjouterEmplacementFragment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buys item 1 through Play billing before a shop is added. AjouterBoutique starts it with the
 * extras "catégorie", "nom", "tel", "email" and "locationString"; once item 1 is bought,
 * AjouterEmplacementFragment posts the shop, otherwise nothing is posted.
 */
public class Item1Purchasing extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Product id given to the billing flow and compared with the SKU of the first purchase
     * returned.
     */
    public static final String ITEM_1_SKU = "item_1";
    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is its own purchases listener, so the flow's result arrives in
        // onPurchasesUpdated below.
        billingClient = BillingClient.newBuilder(this).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // The flow can only be launched after setup has succeeded.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    billingClient.launchBillingFlow(Item1Purchasing.this, BillingFlowParams.newBuilder()
                            .setSku(ITEM_1_SKU).setType(BillingClient.SkuType.INAPP).build());
                } else {
                    // Passing null purchases makes the check below fail, so a failed setup ends
                    // with the same toast and finish as a refused purchase.
                    onPurchasesUpdated(responseCode, null);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        Intent intent = getIntent();
        // Only the first purchase in the list is checked, and it must be item 1.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null
                && ITEM_1_SKU.equals(purchases.get(0).getSku())) {
            try {
                // The location extra is a JSON string that is parsed back into a JSONObject here.
                // On a JSONException the trace is printed, nothing is posted, and the activity
                // still finishes.
                AjouterEmplacementFragment.ajouterEmplacement(this, intent.getStringExtra("catégorie"),
                        intent.getStringExtra("nom"), intent.getStringExtra("tel"), intent.getStringExtra("email"),
                        new JSONObject(intent.getStringExtra("locationString")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, R.string.achat_non_effectue, Toast.LENGTH_LONG).show();
        }
        // Both branches end here, so the purchase screen never stays open after a result.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Ends the billing connection before super runs.
        billingClient.endConnection();
        super.onDestroy();
    }
}
