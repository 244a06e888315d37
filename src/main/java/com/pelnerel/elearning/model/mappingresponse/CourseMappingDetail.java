/*
 * Gson fills the id, version and lesson list by key. The list starts empty, so a course sent
 * without ContentList still yields an empty list, while an explicit null replaces it with null.
 */
package com.pelnerel.elearning.model.mappingresponse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A course of the master data with its lessons (content list) in order.
 */
public class CourseMappingDetail {

    @SerializedName("CourseId")
    private String courseId;

    @SerializedName("CourseVersion")
    private String courseVersion;

    @SerializedName("ContentList")
    private List<CourseContent> contentList = new ArrayList<>();

    public String getCourseId() {
        return courseId;
    }

    public String getCourseVersion() {
        return courseVersion;
    }

    public List<CourseContent> getContentList() {
        return contentList;
    }
}
