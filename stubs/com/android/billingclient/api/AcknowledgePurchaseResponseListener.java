package com.android.billingclient.api;

/**
 * Stands in for AcknowledgePurchaseResponseListener of the Play billing library, which can't be had here.
 */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
