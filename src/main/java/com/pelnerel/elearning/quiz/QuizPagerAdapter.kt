/*
 * Builds each question page through QuestionFragmentFactory with the given QuizPagerFragment and
 * position; the page count is fixed at construction, and only the current page's fragment is
 * resumed.
 */
package com.pelnerel.elearning.quiz

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class QuizPagerAdapter(private val mFragment: QuizPagerFragment, private val count: Int, manager: FragmentManager):
        FragmentPagerAdapter(manager,FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
       return QuestionFragmentFactory.createFragment(mFragment,position)
    }

    override fun getCount(): Int = count

    override fun getPageTitle(position: Int): CharSequence? {
        // Titles are 1-based: position 0 is "Question 1".
        return "Question ${position + 1}"
    }
}
