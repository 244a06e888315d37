package com.pelnerel.elearning.model

/**
 * Links a question id to an option id; either may be null.
 */
data class QuizDataModel(
        var QuestionId: String? = null,
        var OptionId: String? = null)
