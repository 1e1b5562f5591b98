package com.android.billingclient.api;

/**
 * Stands in for BillingFlowParams of the Play billing library, which can't be had here.
 */
public class BillingFlowParams {

    private SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
