/*
 * Gives Room access to MappingData rows in MappedDataTable: insert adds or replaces one row, and
 * deleteAll empties the whole table in one unfiltered statement.
 */
package com.pelnerel.elearning.util.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.pelnerel.elearning.model.MappingData;

@Dao
public interface MappingDao {
    /**
     * An id of 0 lets SQLite generate the key, so one instance can be inserted again and again.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(MappingData mapping);

    @Query("DELETE FROM MappedDataTable")
    void deleteAll();
}
