package com.pelnerel.elearning.model

/**
 * Sequence may be null; Contents starts as an empty mutable list, never null.
 */
data class LessonData(
		var LessonId: String? = null,
		var Version: String? = null,
        var Sequence: Int? = null,
        var Contents: MutableList<ChapterData> = mutableListOf())
