/*
 * One row per token and sku pair, so a purchase covering several skus becomes several rows that
 * share a token.
 */
package app.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.android.billingclient.api.Purchase;

/** One owned sku of one purchase, as stored in the "BillingDB" Room database. */
@Entity(tableName = "purchases", primaryKeys = {"purchaseToken", "sku"})
public class PurchaseRecord {
    // The key columns start as empty strings so they are never null, even before Room fills them
    // through the no-argument constructor.
    @NonNull
    public String purchaseToken = "";
    @NonNull
    public String sku = "";
    public String skuType;
    public int state;
    public boolean acknowledged;

    public PurchaseRecord() {
    }

    // Copies the token, state and acknowledgement from the purchase, while the sku and its type
    // come from the caller, one call per sku.
    @Ignore
    public PurchaseRecord(Purchase purchase, String sku, String skuType) {
        this.purchaseToken = purchase.getPurchaseToken();
        this.sku = sku;
        this.skuType = skuType;
        this.state = purchase.getPurchaseState();
        this.acknowledged = purchase.isAcknowledged();
    }

    public String getPurchaseToken() { return purchaseToken; }

    public String getSku() { return sku; }

    public int getState() { return state; }

    public boolean isAcknowledged() { return acknowledged; }
}
