/*
 * Answers every call synchronously, before the call returns, where the Play billing library
 * connects to the store and answers later.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;

/**
 * Stands in for BillingClient of the Play billing library, which can't be had here. The store
 * cannot be reached: every call answers SERVICE_UNAVAILABLE, with no details and no purchases.
 */
public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int SERVICE_UNAVAILABLE = 2;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final BillingResult UNREACHABLE = BillingResult.newBuilder()
            .setResponseCode(BillingResponseCode.SERVICE_UNAVAILABLE)
            .setDebugMessage("The store cannot be reached").build();

    private final PurchasesUpdatedListener purchasesListener;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * Ignores the context.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(UNREACHABLE);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        listener.onSkuDetailsResponse(UNREACHABLE, null);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(UNREACHABLE, Collections.emptyList());
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        purchasesListener.onPurchasesUpdated(UNREACHABLE, null);
        return UNREACHABLE;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(UNREACHABLE);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
