/*
 * Shows a quiz's instruction screen, reading all of its data from the hosting QuizActivity. Once
 * the view exists, it fills in the name and question count from mQuizData and renders the
 * instruction HTML with re-indented bullets. It also builds QuestionModel objects on an io thread
 * from each entry's options in the quiz DAO. The start button swaps in a fresh QuizPagerFragment.
 * mQuizData needs at least one entry, and the Disposable in loading ties the background load to
 * this view.
 */
package com.pelnerel.elearning.quiz

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.ScrollingMovementMethod
import android.text.style.BulletSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.pelnerel.elearning.R
import com.pelnerel.elearning.bindings.FragmentInstructionBinding
import com.pelnerel.elearning.exceptionlogger.AppBasedException
import com.pelnerel.elearning.model.OptionEmbededData
import com.pelnerel.elearning.model.OptionModel
import com.pelnerel.elearning.model.QuestionModel
import com.pelnerel.elearning.model.QuizEmbededData
import com.pelnerel.elearning.util.IndentedBulletSpan
import com.pelnerel.elearning.util.LiTagHandler
import com.pelnerel.elearning.util.Status

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class QuizInstructionFragment : Fragment() {
    /**
     * Set in onCreateView and read with !! by showInstructions and onViewCreated.
     */
    private var instructionBinding: FragmentInstructionBinding? = null
    private var loading: Disposable? = null

    /**
     * Truncates toward zero: at density 1.5, 3 dp gives 4.5 and returns 4.
     */
    private fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(), resources.displayMetrics).toInt()
    }

    private fun showInstructions() {
        val data = (activity as QuizActivity).getStagesData()!!
        // A null or empty instruction becomes a fixed placeholder, so fromHtml never gets null.
        val instructionString: String? = if (
            data.instruction.isNullOrEmpty()
        ) {
            "<p><b><i>No instructions</i></b></p>"
        } else {
            data.instruction
        }
        // Before Android N, LiTagHandler is passed as the tag handler, with no image getter.
        val spanned =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(instructionString, Html.FROM_HTML_MODE_LEGACY)
            } else {
            Html.fromHtml(instructionString, null, LiTagHandler())
            }
        // Copied into a builder because a Spanned cannot have spans removed or added.
        val text = SpannableStringBuilder(spanned)
        val bullets = text.getSpans(0, text.length, BulletSpan::class.java)
        for (bullet in bullets) {
            // Start and end are read before removeSpan, since a detached span reports -1 for both;
            // the replacement IndentedBulletSpan covers the same range.
            val start = text.getSpanStart(bullet)
            val end = text.getSpanEnd(bullet)
            text.removeSpan(bullet)
            text.setSpan(
                IndentedBulletSpan(dpToPx(3), dpToPx(6), 0),
                start,
                end,
                Spanned.SPAN_MARK_MARK
            )
        }
        instructionBinding!!.tvInstructionText.movementMethod = ScrollingMovementMethod()
        instructionBinding!!.tvInstructionText.text = text
        instructionBinding!!.tvInstructionText.setPadding(dpToPx(16), dpToPx(0), dpToPx(16), dpToPx(0))
    }

    fun loadQuestions() {
        // Each mQuizData entry is emitted on an io thread, so the DAO lookups in onNext stay off
        // the main thread.
        Observable.fromIterable((activity as QuizActivity).mQuizData)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<QuizEmbededData> {
                @SuppressLint("CheckResult")
                override fun onComplete() {}

                override fun onSubscribe(d: Disposable){
                    loading = d
                }

                override fun onNext(t: QuizEmbededData) {
                    val questionModel = QuestionModel()
                    questionModel.mQuestion = t
                    // With no downloading manager or no DAO, options stays null and the question
                    // gets an empty option list.
                    val options: List<OptionEmbededData>? =
                        (activity as QuizActivity).mDownloadingManager?.getQuizDao()?.let {
                            it.getOptions(t.typeID, t.questionID)
                        }
                    val optionModelList = ArrayList<OptionModel>()
                    options?.let {
                        for (option in it) {
                            val optionModel = OptionModel()
                            optionModel.option = option
                            optionModelList.add(optionModel)
                        }
                    }
                    // Questions are appended in mQuizData order; nothing here clears the list
                    // first.
                    questionModel.mOption = optionModelList
                    (activity as QuizActivity).getQuestionList().add(questionModel)
                }

                override fun onError(e: Throwable) {
                    // onError ends the stream, so entries after a failed lookup are never added;
                    // the error is only printed.
                    AppBasedException(e).printStackTrace()
                }
            })
    }

    /**
     * Status START and setCurrentQuestion(0) come first, and setQuestionFragment runs before
     * getQuestionFragment is read, so the replace shows this new pager.
     */
    fun startQuiz() {
        (activity as QuizActivity).updateStatus(Status.START.status, false)
        (activity as QuizActivity).setCurrentQuestion(0)
        (activity as QuizActivity).setQuestionFragment(QuizPagerFragment())
        val ft: FragmentTransaction = activity!!.supportFragmentManager.beginTransaction()
        ft.replace(R.id.container, (activity as QuizActivity).getQuestionFragment())
        // commitAllowingStateLoss commits even after the activity saved its state, though the swap
        // can then be lost on restore.
        ft.commitAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {
        instructionBinding = DataBindingUtil.inflate(inflater,
                            R.layout.fragment_instruction,
                    container,false)
        instructionBinding!!.backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                activity!!.finish()
            }
        })
        instructionBinding!!.startQuiz.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                startQuiz()
            }
        })
        // The first entry supplies the quiz name and type, so mQuizData must not be empty here.
        val size = (activity as QuizActivity).mQuizData.size
        val nameOfEmbededQuiz = (activity as QuizActivity).mQuizData[0].name
        instructionBinding!!.tvName.text = nameOfEmbededQuiz
        // For example, 5 entries give "5 Questions", whether or not loadQuestions has finished.
        instructionBinding!!.tvQuestionCount.text = "$size Questions"
        return instructionBinding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Compared with "quiz" ignoring case; any other type relabels the button "Start Test".
        if (!(activity as QuizActivity).mQuizData[0].type.equals("quiz", true)) {
            instructionBinding!!.startQuiz.text = "Start Test"
        }
        (activity as QuizActivity).setCurrentQuestion(0)
        showInstructions()
        loadQuestions()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The questions stop loading once this screen is gone.
        loading?.dispose()
    }
   }
