/*
 * Gson-mapped lesson with id, version and sequence number, plus a mutable list of ChapterData
 * contents that starts empty.
 */
package com.pelnerel.elearning.model

import com.google.gson.annotations.SerializedName

data class LessonData(
		@SerializedName("LessonId") var lessonId: String? = null,
		@SerializedName("Version") var version: String? = null,
        @SerializedName("Sequence") var sequence: Int? = null,
        @SerializedName("Contents") var contents: MutableList<ChapterData> = mutableListOf())
