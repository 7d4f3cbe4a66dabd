/*
 * Connects to Play Billing on create, then loads the details of both product ids into
 * skuDetailsMap. A buy button can start a purchase only after its product's details have arrived.
 * The store answers through onPurchasesUpdated, which sets the matching PrefsUtil flag for each
 * purchased item, acknowledges it if needed and tells the user. setupResult keeps the connection
 * outcome so buy can explain why a product is missing, and onDestroy closes the connection.
 */
package com.welvibex.smsforwarder.Screen;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.welvibex.smsforwarder.R;
import com.welvibex.smsforwarder.Utils.L;
import com.welvibex.smsforwarder.Utils.PrefsUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Offers the two in-app purchases behind PrefsUtil.INAPP and PrefsUtil.INAPPFUDLL through Play
 * Billing; a flag is set only when the store reports its purchase completed.
 */
public class PurchaseScreen extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Product ids sent to the store; onPurchasesUpdated maps each one back to its flag.
     */
    static final String SKU_INAPP = "smsforwarder_pro";
    static final String SKU_INAPPFUDLL = "smsforwarder_pro_full";

    BillingClient billingClient;
    /**
     * Null until setup finishes.
     */
    BillingResult setupResult;
    /**
     * Filled by a billing callback and read by buy; a product absent from it cannot be bought.
     */
    final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase);

        findViewById(R.id.buy_inapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buy(SKU_INAPP);
            }
        });
        findViewById(R.id.buy_inappfull).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buy(SKU_INAPPFUDLL);
            }
        });

        // enablePendingPurchases lets the store report purchases not yet paid; these arrive in
        // PENDING state and are skipped below.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                setupResult = billingResult;
                L.e("Billing setup : " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                // Products are queried only on a good connection; otherwise the map stays empty
                // and every buy shows the setup message.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                L.e("Billing service disconnected");
            }
        });
    }

    private void querySkuDetails() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList(SKU_INAPP, SKU_INAPPFUDLL))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> list) {
                // A failed query can give a null list, which leaves the map as it was.
                if (list != null) {
                    for (SkuDetails skuDetails : list) {
                        skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                    }
                }
            }
        });
    }

    private void buy(String sku) {
        SkuDetails skuDetails = skuDetailsMap.get(sku);
        if (skuDetails == null) {
            // E.g. a tap before setup finishes shows "store not connected", while a setup that
            // finished without any details shows the setup's debug message.
            String reason = setupResult == null ? "store not connected" : setupResult.getDebugMessage();
            Toast.makeText(this, "Purchase not available: " + reason, Toast.LENGTH_LONG).show();
            return;
        }
        BillingResult result = billingClient.launchBillingFlow(this,
                BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
        // An OK launch only opens the store's dialog; the outcome arrives later in
        // onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Toast.makeText(this, "Purchase failed: " + result.getDebugMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Pending purchases grant nothing yet; only PURCHASED ones set a flag.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                // One purchase can hold several products, so each id is matched on its own;
                // unknown ids are ignored.
                for (String sku : purchase.getSkus()) {
                    if (sku.equals(SKU_INAPP)) {
                        PrefsUtil.with(this).write(PrefsUtil.INAPP, true);
                    } else if (sku.equals(SKU_INAPPFUDLL)) {
                        PrefsUtil.with(this).write(PrefsUtil.INAPPFUDLL, true);
                    }
                }
                // Play Billing expects each purchase to be acknowledged; ones already acknowledged
                // are not sent again, and the outcome is only logged.
                if (!purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(@NonNull BillingResult result) {
                            L.e("Acknowledge : " + result.getResponseCode());
                        }
                    });
                }
                // Shown once for each completed purchase in the update.
                Toast.makeText(this, "Thank you for your purchase!", Toast.LENGTH_LONG).show();
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancel is told apart from other errors so it is not reported as a failure.
            Toast.makeText(this, "Purchase cancelled", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Purchase failed: " + billingResult.getDebugMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the store connection before the activity goes away; onCreate always sets
        // billingClient, so it is not null here.
        billingClient.endConnection();
        super.onDestroy();
    }
}
