/*
 * Gson writes the course list under "Courses". The list starts empty, so an unfilled model sends
 * an empty array.
 */
package com.pelnerel.elearning.model

import com.google.gson.annotations.SerializedName

/**
 * One SaveUserProgress item: the courses whose lesson and chapter status is sent.
 */
class StatusResultModel {
    @field:SerializedName("Courses")
    var courses: List<CourseData> = ArrayList()
}
