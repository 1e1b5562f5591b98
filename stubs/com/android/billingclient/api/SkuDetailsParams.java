/*
 * Keeps the product ids and type but has no getters, unlike the billing library's class.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Stands in for SkuDetailsParams of the Play billing library, which can't be had here.
 */
public class SkuDetailsParams {

    private List<String> skusList;
    private String skuType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
