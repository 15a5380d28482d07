/*
 * Receives a query count and purchase records; BillingManager calls onPurchaseUpdated after an
 * acknowledgement succeeds.
 */
package app.billing;

import app.entity.PurchaseRecord;

public interface BillingEventListener {
    public void onQueryCount(int count);
    public void onPurchaseUpdated(PurchaseRecord record);
}
