package com.android.billingclient.api;

/**
 * Stands in for BillingClientStateListener of the Play billing library, which can't be had here.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
