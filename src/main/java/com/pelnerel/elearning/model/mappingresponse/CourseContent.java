/*
 * Holds one lesson as Gson reads it from the master data: its id, version, place in the course,
 * opening and retake rules, type and chapters. Gson fills every field from its SerializedName key,
 * and the getters only read them, so the object does not change once parsed.
 */
package com.pelnerel.elearning.model.mappingresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A lesson inside a course of the master data, with its chapters (lesson content).
 * attemptSequence is the lesson's opening rule ("order", "test_restricted"); retakeMethod is its
 * test retake rule ("start" resets the whole lesson after a failed test).
 */
public class CourseContent {

    @SerializedName("ContentId")
    private String contentId;

    @SerializedName("Version")
    private String version;

    /**
     * Boxed, so a missing Sequence stays null.
     */
    @SerializedName("Sequence")
    private Integer sequence;

    @SerializedName("AttemptSequence")
    private String attemptSequence;

    @SerializedName("RetakeMethod")
    private String retakeMethod;

    @SerializedName("ContentType")
    private String contentType;

    /**
     * No initializer, so a lesson without a LessonContent key yields null rather than an empty
     * list.
     */
    @SerializedName("LessonContent")
    private List<ChapterContent> lessonContent;

    public String getContentId() {
        return contentId;
    }

    public String getVersion() {
        return version;
    }

    public Integer getSequence() {
        return sequence;
    }

    public String getAttemptSequence() {
        return attemptSequence;
    }

    public String getRetakeMethod() {
        return retakeMethod;
    }

    public String getContentType() {
        return contentType;
    }

    public List<ChapterContent> getLessonContent() {
        return lessonContent;
    }
}
