/*
 * Gson-mapped pair of question id and option id, whose wire names are in PascalCase.
 */
package com.pelnerel.elearning.model

import com.google.gson.annotations.SerializedName

data class QuizDataModel(
        @SerializedName("QuestionId") var questionId: String? = null,
        @SerializedName("OptionId") var optionId: String? = null)
