/*
 * Room access to saved quiz answers, one row per question and user within a course, lesson and
 * quiz version. save() is the write path that keeps that rule. insert alone has no conflict
 * strategy, so each call adds a row.
 */
package com.pelnerel.elearning.util.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import com.pelnerel.elearning.model.QuizResultData;

import java.util.List;

@Dao
public interface QuizResultDao {
    /**
     * A plain insert: without the deleteAnswer that save runs first, answering again adds a second
     * row for the same question.
     */
    @Insert
    void insert(QuizResultData result);

    /**
     * lessonVersion is compared with IS rather than =, so a null lessonVersion matches rows stored
     * with null; the columns compared with = never match null.
     */
    @Query("DELETE FROM QuizResultTable WHERE quizID = :quizID AND quizVersion = :quizVersion AND questionID = :questionID " +
            "AND userID = :userID AND courseID = :courseID AND courseVersion = :courseVersion AND lessonID = :lessonID " +
            "AND lessonVersion IS :lessonVersion")
    void deleteAnswer(String quizID, String quizVersion, String questionID, String userID, String courseID,
                      String courseVersion, String lessonID, String lessonVersion);

    /**
     * Keeps one answer per question: a new attempt replaces the user's earlier answer.
     */
    @Transaction
    default void save(QuizResultData result) {
        // Runs inside the @Transaction, so readers never see the question with no answer or two;
        // if insert fails, the delete is rolled back.
        deleteAnswer(result.getQuizID(), result.getQuizVersion(), result.getQuestionID(), result.getUserID(),
                result.getCourseID(), result.getCourseVersion(), result.getLessonID(), result.getLessonVersion());
        insert(result);
    }

    // gets the user's answers to the quiz of a chapter (quiz id and version are the chapter's)
    @Query("SELECT * FROM QuizResultTable WHERE quizID = :libraryID AND quizVersion = :libraryVersion AND userID = :userID " +
            "AND courseID = :courseID AND courseVersion = :courseVersion AND lessonID = :lessonID " +
            "AND lessonVersion IS :lessonVersion ORDER BY id")
    List<QuizResultData> getQuizResults(String libraryID, String libraryVersion, String userID, String courseID,
                                        String courseVersion, String lessonID, String lessonVersion);
}
