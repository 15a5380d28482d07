/*
 * BillingManager calls onQueryFinished once both purchase queries of a sync have ended.
 */
package app.billing;

public interface PurchaseListener {
    public void onSkuPurchased(String sku);
    public void onQueryFinished();
}
