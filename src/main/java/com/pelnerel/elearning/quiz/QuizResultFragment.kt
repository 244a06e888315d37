/*
 * Shows the final counts for a finished quiz or test inside QuizActivity. onCreateView picks the
 * quiz or test layout by the first mQuizData entry's type. populateResults then tallies correct
 * and wrong options across the activity's question list. For a test, it also computes a percent
 * score and compares it with the pass mark from the quiz DAO. The three buttons either close the
 * activity or hand over to finishQuiz.
 */
package com.pelnerel.elearning.quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment

import com.pelnerel.elearning.R
import com.pelnerel.elearning.bindings.FragmentQuizResultBinding
import com.pelnerel.elearning.model.OptionModel

import java.util.ArrayList

class QuizResultFragment : Fragment(), View.OnClickListener {
    private var resultBinding: FragmentQuizResultBinding? = null

    private fun populateResults() {
        var correct = 0
        var wrong = 0
        for (questionModel in (activity as QuizActivity).getQuestionList()) {
            val correctOptions = ArrayList<OptionModel>()
            // Counts are per option, not per question: a question with two options flagged
            // isCorrect adds 2, and mOption must be non-null for every question.
            for (optionModel in questionModel.mOption!!) {
                if (optionModel.isCorrect) {
                    correctOptions.add(optionModel)
                }
            }
            val wrongOptions = ArrayList<OptionModel>()
            for (optionModel in questionModel.mOption!!) {
                if (optionModel.isWrong) {
                    wrongOptions.add(optionModel)
                }
            }
            if (correctOptions.isNotEmpty()) {
                correct += correctOptions.size
            }
            if (wrongOptions.isNotEmpty()) {
                wrong += wrongOptions.size
            }
        }
        // A test scores the share of correct answers in percent, rounded down: 3 of 3 give 100
        // and 2 of 3 give 66. For a test, an empty question list throws ArithmeticException.
        val questionCount = (activity as QuizActivity).getQuestionList().size
        // Unanswered is questions minus all flagged options, e.g. 5 questions, 3 correct and 1
        // wrong give 1.
        val unanswered =
            (activity as QuizActivity).getQuestionList().size - (correct + wrong)
        if ((activity as QuizActivity).mQuizData[0]
                        .type.equals("quiz", true)) {
            resultBinding!!.unAnswer.text = "$unanswered"
            resultBinding!!.answer.text = "$correct"
            resultBinding!!.wrong.text = "$wrong"
        } else {
            resultBinding!!.tvUCorrect.text = "$unanswered Unanswered"
            resultBinding!!.tvCorrect.text = "$correct Correct"
            resultBinding!!.tvICorrect.text = "$wrong Incorrect"
            val finalScore = 100 * correct / questionCount
            resultBinding!!.tvScore.text = "$finalScore%"
            val passMark = (activity as QuizActivity).mDownloadingManager?.getQuizDao()?.getPassMark(
                (activity as QuizActivity).mQuizData[0].typeID
            )
            // A missing manager, DAO or pass mark falls back to "0", so every score passes; a
            // non-numeric pass mark makes toInt throw NumberFormatException. For example, 66
            // against "70" shows Fail.
            if (finalScore >= (passMark?: "0").toInt()) {
                resultBinding!!.tvResult.text = " Pass"
            } else {
                resultBinding!!.tvResult.text = " Fail"
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The back button closes the activity directly, while both OK buttons go through
            // finishQuiz.
            R.id.backFbButton -> activity!!.finish()
            R.id.quizOkButton -> (activity as QuizActivity).finishQuiz()
            R.id.okButton -> (activity as QuizActivity).finishQuiz()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {
        resultBinding = DataBindingUtil.inflate(inflater,
                R.layout.fragment_quiz_result, container,false)
        if ((activity as QuizActivity).mQuizData[0]
                        .type.equals("quiz", true)) {
            resultBinding!!.llQuiz.visibility = View.VISIBLE
            resultBinding!!.llTest.visibility = View.GONE
            resultBinding!!.tvQTitle.text = (activity as QuizActivity).mQuizData[0].name
        } else {
            resultBinding!!.llTest.visibility = View.VISIBLE
            resultBinding!!.llQuiz.visibility = View.GONE
            resultBinding!!.tvTitle.text = (activity as QuizActivity).mQuizData[0].name + " Score"
        }
        // Runs after the visibility switch because it writes into the binding inflated just above.
        populateResults()
        resultBinding!!.backFbButton.setOnClickListener(this)
        resultBinding!!.quizOkButton.setOnClickListener(this)
        resultBinding!!.okButton.setOnClickListener(this)
        return resultBinding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment keeps no reference to its views once they are destroyed.
        resultBinding = null
    }
    }
