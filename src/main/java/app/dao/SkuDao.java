/*
 * Room DAO over the skus table: insert replaces any row with the same sku, and getSkuType returns
 * null when the sku has no row.
 */
package app.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.entity.SkuRecord;

@Dao
public interface SkuDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SkuRecord record);

    @Query("SELECT type FROM skus WHERE sku = :sku")
    String getSkuType(String sku);
}
