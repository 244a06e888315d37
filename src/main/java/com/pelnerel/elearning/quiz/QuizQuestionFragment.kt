/*
 * Shows one multiple-choice question taken from the hosting QuizActivity's question list, and
 * writes the user's choice back into that shared list. newInstance stores the pager and the
 * question index. onCreateView inflates the layout, runs bindQuestion to fill the text, background
 * and up to four radio buttons, then installs a check listener. On each check, the listener clears
 * the select, wrong and correct flags on every option of the question. It then marks the chosen
 * option and compares it with the first option flagged correct. For a "quiz" type, a wrong choice
 * makes the pager show an answer dialog.
 */
package com.pelnerel.elearning.quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.pelnerel.elearning.R
import com.pelnerel.elearning.bindings.QuestionBinding
import com.pelnerel.elearning.model.OptionModel

class QuizQuestionFragment : Fragment() {
    /**
     * Assigned in onCreateView; bindQuestion and the check listener both read it, so neither may
     * run before inflation.
     */
    private lateinit var binding: QuestionBinding
    /**
     * Pager set through newInstance; bindQuestion uses its activity to load drawables, so it must
     * be set before the view is created.
     */
    private var quizView: QuizPagerFragment? = null
    /**
     * Position of this fragment's question in the activity's questions list; starts at 0 until
     * newInstance overwrites it.
     */
    var questionIndex = 0

    fun setQuizView(mQuizView: QuizPagerFragment?) {
        quizView = mQuizView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_question, container, false)
        bindQuestion()
        // The reset loop below keeps the flags on at most the current choice: switching from b) to
        // c) clears b)'s isSelect and isWrong before c) is marked.
        binding.rgOptions.setOnCheckedChangeListener { _, checkedId ->
            for (m in (activity as QuizActivity).questions[questionIndex].mOption!!.indices) {
                (activity as QuizActivity).questions[questionIndex].mOption!![m].isSelect =
                    false
                (activity as QuizActivity).questions[questionIndex].mOption!![m].isWrong =
                    false
                (activity as QuizActivity).questions[questionIndex].mOption!![m].isCorrect =
                    false
            }
            // rbOne to rbFour map to option indices 0 to 3; any other id, such as -1 when the
            // group is cleared, leaves every option with all flags false.
            when (checkedId) {
                R.id.rbOne -> {
                    (activity as QuizActivity).questions[questionIndex].mOption!![0].isSelect =
                        true
                    // Gathers every option whose inner option is flagged correct, but only the
                    // first is compared. Example: options [A, B(correct), C] and rbOne checked
                    // gives activeOption = [B]; B.option differs from A.option, so A.isWrong
                    // becomes true and the dialog shows B.
                    val activeOption = ArrayList<OptionModel>()
                    for (d in (activity as QuizActivity).questions[questionIndex].mOption!!) {
                        if (d.option!!.isCorrect) {
                            activeOption.add(d)
                        }
                    }
                    // With no correct option, the pick only sets isSelect; neither isWrong nor
                    // isCorrect changes.
                    if (activeOption.isNotEmpty()) {
                        // Compares the inner option objects with !=, that is with equals, not with
                        // list positions.
                        if (activeOption[0].option != (activity as QuizActivity).questions[questionIndex].mOption!![0].option) {
                            (activity as QuizActivity).questions[questionIndex].mOption!![0].isWrong =
                                true
                            // The dialog is shown only when the first quizData entry's type equals
                            // "quiz" ignoring case; other types record isWrong without any prompt.
                            if ((activity as QuizActivity).quizData[0].type.equals(
                                    "quiz",
                                    ignoreCase = true
                                )
                            ) {
                                ((activity as QuizActivity).pagerFragment as QuizPagerFragment).showAnswerDialog(
                                    false,
                                    questionIndex,
                                    activeOption[0].option
                                )
                            }
                        } else {
                            (activity as QuizActivity).questions[questionIndex].mOption!![0].isCorrect =
                                true
                        }
                    }
                }
                // Same steps as the rbOne branch, applied to option index 1.
                R.id.rbTwo -> {
                    (activity as QuizActivity).questions[questionIndex].mOption!![1].isSelect =
                        true
                    val activeOption = ArrayList<OptionModel>()
                    for (d in (activity as QuizActivity).questions[questionIndex].mOption!!) {
                        if (d.option!!.isCorrect) {
                            activeOption.add(d)
                        }
                    }
                    if (activeOption.isNotEmpty()) {
                        if (activeOption[0].option != (activity as QuizActivity).questions[questionIndex].mOption!![1].option) {
                            (activity as QuizActivity).questions[questionIndex].mOption!![1].isWrong =
                                true
                            if ((activity as QuizActivity).quizData[0].type.equals(
                                    "quiz",
                                    ignoreCase = true
                                )
                            ) {
                                ((activity as QuizActivity).pagerFragment as QuizPagerFragment).showAnswerDialog(
                                    false,
                                    questionIndex,
                                    activeOption[0].option
                                )
                            }
                        } else {
                            (activity as QuizActivity).questions[questionIndex].mOption!![1].isCorrect =
                                true
                        }
                    }
                }
                // Same steps as the rbOne branch, applied to option index 2.
                R.id.rbThree -> {
                    (activity as QuizActivity).questions[questionIndex].mOption!![2].isSelect =
                        true
                    val activeOption = ArrayList<OptionModel>()
                    for (d in (activity as QuizActivity).questions[questionIndex].mOption!!) {
                        if (d.option!!.isCorrect) {
                            activeOption.add(d)
                        }
                    }
                    if (activeOption.isNotEmpty()) {
                        if (activeOption[0].option != (activity as QuizActivity).questions[questionIndex].mOption!![2].option) {
                            (activity as QuizActivity).questions[questionIndex].mOption!![2].isWrong =
                                true
                            if ((activity as QuizActivity).quizData[0].type.equals(
                                    "quiz",
                                    ignoreCase = true
                                )
                            ) {
                                ((activity as QuizActivity).pagerFragment as QuizPagerFragment).showAnswerDialog(
                                    false,
                                    questionIndex,
                                    activeOption[0].option
                                )
                            }
                        } else {
                            (activity as QuizActivity).questions[questionIndex].mOption!![2].isCorrect =
                                true
                        }
                    }
                }
                // Same steps as the rbOne branch, applied to option index 3.
                R.id.rbFour -> {
                    (activity as QuizActivity).questions[questionIndex].mOption!![3].isSelect =
                        true
                    val activeOption = ArrayList<OptionModel>()
                    for (d in (activity as QuizActivity).questions[questionIndex].mOption!!) {
                        if (d.option!!.isCorrect) {
                            activeOption.add(d)
                        }
                    }
                    if (activeOption.isNotEmpty()) {
                        if (activeOption[0].option != (activity as QuizActivity).questions[questionIndex].mOption!![3].option) {
                            (activity as QuizActivity).questions[questionIndex].mOption!![3].isWrong =
                                true
                            if ((activity as QuizActivity).quizData[0].type.equals(
                                    "quiz",
                                    ignoreCase = true
                                )
                            ) {
                                ((activity as QuizActivity).pagerFragment as QuizPagerFragment).showAnswerDialog(
                                    false,
                                    questionIndex,
                                    activeOption[0].option
                                )
                            }
                        } else {
                            (activity as QuizActivity).questions[questionIndex].mOption!![3].isCorrect =
                                true
                        }
                    }
                }
            }
        }
        // Listener and bound content are both in place before the root is handed to the fragment
        // manager.
        return binding.root
    }

    /**
     * Reads the question through a cast of activity, so the fragment must be attached to a
     * QuizActivity when the view is created.
     */
    private fun bindQuestion() {
        binding.tvQuestion.text =
            (activity as QuizActivity).questions[questionIndex].mQuestion!!.questionName
        // A mandatory question gets background_mandatory and any other gets background_normal, so
        // both states set a drawable explicitly.
        if ((activity as QuizActivity).questions[questionIndex].mQuestion!!.isMandotory) binding.llScrollView.background =
            ContextCompat.getDrawable(quizView!!.requireActivity(), R.drawable.background_mandatory) else binding.llScrollView.background =
            ContextCompat.getDrawable(quizView!!.requireActivity(), R.drawable.background_normal)
        // Only indices 0 to 3 have a button; a fifth or later option gets no button. A button
        // whose index has no option keeps the visibility set by the layout.
        for (m in (activity as QuizActivity).questions[questionIndex].mOption!!.indices) {
            when (m) {
                0 -> {
                    binding.rbOne.visibility = View.VISIBLE
                    // The label is a letter prefix plus the option name, e.g. index 0 with name
                    // "Paris" gives "a) Paris".
                    binding.rbOne.text =
                        """a) ${(activity as QuizActivity).questions[questionIndex].mOption?.get(m)!!.option?.optionName}"""
                }
                1 -> {
                    binding.rbTwo.visibility = View.VISIBLE
                    binding.rbTwo.text =
                        """b) ${(activity as QuizActivity).questions[questionIndex].mOption?.get(m)!!.option?.optionName}"""
                }
                2 -> {
                    binding.rbThree.visibility = View.VISIBLE
                    binding.rbThree.text =
                        """c) ${(activity as QuizActivity).questions[questionIndex].mOption?.get(m)!!.option?.optionName}"""
                }
                3 -> {
                    binding.rbFour.visibility = View.VISIBLE
                    binding.rbFour.text =
                        """d) ${(activity as QuizActivity).questions[questionIndex].mOption?.get(m)!!.option?.optionName}"""
                }
            }
        }
    }

    companion object {
        /**
         * Sets the pager and index as plain fields on a fresh instance; both must be set before
         * the fragment creates its view.
         */
        fun newInstance(pager: QuizPagerFragment, questionIndex: Int): QuizQuestionFragment {
            val fragment = QuizQuestionFragment()
            fragment.setQuizView(pager)
            fragment.questionIndex = questionIndex
            return fragment
        }
    }
}
