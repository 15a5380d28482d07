/*
 * Room DAO over the purchases table, whose key is token and sku together. Inserts replace a row
 * with the same key, so saving a purchase again updates its state. The two delete queries prune
 * rows of one sku type, either all of them or only those whose sku is not in the given list.
 */
package app.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import app.entity.PurchaseRecord;

@Dao
public interface PurchaseDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PurchaseRecord record);

    @Query("SELECT * FROM purchases")
    List<PurchaseRecord> getAll();

    @Query("UPDATE purchases SET acknowledged = :acknowledged WHERE purchaseToken = :purchaseToken")
    void setAcknowledged(String purchaseToken, boolean acknowledged);

    @Query("SELECT * FROM purchases WHERE purchaseToken = :purchaseToken LIMIT 1")
    PurchaseRecord findRecord(String purchaseToken);

    @Query("DELETE FROM purchases WHERE skuType = :skuType AND sku NOT IN (:skus)")
    void deleteNotIn(String[] skus, String skuType);

    @Query("DELETE FROM purchases WHERE skuType = :skuType")
    void deleteByType(String skuType);

    @Query("SELECT * FROM purchases WHERE sku = :sku LIMIT 1")
    PurchaseRecord findBySku(String sku);
}
