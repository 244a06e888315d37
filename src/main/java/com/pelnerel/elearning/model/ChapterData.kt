package com.pelnerel.elearning.model

import com.google.gson.annotations.SerializedName

/**
 * Quiz result and score default to empty strings; other scalar fields start null. The wire names
 * stay PascalCase through @SerializedName.
 */
data class ChapterData(
		@SerializedName("ContentId") var contentId: String? = null,
        @SerializedName("Version") var version: String? = null,
        @SerializedName("Type") var type: String? = null,
        @SerializedName("Status") var status: String? = null,
        @SerializedName("CreatedOn") var createdOn: String? = null,
        @SerializedName("ModifiedOn") var modifiedOn: String? = null,
        @SerializedName("QuizResult") var quizResult: String? = "",
        @SerializedName("QuizScore") var quizScore: String? = "",
        @SerializedName("Quiz") var quiz: List<QuizDataModel> = mutableListOf(),
        @SerializedName("Sequence") var sequence: Int? = null)
