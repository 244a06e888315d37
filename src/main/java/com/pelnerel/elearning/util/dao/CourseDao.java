/*
 * Room data-access interface for courses, their lesson and chapter mappings in MappedDataTable,
 * and per-document status. Courses are written with REPLACE semantics and removed by id, by
 * entity, or in bulk by an id list. Mapping rows are removed per course or per lesson, and the
 * count removed is returned. Read paths join MappedDataTable to LessonTable or ChapterTable to
 * list a course's lessons as LiveData and a lesson's chapters in sequence order.
 */
package com.pelnerel.elearning.util.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.pelnerel.elearning.model.ChapterEmbedData;
import com.pelnerel.elearning.model.CourseViewModel;
import com.pelnerel.elearning.model.DocumentStatus;
import com.pelnerel.elearning.model.LessonDetailViewModel;

import java.util.List;

@Dao
public interface CourseDao {
    @Query("Delete from CourseTable where CourseTable.courseId=:courseID")
    void deleteCourse(String courseID);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCourse(CourseViewModel course);

    /**
     * Matches the row by primary key; REPLACE resolves a constraint clash on the new values by
     * removing the clashing row.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateCourse(CourseViewModel course);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertDocumentStatus(DocumentStatus status);

    @Delete
    void deleteCourseEntity(CourseViewModel course);

    // gets the lessons mapped to the given course
    @Query("select * FROM LessonTable INNER JOIN MappedDataTable ON MappedDataTable.lessonID = LessonTable.lessonId where MappedDataTable.courseID = :courseID  GROUP BY LessonTable.lessonId")
    LiveData<List<LessonDetailViewModel>> getLessonsForCourse(String courseID);

    // gets the chapters mapped to the given course and lesson, ordered by chapter sequence
    @Query("SELECT * FROM  MappedDataTable INNER JOIN ChapterTable ON MappedDataTable.chapterID = ChapterTable.chapterId WHERE MappedDataTable.courseID = :courseID AND MappedDataTable.lessonID = :lessonGroupID order by MappedDataTable.chapterSequence")
    List<ChapterEmbedData> getChaptersForLesson(String courseID, String lessonGroupID);

    /**
     * Returns how many mapping rows were removed; the course row itself stays.
     */
    @Query("Delete from MappedDataTable where MappedDataTable.courseID=:courseID")
    int deleteMappingsByCourseId(String courseID);

    @Query("Delete from MappedDataTable where MappedDataTable.lessonID=:lessonID")
    int deleteMappingsByLessonId(String lessonID);

    @Query("SELECT downloadingStatus from ChapterTable where chapterId = :lessonDocumentID")
    int getDownloadingStatus(String lessonDocumentID);

    // gets the courses whose isActive flag matches the parameter
    @Query("SELECT * FROM CourseTable where isActive=:isActive")
    List<CourseViewModel> getActiveCourses(boolean isActive);

    /**
     * Same filter as getActiveCourses, but the LiveData re-emits whenever CourseTable changes.
     */
    @Query("SELECT * FROM CourseTable where isActive=:isActive")
    LiveData<List<CourseViewModel>> getActiveCoursesLive(boolean isActive);


    /**
     * Room expands the list into one bound parameter per element; an empty list matches no course.
     */
    @Query("select CourseTable.courseId from CourseTable where CourseTable.fkCourseGroupId IN (:courseGroupList)")
    List<String> getCourseIdsByGroup(List<String> courseGroupList);


    /**
     * SQLite column names are case-insensitive, so courseID here matches the courseId column used
     * elsewhere.
     */
    @Query("DELETE FROM CourseTable WHERE courseID IN(:mNeedToDeleteCourseList)")
    void deleteCourses(List<String> mNeedToDeleteCourseList);


    /**
     * A result of 1 or more means this course id is already stored at this version.
     */
    @Query("SELECT count(CourseTable.courseId) from CourseTable where CourseTable.courseId = :courseID AND courseVersion=:version")
    int countCourseVersion(String courseID, String version);

    /**
     * Total number of rows in CourseTable, 0 on an empty table.
     */
    @Query("SELECT COUNT(*) from CourseTable")
    long countCourses();

}
