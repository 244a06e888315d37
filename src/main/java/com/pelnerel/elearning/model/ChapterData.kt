package com.pelnerel.elearning.model

/**
 * Quiz result and score default to empty strings, not null; other scalar fields start null.
 */
data class ChapterData(
		var ContentId: String? = null,
        var Version: String? = null,
        var Type: String? = null,
        var Status: String? = null,
        var CreatedOn: String? = null,
        var ModifiedOn: String? = null,
        var QuizResult: String = "",
        var QuizScore: String = "",
        var Quiz: MutableList<QuizDataModel> = mutableListOf(),
        var Sequence: Int? = null)
