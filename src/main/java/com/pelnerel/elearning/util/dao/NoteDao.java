package com.pelnerel.elearning.util.dao;

import androidx.room.Dao;

/**
 * Declared by DatabaseManager and the DI providers; no query uses it yet.
 */
@Dao
public interface NoteDao {
}
