/*
 * This is a Room query result, not an entity. Room fills each field from the result column with
 * the same ColumnInfo name, so the join must select typeID, type, name, version, questionID,
 * questionName and isMandotory under exactly these names. A field whose column is absent keeps
 * null or false.
 */
package com.pelnerel.elearning.model;

import androidx.room.ColumnInfo;

/**
 * A question of a quiz together with the quiz it belongs to: a row of QuizTable joined with
 * QuestionTable.
 */
public class QuizEmbededData {

    @ColumnInfo(name = "typeID")
    private String typeID;

    /**
     * QuizActivity reads type from the first row alone to tell a quiz from a test, so every row of
     * one quiz is expected to carry the same type.
     */
    @ColumnInfo(name = "type")
    private String type;

    @ColumnInfo(name = "name")
    private String name;

    @ColumnInfo(name = "version")
    private String version;

    @ColumnInfo(name = "questionID")
    private String questionID;

    @ColumnInfo(name = "questionName")
    private String questionName;

    @ColumnInfo(name = "isMandotory")
    private boolean mandotory;

    public String getTypeID() {
        return typeID;
    }

    public void setTypeID(String typeID) {
        this.typeID = typeID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getQuestionID() {
        return questionID;
    }

    public void setQuestionID(String questionID) {
        this.questionID = questionID;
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
}
