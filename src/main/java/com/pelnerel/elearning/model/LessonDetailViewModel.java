/*
 * Room entity for LessonTable whose fields Gson also fills from server JSON through their
 * SerializedName keys, so the same object serves both for parsing and for storage. The lesson id
 * is the primary key, and the two sequence values are kept as text.
 */
package com.pelnerel.elearning.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

/**
 * A lesson row of LessonTable, also read from the master data. lessonSequence and testSequence
 * were added by the version 3 migration.
 */
@Entity(tableName = "LessonTable")
public class LessonDetailViewModel {

    /**
     * Primary key, so each lesson id has one row; inserting one again clashes according to the
     * DAO's conflict strategy.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "lessonId")
    @SerializedName("LessonId")
    private String lessonId;

    @ColumnInfo(name = "lessonName")
    @SerializedName("LessonName")
    private String lessonName;

    @ColumnInfo(name = "lessonVersion")
    @SerializedName("LessonVersion")
    private String lessonVersion;

    /**
     * The no-argument constructor lets Gson keep this default, so a lesson whose JSON lacks
     * IsActive counts as active.
     */
    @ColumnInfo(name = "isActive")
    @SerializedName("IsActive")
    private boolean active = true;

    /**
     * Stored as text as received, not as a number.
     */
    @ColumnInfo(name = "lessonSequence")
    @SerializedName("LessonSequence")
    private String lessonSequence;

    /**
     * Also kept as text; it is null when the server sends no TestSequence.
     */
    @ColumnInfo(name = "testSequence")
    @SerializedName("TestSequence")
    private String testSequence;

    @NonNull
    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(@NonNull String lessonId) {
        this.lessonId = lessonId;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public String getLessonVersion() {
        return lessonVersion;
    }

    public void setLessonVersion(String lessonVersion) {
        this.lessonVersion = lessonVersion;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getLessonSequence() {
        return lessonSequence;
    }

    public void setLessonSequence(String lessonSequence) {
        this.lessonSequence = lessonSequence;
    }

    public String getTestSequence() {
        return testSequence;
    }

    public void setTestSequence(String testSequence) {
        this.testSequence = testSequence;
    }
}
