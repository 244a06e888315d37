/*
 * Defines a Room entity for one answer option: its text, whether it is the right answer and its
 * explanation, tied to its question and quiz by id. Room reads and writes the private fields
 * through the accessor pairs.
 */
package com.pelnerel.elearning.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * An answer option of a question in OptionTable; explanation is the text shown after answering.
 */
@Entity(tableName = "OptionTable",
        indices = {@Index(name = "index_OptionTable_quizID_questionID_optionID", value = {"quizID", "questionID", "optionID"}, unique = true)})
public class OptionData {

    // optionID alone is the primary key, so an option id must be unique across all quizzes. The
    // unique index on quizID, questionID and optionID is therefore already implied by this key.
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "optionID")
    private String optionID;

    @NonNull
    @ColumnInfo(name = "quizID")
    private String quizID;

    @NonNull
    @ColumnInfo(name = "questionID")
    private String questionID;

    @ColumnInfo(name = "optionName")
    private String optionName;

    // The field is named correct but the column is isCorrect; Room maps it by the ColumnInfo name
    // and stores the boolean as INTEGER 0 or 1.
    @ColumnInfo(name = "isCorrect")
    private boolean correct;

    @ColumnInfo(name = "explanation")
    private String explanation;

    @NonNull
    public String getOptionID() {
        return optionID;
    }

    public void setOptionID(@NonNull String optionID) {
        this.optionID = optionID;
    }

    @NonNull
    public String getQuizID() {
        return quizID;
    }

    public void setQuizID(@NonNull String quizID) {
        this.quizID = quizID;
    }

    @NonNull
    public String getQuestionID() {
        return questionID;
    }

    public void setQuestionID(@NonNull String questionID) {
        this.questionID = questionID;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }
}
