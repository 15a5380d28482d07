/*
 * Room database at schema version 1, without schema export, holding purchase and SKU records that
 * are reached only through its two DAOs.
 */
package com.quareto.android_module_billing;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.dao.PurchaseDao;
import app.dao.SkuDao;
import app.entity.PurchaseRecord;
import app.entity.SkuRecord;

@Database(entities = {PurchaseRecord.class, SkuRecord.class}, version = 1, exportSchema = false)
public abstract class BillingDatabase extends RoomDatabase {
    public abstract PurchaseDao purchaseDao();

    public abstract SkuDao skuDao();
}
