/*
 * Defines a Room entity for one quiz question: its text, its mandatory, active and deleted flags
 * and its creation and modification stamps, linked to its quiz by quizID. QuizEmbededData maps
 * questionID, questionName and isMandotory by these same column names, so renaming a column here
 * means renaming it there too.
 */
package com.pelnerel.elearning.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A question of a quiz in QuestionTable. The created/modified columns keep the server's names.
 */
@Entity(tableName = "QuestionTable",
        indices = {@Index(name = "index_QuestionTable_quizID_questionID", value = {"quizID", "questionID"}, unique = true)})
public class QuestionData {

    // questionID alone is the primary key, so question ids must be unique across quizzes. The
    // unique index on quizID and questionID is implied by that key.
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "questionID")
    private String questionID;

    @NonNull
    @ColumnInfo(name = "quizID")
    private String quizID;

    @ColumnInfo(name = "questionName")
    private String questionName;

    // The column keeps the spelling isMandotory. QuizEmbededData maps the same name, so both must
    // change together.
    @ColumnInfo(name = "isMandotory")
    private boolean mandotory;

    @ColumnInfo(name = "isActive")
    private boolean active;

    @ColumnInfo(name = "isDeleted")
    private boolean deleted;

    // Dates and user ids are kept as the strings the server sent, and nothing in this entity
    // parses them.
    @ColumnInfo(name = "created_on")
    private String created_on;

    @ColumnInfo(name = "created_by")
    private String created_by;

    @ColumnInfo(name = "modified_on")
    private String modified_on;

    @ColumnInfo(name = "modified_by")
    private String modified_by;

    @NonNull
    public String getQuestionID() {
        return questionID;
    }

    public void setQuestionID(@NonNull String questionID) {
        this.questionID = questionID;
    }

    @NonNull
    public String getQuizID() {
        return quizID;
    }

    public void setQuizID(@NonNull String quizID) {
        this.quizID = quizID;
    }

    public String getQuestionName() {
        return questionName;
    }

    public void setQuestionName(String questionName) {
        this.questionName = questionName;
    }

    public boolean isMandotory() {
        return mandotory;
    }

    public void setMandotory(boolean mandotory) {
        this.mandotory = mandotory;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getModified_on() {
        return modified_on;
    }

    public void setModified_on(String modified_on) {
        this.modified_on = modified_on;
    }

    public String getModified_by() {
        return modified_by;
    }

    public void setModified_by(String modified_by) {
        this.modified_by = modified_by;
    }
}
