// Stand-in for the Play Store service and the signed-in account behind the billing client: the
// products on sale and the purchases owned. It starts empty (nothing on sale, nothing owned) and
// only a test's own call adds to it; the app itself can buy nothing here.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StoreAccount {

    private static final List<SkuDetails> products = new ArrayList<>();
    private static final List<Owned> owned = new ArrayList<>();
    private static final List<BillingClient> clients = new ArrayList<>();
    private static final List<String> launchedFlows = new ArrayList<>();
    private static int nextToken = 1;

    private static final class Owned {
        final String sku;
        final String type;
        final String token;
        boolean acknowledged;

        Owned(String sku, String type, String token) {
            this.sku = sku;
            this.type = type;
            this.token = token;
        }

        Purchase toPurchase() {
            return new Purchase(Collections.singletonList(sku), token, Purchase.PurchaseState.PURCHASED, acknowledged);
        }
    }

    private StoreAccount() {}

    /** Test hook: puts a product on sale. */
    public static synchronized void addProduct(String sku, String type, String price) {
        products.add(new SkuDetails(sku, type, price, sku));
    }

    /** Test hook: the account already owns this product (bought earlier, not yet acknowledged). */
    public static synchronized Purchase addPurchase(String sku, String type) {
        Owned o = new Owned(sku, type, "token-" + (nextToken++));
        owned.add(o);
        return o.toPurchase();
    }

    /** Test hook: a purchase of this product completes now; connected clients are told of it. */
    public static synchronized Purchase completePurchase(String sku, String type) {
        Purchase p = addPurchase(sku, type);
        for (BillingClient c : clients) c.purchaseCompleted(p);
        return p;
    }

    /** Test hook: the skus of the purchase flows launched so far. */
    public static synchronized List<String> getLaunchedFlows() {
        return new ArrayList<>(launchedFlows);
    }

    /** Test hook: back to an empty store with no connected clients. */
    public static synchronized void reset() {
        products.clear();
        owned.clear();
        clients.clear();
        launchedFlows.clear();
    }

    static synchronized void connect(BillingClient client) {
        if (!clients.contains(client)) clients.add(client);
    }

    static synchronized List<Purchase> purchases(String type) {
        List<Purchase> list = new ArrayList<>();
        for (Owned o : owned) if (o.type.equals(type)) list.add(o.toPurchase());
        return list;
    }

    static synchronized List<SkuDetails> products(List<String> skus, String type) {
        List<SkuDetails> list = new ArrayList<>();
        for (SkuDetails d : products) if (d.getType().equals(type) && skus.contains(d.getSku())) list.add(d);
        return list;
    }

    static synchronized boolean acknowledge(String token) {
        for (Owned o : owned) {
            if (o.token.equals(token)) {
                o.acknowledged = true;
                return true;
            }
        }
        return false;
    }

    static synchronized void flowLaunched(String sku) {
        launchedFlows.add(sku);
    }
}
