/*
 * Stateless Function shared through INSTANCE that turns a SkuDetails into its description string.
 */
package ua.garsarex.remembery.utils;

import com.android.billingclient.api.SkuDetails;

// Maps SkuDetails to the description from its json
public final class SkuDescriptionMapper implements androidx.arch.core.util.Function {

    public static final SkuDescriptionMapper INSTANCE = new SkuDescriptionMapper();

    @Override
    public final Object apply(Object details) {
        // A non-SkuDetails argument throws ClassCastException.
        return ((SkuDetails) details).b.optString("description");
    }
}
