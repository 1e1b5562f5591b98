package com.android.billingclient.api;

import java.util.List;

/**
 * Stands in for PurchasesUpdatedListener of the Play billing library, which can't be had here.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
