/*
 * Stores OptionData rows through Room; an option whose key is already stored replaces the old row.
 */
package com.pelnerel.elearning.util.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import com.pelnerel.elearning.model.OptionData;

@Dao
public interface OptionDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(OptionData option);
}
