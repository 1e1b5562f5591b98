package com.android.billingclient.api;

import java.util.List;

/**
 * Stands in for PurchasesResponseListener of the Play billing library, which can't be had here.
 */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
