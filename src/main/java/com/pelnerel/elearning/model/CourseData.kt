/*
 * Gson-mapped course holding its id, version and a mutable lesson list that starts empty.
 */
package com.pelnerel.elearning.model

import com.google.gson.annotations.SerializedName

data class CourseData(
		@SerializedName("CourseId") var courseId: String? = null,
		@SerializedName("Version") var version: String? = null,
        @SerializedName("Lessons") var lessons: MutableList<LessonData> = mutableListOf())
