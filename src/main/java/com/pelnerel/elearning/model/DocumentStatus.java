/*
 * Room entity for one user's last resume position in one document, stored together with the course
 * and lesson the document was opened from. Each id column is saved with its version, so a position
 * belongs to that exact set of versions. Nothing here reads JSON, so every value comes from code
 * on the device.
 */
package com.pelnerel.elearning.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The last reading position of a document chapter for a user, in DocumentStatus.
 */
@Entity(tableName = "DocumentStatus")
public class DocumentStatus {

    /**
     * With autoGenerate, an id of 0 on insert lets Room assign the next row id, so new rows need
     * not set it.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private int id;

    /**
     * Stored as text, with libraryVersion beside it naming which version of the document the
     * position applies to.
     */
    @ColumnInfo(name = "libraryID")
    private String libraryID;

    @ColumnInfo(name = "libraryVersion")
    private String libraryVersion;

    @ColumnInfo(name = "userID")
    private String userID;

    /**
     * An int position whose meaning is set by the reader that saves it; it is 0 until set.
     */
    @ColumnInfo(name = "lastResume")
    private int lastResume;

    /**
     * Course and lesson ids are kept with their versions, so positions for the same document under
     * different courses or lessons are separate rows.
     */
    @ColumnInfo(name = "courseID")
    private String courseID;

    @ColumnInfo(name = "courseVersion")
    private String courseVersion;

    @ColumnInfo(name = "lessonID")
    private String lessonID;

    @ColumnInfo(name = "lessonVersion")
    private String lessonVersion;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLibraryID() {
        return libraryID;
    }

    public void setLibraryID(String libraryID) {
        this.libraryID = libraryID;
    }

    public String getLibraryVersion() {
        return libraryVersion;
    }

    public void setLibraryVersion(String libraryVersion) {
        this.libraryVersion = libraryVersion;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getLastResume() {
        return lastResume;
    }

    public void setLastResume(int lastResume) {
        this.lastResume = lastResume;
    }

    public String getCourseID() {
        return courseID;
    }

    public void setCourseID(String courseID) {
        this.courseID = courseID;
    }

    public String getCourseVersion() {
        return courseVersion;
    }

    public void setCourseVersion(String courseVersion) {
        this.courseVersion = courseVersion;
    }

    public String getLessonID() {
        return lessonID;
    }

    public void setLessonID(String lessonID) {
        this.lessonID = lessonID;
    }

    public String getLessonVersion() {
        return lessonVersion;
    }

    public void setLessonVersion(String lessonVersion) {
        this.lessonVersion = lessonVersion;
    }
}
