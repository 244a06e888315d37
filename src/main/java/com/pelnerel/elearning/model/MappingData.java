/*
 * Defines a Room entity that stores one link between a course, a lesson and a chapter, together
 * with the type of the lesson and chapter and the order of each. Room reads and writes every
 * private column through the getter and setter pairs below, so a renamed accessor must still match
 * its field.
 */
package com.pelnerel.elearning.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of MappedDataTable: places a chapter in a lesson of a course. The sync service reuses a
 * single instance for every row; its id stays 0, so each insert gets a new generated key.
 */
@Entity(tableName = "MappedDataTable")
public class MappingData {

    /**
     * With an int key and autoGenerate, Room treats 0 as unset on insert and lets SQLite assign
     * the next rowid. A row read back then carries its real key.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private int id;

    @ColumnInfo(name = "courseID")
    private String courseID;

    @ColumnInfo(name = "lessonID")
    private String lessonID;

    @ColumnInfo(name = "lessonType")
    private String lessonType;

    // Named apart from LessonTable.lessonSequence, so SELECT * joins of the two tables keep both.
    @ColumnInfo(name = "lessonOrder")
    private Integer lessonSequence;

    @ColumnInfo(name = "chapterID")
    private String chapterID;

    @ColumnInfo(name = "chapterType")
    private String chapterType;

    /**
     * Both sequence columns are boxed Integer, so a lesson or chapter sent without an order is
     * stored as NULL rather than 0. Callers that unbox them must check for null first.
     */
    @ColumnInfo(name = "chapterSequence")
    private Integer chapterSequence;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCourseID() {
        return courseID;
    }

    public void setCourseID(String courseID) {
        this.courseID = courseID;
    }

    public String getLessonID() {
        return lessonID;
    }

    public void setLessonID(String lessonID) {
        this.lessonID = lessonID;
    }

    public String getLessonType() {
        return lessonType;
    }

    public void setLessonType(String lessonType) {
        this.lessonType = lessonType;
    }

    public Integer getLessonSequence() {
        return lessonSequence;
    }

    public void setLessonSequence(Integer lessonSequence) {
        this.lessonSequence = lessonSequence;
    }

    public String getChapterID() {
        return chapterID;
    }

    public void setChapterID(String chapterID) {
        this.chapterID = chapterID;
    }

    public String getChapterType() {
        return chapterType;
    }

    public void setChapterType(String chapterType) {
        this.chapterType = chapterType;
    }

    public Integer getChapterSequence() {
        return chapterSequence;
    }

    public void setChapterSequence(Integer chapterSequence) {
        this.chapterSequence = chapterSequence;
    }
}
