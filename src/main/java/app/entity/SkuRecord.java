package app.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.android.billingclient.api.SkuDetails;

/** A product's details as the store reported them, stored in the "BillingDB" Room database. */
@Entity(tableName = "skus")
public class SkuRecord {
    @PrimaryKey
    @NonNull
    public String sku = "";
    public String type;
    public String price;
    public String title;

    @Ignore
    private SkuDetails details;

    public SkuRecord() {
    }

    @Ignore
    public SkuRecord(SkuDetails details) {
        this.details = details;
    }

    /** Copies the columns out of the details given to the constructor. */
    public void prepare() {
        sku = details.getSku();
        type = details.getType();
        price = details.getPrice();
        title = details.getTitle();
    }
}
