// Stand-in for the Play Billing library's SkuDetails: one product as the store lists it.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;
    private final String title;

    SkuDetails(String sku, String type, String price, String title) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.title = title;
    }

    public String getSku() { return sku; }

    public String getType() { return type; }

    public String getPrice() { return price; }

    public String getTitle() { return title; }
}
