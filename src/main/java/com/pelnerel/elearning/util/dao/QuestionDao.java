/*
 * Gives Room one insert for QuestionData rows and no reads; QuizDao's queries read questions
 * joined to their quiz.
 */
package com.pelnerel.elearning.util.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import com.pelnerel.elearning.model.QuestionData;

@Dao
public interface QuestionDao {
    /**
     * REPLACE overwrites a question already stored under the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(QuestionData question);
}
