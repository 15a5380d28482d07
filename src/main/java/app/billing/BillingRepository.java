/*
 * Single shared access point to the Room database "BillingDB", exposing its purchase and SKU DAOs
 * plus a per-SKU purchased-flag cache. getInstance builds the database from the first context
 * passed; later contexts are ignored. Callers must call clearCache after writing purchases,
 * because isPurchased answers from the cache first.
 */
package app.billing;

import android.content.Context;

import androidx.room.Room;

import app.dao.PurchaseDao;
import app.dao.SkuDao;
import app.entity.PurchaseRecord;

import com.quareto.android_module_billing.BillingDatabase;

import java.util.HashMap;

public class BillingRepository {
    private BillingDatabase database;
    private static BillingRepository instance;
    private HashMap<String,Boolean> cache = new HashMap<>();

    private BillingRepository(Context ctx){
        // allowMainThreadQueries lets DAO calls run synchronously even on the main thread.
        database = Room.databaseBuilder(ctx, BillingDatabase.class, "BillingDB").allowMainThreadQueries().build();
    }

    public static synchronized BillingRepository getInstance(Context ctx){
        if(instance == null){
            instance = new BillingRepository(ctx);
        }
        return instance;
    }

    /**
     * Caches the result per SKU, including false for a SKU with no record. A record counts as
     * purchased only when its state equals 1.
     */
    public boolean isPurchased(String sku){
        if(cache.containsKey(sku)){
            return cache.get(sku);
        }else{
            PurchaseRecord record = database.purchaseDao().findBySku(sku);
            if(record != null){
                cache.put(sku,(record.getState() == 1));
                return (record.getState() == 1);
            }
        }
        cache.put(sku,false);
        return false;
    }

    public void clearCache(){
        cache.clear();
    }

    public PurchaseDao getPurchaseDao(){return database.purchaseDao();}
    public SkuDao getSkuDao(){return database.skuDao();}
}
