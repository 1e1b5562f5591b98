/*
 * Sells the single full-game product and reports its details and completed purchases for the whole
 * application, created once through getInstance. The constructor registers the instance as both
 * the purchase listener and the connection listener, then starts connecting. When setup succeeds,
 * onBillingSetupFinished asks for the product's details, which fill the details and price
 * LiveData. It also asks for existing purchases and routes them into onPurchasesUpdated, the same
 * path that purchases made through launchBillingFlow take. That path publishes each completed
 * full-game purchase and acknowledges it. launchBillingFlow works only after the details have
 * arrived.
 */
package ua.garsarex.remembery.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

/**
 * The full game's product through the billing client: its details, the purchase flow and the
 * completed purchases. One instance for the application.
 */
public class BillingDataSource implements PurchasesUpdatedListener, BillingClientStateListener {

    private static final String TAG = "BillingDataSource";
    public static final String SKU_FULL_GAME = "full_game";

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static BillingDataSource instance;

    private final BillingClient billingClient;
    private final MutableLiveData<SkuDetails> skuDetails = new MutableLiveData<>();
    private final MutableLiveData<String> price = new MutableLiveData<>();
    private final SingleMediatorLiveEvent<PurchaseWithSource> newPurchase = new SingleMediatorLiveEvent<>();

    public static BillingDataSource getInstance(Context context) {
        // Holds the application context rather than the caller's, so the long-lived instance does
        // not keep an activity alive.
        if (instance == null) instance = new BillingDataSource(context.getApplicationContext());
        return instance;
    }

    private BillingDataSource(Context context) {
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // The result arrives in onBillingSetupFinished; until it succeeds, skuDetails and price
        // stay empty.
        billingClient.startConnection(this);
    }

    @SuppressWarnings("unchecked")
    public LiveData<String> getTitle() {
        // Each call returns a new LiveData mapped from skuDetails, so it has no value until the
        // details query succeeds.
        return Transformations.map(skuDetails, SkuTitleMapper.INSTANCE);
    }

    @SuppressWarnings("unchecked")
    public LiveData<String> getDescription() {
        return Transformations.map(skuDetails, SkuDescriptionMapper.INSTANCE);
    }

    /**
     * The price, set when the details arrive, so it can be read without observing.
     */
    public LiveData<String> getPrice() {
        return price;
    }

    /**
     * Each completed purchase of the full game, delivered once.
     */
    public LiveData<PurchaseWithSource> getNewPurchase() {
        return newPurchase;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Billing setup failed: " + billingResult.getDebugMessage());
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(SKU_FULL_GAME))
                .setType(BillingClient.SkuType.INAPP).build();
        // The details and the price are set together from the first entry, since only one sku is
        // requested; on failure both stay unset and launchBillingFlow returns false.
        billingClient.querySkuDetailsAsync(params, (result, detailsList) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && detailsList != null && !detailsList.isEmpty()) {
                skuDetails.setValue(detailsList.get(0));
                price.setValue(detailsList.get(0).getPrice());
            } else {
                Log.w(TAG, "No details for " + SKU_FULL_GAME + ": " + result.getDebugMessage());
            }
        });
        // Purchases made while the app was away, or pending ones completed since
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this::onPurchasesUpdated);
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.w(TAG, "Billing service disconnected");
    }

    /**
     * Opens the store's purchase flow for the sku. Without its details it connects again, which
     * asks for them, and returns false.
     */
    public boolean launchBillingFlow(Activity activity, String sku) {
        SkuDetails details = skuDetails.getValue();
        // Besides missing details, any sku other than the one whose details were loaded also takes
        // this branch.
        if (details == null || !sku.equals(details.getSku())) {
            Log.w(TAG, "No details for " + sku + ", connecting again");
            // Reconnecting runs onBillingSetupFinished again, which repeats the details query and
            // the purchases query.
            billingClient.startConnection(this);
            return false;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details).build();
        // True only means the store's flow opened; the purchase itself, or its cancellation, comes
        // back through onPurchasesUpdated.
        return billingClient.launchBillingFlow(activity, params).getResponseCode()
                == BillingClient.BillingResponseCode.OK;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // User cancellation and errors end here, and nothing is published.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            Log.d(TAG, "No purchase: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            return;
        }
        for (Purchase purchase : purchases) {
            // Pending purchases and other products are skipped here.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED
                    || !purchase.getSkus().contains(SKU_FULL_GAME)) continue;
            // Published whether or not it is acknowledged, so an acknowledged purchase is
            // published again each time a setup query lists it.
            newPurchase.setValue(new PurchaseWithSource(this, purchase));
            // Not acknowledged within three days, the store refunds the purchase
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build();
                // The outcome is only logged; a purchase left unacknowledged is acknowledged again
                // when a later setup query returns it.
                billingClient.acknowledgePurchase(params, result ->
                        Log.d(TAG, "Acknowledged: " + result.getResponseCode() + " " + result.getDebugMessage()));
            }
        }
    }
}
