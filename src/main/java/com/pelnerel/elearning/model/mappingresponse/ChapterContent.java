/*
 * Holds one chapter as Gson reads it from the master data: its type, version, order, the user's
 * status, instructions, time stamps and any quizzes. Gson builds it through the no-argument
 * constructor, so field initializers run first. A key absent from the reply keeps that default,
 * while a key present with null overwrites the default with null.
 */
package com.pelnerel.elearning.model.mappingresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A chapter inside a lesson of the master data, with the user's status in it and, for a quiz or
 * test chapter, the quiz.
 */
public class ChapterContent {

    @SerializedName("ContentId")
    private String contentId;

    @SerializedName("ContentType")
    private String contentType;

    @SerializedName("Version")
    private String version;

    @SerializedName("Sequence")
    private Integer sequence;

    // A chapter the server reports no status for has not been started.
    @SerializedName("UserStatus")
    private String userStatus = "new";

    @SerializedName("Instructions")
    private String instructions;

    @SerializedName("CreatedOn")
    private String createdOn;

    @SerializedName("ModifiedOn")
    private String modifiedOn;

    /**
     * This list has no initializer, so it is null when the key is missing. Callers must check it
     * before iterating.
     */
    @SerializedName("QuizContent")
    private List<QuizContent> quizContent;

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public String getVersion() {
        return version;
    }

    public Integer getSequence() {
        return sequence;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getModifiedOn() {
        return modifiedOn;
    }

    public List<QuizContent> getQuizContent() {
        return quizContent;
    }
}
