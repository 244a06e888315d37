/*
 * Reads and writes the progress rows of StageTable, one row per chapter, user, course and lesson.
 * Every update except updateLessonVersion finds its rows by all three ids and versions. The user
 * is part of the match too, except in updateProgress and resetContentStatus, which touch the rows
 * of every user. A user id of null matches nothing, because it is compared with =. A null version
 * matches only rows whose version is NULL, because it is compared with IS. Nothing here orders the
 * calls; each statement stands alone.
 */
package com.pelnerel.elearning.util.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.pelnerel.elearning.model.StagesData;

import java.util.List;

/**
 * Progress rows of StageTable. A chapter row is found by its library (chapter) id, course and lesson,
 * each with its version, and, where given, the user. Versions are compared with IS, so a version
 * the server left out (NULL) still matches.
 */
@Dao
public interface StagesDao {
    /**
     * With REPLACE, SQLite deletes a row that clashes on a unique key and inserts the new object
     * in its place, so no column of the old row survives.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(StagesData stage);

    /**
     * Removes the rows of every user, including those whose isWebSend is still false.
     */
    @Query("DELETE FROM StageTable")
    void deleteAll();

    /**
     * Writes a status that still has to be sent (webSend false) or has been. A missing result or
     * score is stored as an empty string, which is how it is sent.
     */
    @Query("UPDATE StageTable SET type = :type, status = :status, createdOn = :createdOn, modifiedOn = :modifiedOn, " +
            "lastResume = :lastResume, isWebSend = :webSend, result = IFNULL(:result, ''), marks = IFNULL(:marks, '') " +
            "WHERE libraryID = :libraryID AND libraryVersion IS :libraryVersion AND userID = :userID " +
            "AND courseID = :courseID AND courseVersion IS :courseVersion AND lessonID = :lessonID AND lessonVersion IS :lessonVersion")
    void saveQuizStatus(String type, String status, String createdOn, String modifiedOn, String libraryID,
                        String libraryVersion, String userID, String courseID, String courseVersion,
                        String lessonID, String lessonVersion, int lastResume, boolean webSend,
                        String result, String marks);

    /**
     * Unlike saveQuizStatus, this leaves type, isWebSend, result and marks as they are, so a row's
     * send state does not change here.
     */
    @Query("UPDATE StageTable SET status = :status, createdOn = :createdOn, modifiedOn = :modifiedOn, lastResume = :lastResume " +
            "WHERE libraryID = :libraryID AND libraryVersion IS :libraryVersion AND userID = :userID " +
            "AND courseID = :courseID AND courseVersion IS :courseVersion AND lessonID = :lessonID AND lessonVersion IS :lessonVersion")
    void saveStatus(String status, String createdOn, String modifiedOn, String libraryID, String libraryVersion,
                    String userID, String courseID, String courseVersion, String lessonID, String lessonVersion,
                    int lastResume);

    /**
     * Changes only the status; the dates, the resume point and the send flag stay as stored.
     */
    @Query("UPDATE StageTable SET status = :status " +
            "WHERE libraryID = :libraryID AND libraryVersion IS :libraryVersion AND userID = :userID " +
            "AND courseID = :courseID AND courseVersion IS :courseVersion AND lessonID = :lessonID AND lessonVersion IS :lessonVersion")
    void updateContentStatus(String status, String libraryID, String libraryVersion, String userID, String courseID,
                             String courseVersion, String lessonID, String lessonVersion);

    // stores the resume point of the chapter for every user row
    @Query("UPDATE StageTable SET lastResume = :progress " +
            "WHERE libraryID = :libraryID AND libraryVersion IS :libraryVersion " +
            "AND courseID = :courseID AND courseVersion IS :courseVersion AND lessonID = :lessonID AND lessonVersion IS :lessonVersion")
    void updateProgress(int progress, String libraryID, String libraryVersion, String courseID, String courseVersion,
                        String lessonID, String lessonVersion);

    /**
     * Sets the flag that getStagesBySyncStatus filters on, for one user's row of one chapter.
     */
    @Query("UPDATE StageTable SET isWebSend = :webSend " +
            "WHERE libraryID = :libraryID AND libraryVersion IS :libraryVersion AND userID = :userID " +
            "AND courseID = :courseID AND courseVersion IS :courseVersion AND lessonID = :lessonID AND lessonVersion IS :lessonVersion")
    void updateSyncStatus(boolean webSend, String libraryID, String libraryVersion, String userID, String courseID,
                          String courseVersion, String lessonID, String lessonVersion);

    /**
     * Ordering by id gives the matching rows back in the same order on every call.
     */
    @Query("SELECT * FROM StageTable WHERE isWebSend = :webSend ORDER BY id")
    List<StagesData> getStagesBySyncStatus(boolean webSend);

    // gets the chapter rows of a lesson in chapter order
    @Query("SELECT * FROM StageTable WHERE courseID = :courseID AND courseVersion IS :courseVersion " +
            "AND lessonID = :lessonID AND lessonVersion IS :lessonVersion ORDER BY chapterSequence, id")
    List<StagesData> getLessonStages(String courseID, String courseVersion, String lessonID, String lessonVersion);

    /**
     * Puts a chapter back to the given status and open state and clears its resume point.
     */
    @Query("UPDATE StageTable SET isOpen = :isOpen, status = :status, lastResume = 0 " +
            "WHERE libraryID = :libraryID AND libraryVersion IS :libraryVersion " +
            "AND courseID = :courseID AND courseVersion IS :courseVersion AND lessonID = :lessonID AND lessonVersion IS :lessonVersion")
    void resetContentStatus(int isOpen, String status, String libraryID, String libraryVersion, String courseID,
                            String courseVersion, String lessonID, String lessonVersion);

    /**
     * Matches on lessonID alone, so rows of every course, chapter and user with that lesson get
     * the new version. After this, lookups made with the old version no longer find them.
     */
    @Query("UPDATE StageTable SET lessonVersion = :lessonVersion WHERE lessonID = :lessonID")
    void updateLessonVersion(String lessonID, String lessonVersion);

    /**
     * Returns a list although one row per key is expected. ChapterSummaryAdapter takes the first
     * row, which has the lowest id.
     */
    @Query("SELECT * FROM StageTable " +
            "WHERE libraryID = :libraryID AND libraryVersion IS :libraryVersion AND userID = :userID " +
            "AND courseID = :courseID AND courseVersion IS :courseVersion AND lessonID = :lessonID AND lessonVersion IS :lessonVersion " +
            "ORDER BY id")
    List<StagesData> getStagesForChapter(String libraryID, String libraryVersion, String userID, String courseID,
                                         String courseVersion, String lessonID, String lessonVersion);

    /**
     * Returns null when the chapter has no row for the user.
     */
    @Query("SELECT lastResume FROM StageTable " +
            "WHERE libraryID = :libraryID AND libraryVersion IS :libraryVersion AND userID = :userID " +
            "AND courseID = :courseID AND courseVersion IS :courseVersion AND lessonID = :lessonID AND lessonVersion IS :lessonVersion " +
            "ORDER BY id LIMIT 1")
    Integer getLastResume(String libraryID, String libraryVersion, String userID, String courseID,
                          String courseVersion, String lessonID, String lessonVersion);

    /**
     * Unlike updateProgress, this also matches the user, so only that user's resume point moves.
     */
    @Query("UPDATE StageTable SET lastResume = :lastResume " +
            "WHERE libraryID = :libraryID AND libraryVersion IS :libraryVersion AND userID = :userID " +
            "AND courseID = :courseID AND courseVersion IS :courseVersion AND lessonID = :lessonID AND lessonVersion IS :lessonVersion")
    void updateLastResume(int lastResume, String libraryID, String libraryVersion, String userID, String courseID,
                          String courseVersion, String lessonID, String lessonVersion);
}
