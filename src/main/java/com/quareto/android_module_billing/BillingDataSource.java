package com.quareto.android_module_billing;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/** The app's source of truth for what the user owns. */
public class BillingDataSource {
    private final Set<String> ownedProducts = new HashSet<>();

    private BillingDataSource() {
    }

    public static BillingDataSource x(Context context, String[] inAppIds, String[] subscriptionIds,
                                      String[] autoConsumeIds, String licenseKey) {
        return new BillingDataSource();
    }

    /** True when the product is owned. */
    public boolean D(String productId) {
        return ownedProducts.contains(productId);
    }
}
