/*
 * Holds one question as Gson reads it from the master data, with its flags, its creation and
 * modification stamps and its options. The three flags are primitive booleans, so a missing or
 * null key leaves them false; a question sent without IsActive therefore reads as inactive. The
 * options list starts empty when its key is missing.
 */
package com.pelnerel.elearning.model.mappingresponse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A question of a quiz in the master data, with its options.
 */
public class QuizQuestionsContent {

    @SerializedName("QuestionId")
    private String questionId;

    @SerializedName("QuestionName")
    private String questionName;

    @SerializedName("IsMandatory")
    private boolean isMandatory;

    @SerializedName("IsActive")
    private boolean isActive;

    @SerializedName("IsDeleted")
    private boolean isDeleted;

    @SerializedName("CreatedBy")
    private String createdBy;

    @SerializedName("CreatedOn")
    private String createdOn;

    @SerializedName("ModifiedOn")
    private String modifiedOn;

    @SerializedName("ModifiedBy")
    private String modifiedBy;

    /**
     * Options keep the order of the JSON array.
     */
    @SerializedName("Options")
    private List<OptionsContent> options = new ArrayList<>();

    public String getQuestionId() {
        return questionId;
    }

    public String getQuestionName() {
        return questionName;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getModifiedOn() {
        return modifiedOn;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public List<OptionsContent> getOptions() {
        return options;
    }
}
