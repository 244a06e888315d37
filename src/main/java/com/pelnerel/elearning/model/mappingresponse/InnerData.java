/*
 * Holds the four lists that Gson reads from the body of the master data reply. Each list starts
 * empty, so a missing key gives an empty list rather than null. The flat course, lesson and
 * chapter lists hold the catalogue entries, and courseMappingDetails nests, for each course, its
 * lessons and their chapters with the sequences that order them.
 */
package com.pelnerel.elearning.model.mappingresponse;

import com.google.gson.annotations.SerializedName;
import com.pelnerel.elearning.model.ChapterViewModel;
import com.pelnerel.elearning.model.CourseViewModel;
import com.pelnerel.elearning.model.LessonDetailViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of the master data: the courses, lessons and chapters, and for each course the
 * lessons and chapters it holds in order.
 */
public class InnerData {

    @SerializedName("Courses")
    private List<CourseViewModel> courses = new ArrayList<>();

    @SerializedName("Lessons")
    private List<LessonDetailViewModel> lessons = new ArrayList<>();

    @SerializedName("Chapters")
    private List<ChapterViewModel> chapters = new ArrayList<>();

    @SerializedName("CourseMappingDetails")
    private List<CourseMappingDetail> courseMappingDetails = new ArrayList<>();

    public List<CourseViewModel> getCourses() {
        return courses;
    }

    public List<LessonDetailViewModel> getLessons() {
        return lessons;
    }

    public List<ChapterViewModel> getChapters() {
        return chapters;
    }

    public List<CourseMappingDetail> getCourseMappingDetails() {
        return courseMappingDetails;
    }
}
