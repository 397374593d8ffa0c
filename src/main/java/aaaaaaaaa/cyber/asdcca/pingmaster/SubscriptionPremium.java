/*
 * The billing client is built in onCreate with purchasesUpdatedListener attached. Each tap on the
 * subscribe button connects, then queryPremium asks for the subscription's details, launchFlow
 * opens the purchase with its first offer, and Play's result comes back through the listener to
 * handlePurchase. Any failure along the way ends in showUnavailable: a failed setup, empty
 * details, no offers, a refused launch or an exception. "sub" is written to the default shared
 * preferences only after the purchase is acknowledged, and onDestroy closes the connection.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.Collections;
import java.util.List;

/**
 * Offers the premium subscription (the product MainActivity.updateSub checks). Its button runs Play
 * billing's purchase flow; only a purchased and acknowledged subscription stores "sub" true.
 */
public class SubscriptionPremium extends AppCompatActivity {

    /**
     * The product id is used twice: in the details query and to pick out matching purchases in
     * handlePurchase.
     */
    String BasePlan = "ping_premium";
    BillingClient billingClient;
    SharedPreferences.Editor editor;
    TextView premiumStatus;

    /**
     * Called by the billing client after the purchase flow; a non-OK code such as a user cancel,
     * or a null list, stores nothing.
     */
    PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            try {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    for (Purchase purchase : list) {
                        handlePurchase(purchase);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_premium);

        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            premiumStatus = findViewById(R.id.premium_status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Pending purchases are enabled; a pending one reaches handlePurchase but is skipped
            // there until its state is PURCHASED.
            billingClient = BillingClient.newBuilder(getApplicationContext()).enablePendingPurchases().setListener(purchasesUpdatedListener).build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Subscribe button: connect, query the product's details, launch the purchase flow.
    public void subscribe(View view) {
        try {
            // A connection is started on every tap; onBillingServiceDisconnected does nothing, so
            // a dropped connection is only retried by the next tap.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        queryPremium();
                    } else {
                        Log.e("Billing", "Setup: " + billingResult.getResponseCode());
                        showUnavailable();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showUnavailable();
        }
    }

    /**
     * Asks for one product of type SUBS, so a successful answer holds at most that product.
     */
    private void queryPremium() {
        try {
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(BasePlan)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()))
                    .build();
            billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                        // Index 0 is the only product queried; an empty list means the id is
                        // unknown to Play or not available to this user.
                        launchFlow(list.get(0));
                    } else {
                        showUnavailable();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showUnavailable();
        }
    }

    private void launchFlow(final ProductDetails productDetails) {
        // launchBillingFlow is called on the UI thread, where it opens the purchase screen over
        // this activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
                    if (offers == null || offers.isEmpty()) {
                        showUnavailable();
                        return;
                    }
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .setOfferToken(offers.get(0).getOfferToken())
                                    .build()))
                            .build();
                    BillingResult result = billingClient.launchBillingFlow(SubscriptionPremium.this, flowParams);
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        showUnavailable();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showUnavailable();
                }
            }
        });
    }

    // A purchased premium subscription is acknowledged, then stored as "sub", and the screen closes.
    private void handlePurchase(final Purchase purchase) {
        try {
            // Purchases of other products, and those still pending, return here without storing
            // anything.
            if (!purchase.getProducts().contains(BasePlan) || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                return;
            }
            // A purchase that is already acknowledged is stored at once, since acknowledging it
            // again is not needed.
            if (purchase.isAcknowledged()) {
                storeSub();
                return;
            }
            // Play refunds subscriptions that are never acknowledged, so "sub" is stored only once
            // acknowledgment reports OK.
            AcknowledgePurchaseParams ackParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(ackParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    // On any other code nothing is stored and the screen stays open.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        storeSub();
                    } else {
                        Log.e("Billing", "Acknowledge: " + billingResult.getResponseCode());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void storeSub() {
        try {
            // apply writes in the background; finish then closes the screen.
            editor.putBoolean("sub", true).apply();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Billing callbacks can arrive off the UI thread, so the status text is always set through
     * runOnUiThread.
     */
    private void showUnavailable() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    premiumStatus.setText(R.string.billing_unavailable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void go_back(View view) {
        onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        try {
            // The catch also covers a billingClient that was never built because onCreate's
            // builder threw.
            billingClient.endConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
