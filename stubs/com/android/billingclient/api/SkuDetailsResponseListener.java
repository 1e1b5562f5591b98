package com.android.billingclient.api;

import java.util.List;

/**
 * Stands in for SkuDetailsResponseListener of the Play billing library, which can't be had here.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
