/*
 * Defines the Room entity that the quiz screen and the other viewers read and update to track a
 * user through a chapter. QuizActivity looks a row up by chapter id and version, user, and course
 * and lesson with their versions. It treats a null or "new" status as not started, which decides
 * both the start date it records and whether a START is sent. The row also carries the lesson's
 * ordering and retake rules and the quiz result and marks, so one read gives a viewer what it
 * needs to decide what to show.
 */
package com.pelnerel.elearning.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The progress of a user in one chapter (library item) of a lesson, in StageTable. A row is keyed
 * by library, course and lesson (each with its version) and the user. isWebSend is false while a
 * status change still has to reach the server; isOpen is 1 when the chapter may be opened.
 */
@Entity(tableName = "StageTable")
public class StagesData {

    /**
     * The generated id is only a row handle: rows are found by their key columns. Nothing in the
     * entity makes those columns unique, and QuizActivity takes the first row its lookup returns.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private int id;

    @ColumnInfo(name = "courseID")
    private String courseID;

    @ColumnInfo(name = "courseVersion")
    private String courseVersion;

    @ColumnInfo(name = "lessonID")
    private String lessonID;

    @ColumnInfo(name = "lessonVersion")
    private String lessonVersion;

    @ColumnInfo(name = "libraryID")
    private String libraryID;

    @ColumnInfo(name = "libraryVersion")
    private String libraryVersion;

    @ColumnInfo(name = "type")
    private String type;

    @ColumnInfo(name = "userID")
    private String userID;

    /**
     * QuizActivity reuses createdOn as the start date when a chapter that was already started is
     * attempted again, and falls back to an empty string when it is null.
     */
    @ColumnInfo(name = "createdOn")
    private String createdOn;

    @ColumnInfo(name = "modifiedOn")
    private String modifiedOn;

    /**
     * A null status, or "new" compared ignoring case, marks a chapter not yet started;
     * QuizActivity sends START only in that case.
     */
    @ColumnInfo(name = "status")
    private String status;

    /**
     * Stored as INTEGER 0 or 1, and a new object starts at false, meaning not yet sent.
     */
    @ColumnInfo(name = "isWebSend")
    private boolean webSend;

    // Resume point: the page of a PDF, the position of a video.
    @ColumnInfo(name = "lastResume")
    private int lastResume;

    /**
     * Boxed, so NULL is possible besides 0 and 1. Compare with equals, or check for null before
     * unboxing.
     */
    @ColumnInfo(name = "isOpen")
    private Integer isOpen;

    // Retake rule of the lesson's test ("start" resets the whole lesson on a fail).
    @ColumnInfo(name = "testAction")
    private String testSequence;

    // Attempt rule of the lesson ("order", "test_restricted").
    @ColumnInfo(name = "lessonSequence")
    private String lessonSequence;

    /**
     * Result and marks are kept as strings, so a mark of 80 reads back as "80" and needs parsing
     * before any arithmetic.
     */
    @ColumnInfo(name = "result")
    private String quizResult;

    @ColumnInfo(name = "marks")
    private String quizMarks;

    @ColumnInfo(name = "instruction")
    private String instruction;

    /**
     * chapterSequence and lessonOrderSequence are boxed; QuizActivity sends 0 for either one when
     * it is null.
     */
    @ColumnInfo(name = "chapterSequence")
    private Integer chapterSequence;

    @ColumnInfo(name = "lessonOrderSequence")
    private Integer lessonOrderSequence;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(String modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isWebSend() {
        return webSend;
    }

    public void setWebSend(boolean webSend) {
        this.webSend = webSend;
    }

    public int getLastResume() {
        return lastResume;
    }

    /**
     * An int, so a new row starts at 0, the beginning of a PDF or video.
     */
    public void setLastResume(int lastResume) {
        this.lastResume = lastResume;
    }

    public Integer getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(Integer isOpen) {
        this.isOpen = isOpen;
    }

    public String getTestSequence() {
        return testSequence;
    }

    public void setTestSequence(String testSequence) {
        this.testSequence = testSequence;
    }

    public String getLessonSequence() {
        return lessonSequence;
    }

    public void setLessonSequence(String lessonSequence) {
        this.lessonSequence = lessonSequence;
    }

    public String getQuizResult() {
        return quizResult;
    }

    public void setQuizResult(String quizResult) {
        this.quizResult = quizResult;
    }

    public String getQuizMarks() {
        return quizMarks;
    }

    public void setQuizMarks(String quizMarks) {
        this.quizMarks = quizMarks;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public Integer getChapterSequence() {
        return chapterSequence;
    }

    public void setChapterSequence(Integer chapterSequence) {
        this.chapterSequence = chapterSequence;
    }

    public Integer getLessonOrderSequence() {
        return lessonOrderSequence;
    }

    public void setLessonOrderSequence(Integer lessonOrderSequence) {
        this.lessonOrderSequence = lessonOrderSequence;
    }
}
