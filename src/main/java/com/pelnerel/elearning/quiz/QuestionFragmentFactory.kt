/*
 * Passes the pager and the position to QuizQuestionFragment.newInstance, so each page knows its
 * pager and its question.
 */
package com.pelnerel.elearning.quiz

import androidx.fragment.app.Fragment

/**
 * Builds the page shown for one question of the quiz pager.
 */
object QuestionFragmentFactory {
    fun createFragment(pager: QuizPagerFragment, position: Int): Fragment {
        return QuizQuestionFragment.newInstance(pager, position)
    }
}
