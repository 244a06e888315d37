/*
 * Room queries for quizzes: storing one, reading its pass mark, and reading its questions and each
 * question's options. Options are fetched per question, keyed by the quiz typeID and questionID. A
 * full quiz therefore takes one getQuizQuestions call plus one getOptions call per question.
 */
package com.pelnerel.elearning.util.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.pelnerel.elearning.model.OptionEmbededData;
import com.pelnerel.elearning.model.QuizData;
import com.pelnerel.elearning.model.QuizEmbededData;

import java.util.List;

@Dao
public interface QuizDao {
    /**
     * REPLACE overwrites a quiz already stored under the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(QuizData quiz);

    /**
     * Returns null when the quiz is not stored.
     */
    @Query("SELECT passGrade FROM QuizTable WHERE typeID = :typeID")
    String getPassMark(String typeID);

    // gets the active questions of a quiz, each with the quiz's type, name and version, in the order they were stored
    @Query("SELECT QuizTable.typeID, QuizTable.type, QuizTable.name, QuizTable.version, QuestionTable.questionID, " +
            "QuestionTable.questionName, QuestionTable.isMandotory FROM QuizTable " +
            "INNER JOIN QuestionTable ON QuestionTable.quizID = QuizTable.typeID " +
            "WHERE QuizTable.typeID = :typeID AND QuestionTable.isActive = 1 AND QuestionTable.isDeleted = 0 " +
            "ORDER BY QuestionTable.rowid")
    List<QuizEmbededData> getQuizQuestions(String typeID);

    // gets the options of a question, in the order they were stored
    @Query("SELECT * FROM OptionTable WHERE quizID = :typeID AND questionID = :questionID ORDER BY rowid")
    List<OptionEmbededData> getOptions(String typeID, String questionID);
}
