package ua.garsarex.remembery.utils;

import com.android.billingclient.api.SkuDetails;

// Maps SkuDetails to the title from its json
public final class SkuTitleMapper implements androidx.arch.core.util.Function {

    public static final SkuTitleMapper INSTANCE = new SkuTitleMapper();

    @Override
    public final Object apply(Object details) {
        return ((SkuDetails) details).b.optString("title");
    }
}
