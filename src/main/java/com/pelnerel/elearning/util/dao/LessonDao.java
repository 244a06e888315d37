/*
 * Room data-access interface for LessonTable rows mapped to LessonDetailViewModel. It covers
 * removal by id or entity, insert and update with REPLACE, and a filter on isActive. It also
 * provides count-based existence checks for lessons and for courses.
 */
package com.pelnerel.elearning.util.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.pelnerel.elearning.model.LessonDetailViewModel;

import java.util.List;

@Dao
public interface LessonDao {
    /**
     * Returns how many rows were deleted, 0 when the id is unknown.
     */
    @Query("Delete from LessonTable where lessonId=:lessonId")
    int deleteLesson(String lessonId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertLesson(LessonDetailViewModel lesson);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateLesson(LessonDetailViewModel lesson);



    // gets the lessons whose isActive flag matches the parameter
    @Query("SELECT * FROM LessonTable where isActive=:isActive")
    List<LessonDetailViewModel> getActiveLessons(boolean isActive);

    @Delete
    void deleteLessonEntity(LessonDetailViewModel lessonGroup);

    /**
     * Queries CourseTable, not LessonTable; a count above zero means the course id exists.
     */
    @Query("SELECT count(CourseTable.courseId) from CourseTable where CourseTable.courseId = :courseID")
    int countCourseById(String courseID);

    /**
     * A result above zero means the lesson is already stored.
     */
    @Query("SELECT COUNT(*) from LessonTable where lessonId = :lessonId")
    int countByLessonId(String lessonId);

}
