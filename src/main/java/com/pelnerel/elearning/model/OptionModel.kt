/*
 * Wraps an option with selection and correct or wrong flags, all false initially.
 */
package com.pelnerel.elearning.model

class OptionModel {
    var option: OptionEmbededData? = null
    var isSelect: Boolean = false
    var isCorrect: Boolean = false
    var isWrong: Boolean = false
}
