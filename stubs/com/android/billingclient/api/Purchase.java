// Stand-in for the Play Billing library's Purchase: a snapshot of one purchase held by the store.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {
    private final ArrayList<String> skus;
    private final String purchaseToken;
    private final int purchaseState;
    private final boolean acknowledged;

    Purchase(List<String> skus, String purchaseToken, int purchaseState, boolean acknowledged) {
        this.skus = new ArrayList<>(skus);
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public ArrayList<String> getSkus() { return new ArrayList<>(skus); }

    public String getPurchaseToken() { return purchaseToken; }

    public int getPurchaseState() { return purchaseState; }

    public boolean isAcknowledged() { return acknowledged; }

    /**
     * Only PURCHASED is defined; Play Billing's PurchaseState also has PENDING and
     * UNSPECIFIED_STATE.
     */
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() { return billingResult.getResponseCode(); }

        public List<Purchase> getPurchasesList() { return purchasesList; }
    }
}
