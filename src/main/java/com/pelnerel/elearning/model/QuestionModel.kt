/*
 * Pairs a QuizEmbededData question with its list of OptionModel answers; both start null.
 */
package com.pelnerel.elearning.model

class QuestionModel {
    var mQuestion: QuizEmbededData? = null
    var mOption: List<OptionModel>? = null
}
