// Stand-in for the Play Billing library's BillingFlowParams.
package com.android.billingclient.api;

public final class BillingFlowParams {
    private SkuDetails skuDetails;

    public static Builder newBuilder() { return new Builder(); }

    public SkuDetails getSkuDetails() { return skuDetails; }

    public static final class Builder {
        private SkuDetails skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /**
         * Builds without SkuDetails; Play Billing's build throws IllegalArgumentException then.
         */
        public BillingFlowParams build() {
            BillingFlowParams params = new BillingFlowParams();
            params.skuDetails = skuDetails;
            return params;
        }
    }
}
