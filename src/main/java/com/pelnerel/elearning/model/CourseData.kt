package com.pelnerel.elearning.model

/**
 * Lessons starts as an empty mutable list, so appending needs no null check.
 */
data class CourseData(
		var CourseId: String? = null,
		var Version: String? = null,
        var Lessons: MutableList<LessonData> = mutableListOf())
