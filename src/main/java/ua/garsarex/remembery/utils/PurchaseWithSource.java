/*
 * Pairs a billing Purchase with a BillingDataSource in two public final fields, set once by the
 * constructor.
 */
package ua.garsarex.remembery.utils;

import com.android.billingclient.api.Purchase;

public final class PurchaseWithSource {

    public final BillingDataSource dataSource;
    public final Purchase purchase;

    public PurchaseWithSource(BillingDataSource dataSource, Purchase purchase) {
        this.dataSource = dataSource;
        this.purchase = purchase;
    }
}
