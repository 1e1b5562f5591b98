package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for SkuDetails of the Play billing library, which can't be had here. It holds the
 * product's JSON ("productId", "price", "title", "description"); the project's mappers read the
 * parsed JSON from the field b.
 */
public class SkuDetails {

    public final JSONObject b;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        b = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return b.optString("productId");
    }

    public String getPrice() {
        return b.optString("price");
    }
}
