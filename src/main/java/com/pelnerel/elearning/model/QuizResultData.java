/*
 * Defines a Room entity for one answered or skipped question of a quiz attempt. It carries the
 * course, lesson and quiz ids with their versions, the chosen option, the user, a creation stamp
 * and a status. The table has no unique index, so each insert adds a new row under a generated
 * key, and repeated attempts become separate rows unless a DAO deletes older ones.
 */
package com.pelnerel.elearning.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One answer of a user to a quiz question, in QuizResultTable. optionID is empty for an unanswered
 * question. quizID and quizVersion are the id and version of the chapter that holds the quiz.
 */
@Entity(tableName = "QuizResultTable")
public class QuizResultData {

    /**
     * An object left at id 0 gets a fresh key from SQLite on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private int id;

    @NonNull
    @ColumnInfo(name = "courseID")
    private String courseID;

    @NonNull
    @ColumnInfo(name = "courseVersion")
    private String courseVersion;

    @NonNull
    @ColumnInfo(name = "lessonID")
    private String lessonID;

    @ColumnInfo(name = "lessonVersion")
    private String lessonVersion;

    @NonNull
    @ColumnInfo(name = "quizID")
    private String quizID;

    @NonNull
    @ColumnInfo(name = "quizVersion")
    private String quizVersion;

    @NonNull
    @ColumnInfo(name = "questionID")
    private String questionID;

    @NonNull
    @ColumnInfo(name = "optionID")
    private String optionID;

    @NonNull
    @ColumnInfo(name = "userID")
    private String userID;

    @NonNull
    @ColumnInfo(name = "createdOn")
    private String createdOn;

    @NonNull
    @ColumnInfo(name = "status")
    private String status;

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

    public String getQuizID() {
        return quizID;
    }

    public void setQuizID(String quizID) {
        this.quizID = quizID;
    }

    public String getQuizVersion() {
        return quizVersion;
    }

    public void setQuizVersion(String quizVersion) {
        this.quizVersion = quizVersion;
    }

    public String getQuestionID() {
        return questionID;
    }

    public void setQuestionID(String questionID) {
        this.questionID = questionID;
    }

    public String getOptionID() {
        return optionID;
    }

    public void setOptionID(String optionID) {
        this.optionID = optionID;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
