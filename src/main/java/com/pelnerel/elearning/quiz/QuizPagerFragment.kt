/*
 * Shows a quiz as one pager page per question of the hosting QuizActivity, keeps the Previous,
 * Next and Submit buttons in step with the page, and turns the option flags into saved results and
 * a score. Questions, option flags, the answer list and the course and lesson identity all live on
 * the activity; the fragment holds only its binding and adapter. Next and Submit refuse to leave a
 * mandatory question with no selection and show an error dialog instead. submitQuiz saves one
 * result row per question, scores the attempt against the stored pass mark, marks the quiz
 * complete and swaps in the result fragment.
 */
package com.pelnerel.elearning.quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.pelnerel.elearning.ApplicationManager
import com.pelnerel.elearning.R
import com.pelnerel.elearning.bindings.FragmentQuizBinding
import com.pelnerel.elearning.model.OptionEmbededData
import com.pelnerel.elearning.model.QuizDataModel
import com.pelnerel.elearning.model.QuizResultData
import com.pelnerel.elearning.util.AppUtils
import com.pelnerel.elearning.util.CustomDialogFragment
import com.pelnerel.elearning.util.Status

/**
 * Hosts the quiz questions in a ViewPager and scores every question on submit; it must be attached
 * to a QuizActivity, since every call casts the activity.
 */
class QuizPagerFragment : Fragment(), ViewPager.OnPageChangeListener {
    private var viewCache: HashMap<Any, Any>? = null

    /**
     * Null until onCreateView assigns it; every method below reads it with !!, so calling
     * navigation or submit before the view exists throws.
     */
    var binding: FragmentQuizBinding? = null
        private set
    /**
     * Created in onCreateView with the question count and the activity's fragment manager; its
     * count is the upper bound that goToNextQuestion checks.
     */
    private var pagerAdapter: QuizPagerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned root to container
        // itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_quiz, container, false)
        // The page count is fixed to the question count at this point, so changing the list later
        // does not change the number of pages.
        pagerAdapter = QuizPagerAdapter(this@QuizPagerFragment, (activity as QuizActivity).questions.size, activity!!.supportFragmentManager)
        binding!!.questionPager.adapter = pagerAdapter
        // Opens on the activity's mCurrentQuestion rather than always on page 0.
        binding!!.questionPager.currentItem = (activity as QuizActivity).mCurrentQuestion
        // With this fragment registered, every scroll runs onPageScrolled, which rewrites the
        // question counter and the button visibility.
        binding!!.questionPager.addOnPageChangeListener(this@QuizPagerFragment)

        // Set Control Button Visibility
        if ((activity as QuizActivity).questions.size - 1 == 0) {  // Only One Question
            // This first layout of the buttons stands until the first scroll callback replaces it;
            // with one question Submit shows alone, since there is nowhere to move.
            binding!!.submitButton.visibility = View.VISIBLE
            binding!!.nextQuestion.visibility = View.GONE
            binding!!.prevQuestion.visibility = View.GONE
        } else {
            // With two or more questions the first page offers only Next.
            binding!!.prevQuestion.visibility = View.GONE
            binding!!.submitButton.visibility = View.GONE
            binding!!.nextQuestion.visibility = View.VISIBLE
        }

        // The title comes from the first quizData entry, so an empty quizData list throws here.
        binding!!.quizTitle.text = (activity as QuizActivity).quizData[0].name
        binding!!.prevQuestion.setOnClickListener { goToPreviousQuestion() }

        // Set Current Step To First
        (activity as QuizActivity).setCurrentStep(0)

        binding!!.nextQuestion.setOnClickListener {
            // Mandatory questions block Next until at least one option is selected; an empty
            // selection shows the error dialog instead.
            if ((activity as QuizActivity).questions[binding!!.questionPager.currentItem].mQuestion!!.isMandotory()) {
                // mOption must be non-null here, or !! throws; a question counts as answered once
                // any of its options has isSelect set.
                if ((activity as QuizActivity).questions[binding!!.questionPager.currentItem].mOption!!.filter { e -> e.isSelect }.isEmpty()) {
                    // The error dialog reuses the dialog_delete layout with its own binder and is
                    // not closed by a touch outside it.
                    CustomDialogFragment.newInstance(CustomDialogFragment.Builder(activity, NextErrorDialogBinder)
                            .setCanceledOnTouchOutside(false)
                            .setLayoutResId(R.layout.dialog_delete)).show(activity!!.supportFragmentManager, "")
                } else {
                    goToNextQuestion()
                }
            } else {
                // Optional questions move on whether or not anything is selected.
                goToNextQuestion()
            }
        }
        // Close ends the activity without saving anything; result rows are written only by
        // submitQuiz.
        binding!!.closeButton.setOnClickListener { activity!!.finish() }
        binding!!.submitButton.setOnClickListener {
            // Only the question on the current page is checked, which the visibility rules make
            // the last one; earlier pages are not rechecked here.
            if ((activity as QuizActivity).questions[binding!!.questionPager.currentItem].mQuestion!!.isMandotory()) {
                if ((activity as QuizActivity).questions[binding!!.questionPager.currentItem].mOption!!.filter { e -> e.isSelect }.isEmpty()) {
                    CustomDialogFragment.newInstance(CustomDialogFragment.Builder(activity, SubmitErrorDialogBinder)
                            .setCanceledOnTouchOutside(false)
                            .setLayoutResId(R.layout.dialog_delete)).show(activity!!.supportFragmentManager, "")
                } else {
                    submitQuiz()
                }
            } else {
                submitQuiz()
            }
        }
        return binding!!.root
    }

    /**
     * Unlike the error dialogs, this one can be dismissed by touching outside it.
     */
    fun showAnswerDialog(isShow: Boolean, questionIndex: Int, optionEmbededData: OptionEmbededData?): Unit {
        // The dialog content comes from an AnswerDialogBinder built around the given option data,
        // which may be null; each call shows a new dialog.
        CustomDialogFragment.newInstance(CustomDialogFragment.Builder(activity, AnswerDialogBinder(optionEmbededData))
                .setCanceledOnTouchOutside(true)
                .setLayoutResId(R.layout.dialog_quiz_answer)).show(activity!!.supportFragmentManager, "")
    }

    fun goToNextQuestion() {
        // With three questions: from page 1 nextItem is 2 and count 3 > 2, so the pager moves;
        // from page 2 nextItem is 3 and nothing changes.
        val nextItem = binding!!.questionPager.currentItem.plus(1)
        // Stops at the last page; past the adapter count nothing happens.
        if (pagerAdapter!!.count > nextItem) {
            binding!!.questionPager.currentItem = nextItem
        }
    }

    fun goToPreviousQuestion() {
        val prevItem = binding!!.questionPager.currentItem.minus(1)
        // Stops at the first page.
        if (prevItem > -1) {
            binding!!.questionPager.currentItem = prevItem
        }
    }

    fun goToNextIfAnswered() {
        // Unlike the Next button, this ignores whether the question is mandatory and moves on only
        // when some option has isSelect set.
        val mOption = (activity as QuizActivity).questions[binding!!.questionPager.currentItem].mOption

        // A null option list counts as unanswered, so the pager stays where it is.
        if(mOption != null && mOption.any { t -> t.isSelect }){
            goToNextQuestion()
        }
    }

    /**
     * Writes one result row per question, including unanswered ones, and then shows the result
     * screen.
     */
    fun submitQuiz() {
        // The dialog is shown and dismissed within this one call, around the database saves; the
        // answer list is then cleared so a repeated submit rebuilds it rather than appending.
        val progressDialog = AppUtils.createProgressDialog(activity as QuizActivity)
        progressDialog.setMessage("Calculating test result....")
        progressDialog.show()
        (activity as QuizActivity).answers.clear()

        // The score is the share of correct answers in percent, rounded down: three of three
        // score 100, two of three 66. An empty question list throws when it is worked out.
        val questionCount = (activity as QuizActivity).questions.size
        // Sum of options flagged correct over all questions; with four questions and three such
        // flags the score is 300 / 4 = 75, which passes a stored pass mark of 70 and fails one of
        // 80.
        var correctCount = 0
        (activity as QuizActivity).questions.forEach {
            // Both are built fresh per question: quizAnswer is added to the activity's answer
            // list, and quizResultData is the row saved through quizResultDao.
            val quizAnswer = QuizDataModel()
            val quizResultData = QuizResultData()
            // mCourse must be set on the activity, or !! throws; every row repeats the same
            // course, lesson and quiz identity.
            quizResultData.courseVersion = (activity as QuizActivity).mCourse!!.courseVersion
            quizResultData.courseID = (activity as QuizActivity).mCourse!!.course_ID
            quizResultData.lessonVersion = (activity as QuizActivity).mLessonVersion
            quizResultData.lessonID = (activity as QuizActivity).mLessonID
            // Quiz version and ID come from the first quizData entry, the same entry the title and
            // the pass-mark lookup use.
            quizResultData.quizVersion = (activity as QuizActivity).quizData.get(0).version
            quizResultData.quizID = (activity as QuizActivity).quizData.get(0).typeID
            // Every question must have a question ID, or this throws.
            quizResultData.questionID = it.mQuestion?.questionID!!
            // If no "user-pno" is stored, the user ID is an empty string.
            quizResultData.userID = ((activity as QuizActivity).application as ApplicationManager).preferences.getString(
                    "user-pno",
                    ""
            )
            // Every row is stamped completed with today's date from AppUtils, answered or not.
            quizResultData.status = "completed"
            quizResultData.createdOn = AppUtils.getTodayDateString()

            // Non-null here, since setting questionID above already threw on a null ID.
            quizAnswer.questionId = it.mQuestion?.questionID
            // Only options already flagged right or wrong count as chosen. If several are flagged,
            // only the first is stored.
            val selectedOptions: MutableList<String?> = it.mOption!!.filter { e -> e.isWrong || e.isCorrect }.map { e -> e.option?.optionID }.toMutableList()

            // The list is never null, so this only tests for emptiness; a flagged option whose
            // option or optionID is null throws at the !! below.
            if (!selectedOptions.isNullOrEmpty()) {
                quizAnswer.optionId = selectedOptions[0]
                quizResultData.optionID = selectedOptions[0]!!
            } else {
                // An unanswered question is saved with an empty option ID rather than being
                // skipped.
                quizAnswer.optionId = ""
                quizResultData.optionID = ""
            }

            (activity as QuizActivity).mDownloadingManager!!.quizResultDao().save(quizResultData)

            // Counts every option flagged correct, so a question with two such flags adds two to
            // the score.
            val selectCorrectOption = it.mOption!!.filter { e -> e.isCorrect }
            if (!selectCorrectOption.isNullOrEmpty()) {
                correctCount += selectCorrectOption.size
            }

            (activity as QuizActivity).answers.add(quizAnswer)
        }
        // Dismissed before the pass-mark lookup and scoring, which run with no progress shown.
        progressDialog.dismiss()

        // Get Pass Mark
        val passMark = (activity as QuizActivity).mDownloadingManager?.getQuizDao()?.getPassMark((activity as QuizActivity).quizData.get(0).typeID)

        // Set Final Score
        (activity as QuizActivity).setScore((100 * correctCount / questionCount).toString())
        // A missing pass mark counts as 0, so the attempt always passes. A non-numeric pass mark
        // throws NumberFormatException.
        if (100 * correctCount / questionCount >= (passMark ?: "0").toInt()) {
            (activity as QuizActivity).setResultStatus("pass")
        } else {
            (activity as QuizActivity).setResultStatus("fail")
        }
        (activity as QuizActivity).updateStatus(Status.COMPLETE.getStatus(), true)

        // Set Quiz Result Fragment
        (activity as QuizActivity).setResultFragment(QuizResultFragment())
        (activity as QuizActivity).setCurrentStep(1)
        // resultFragment() is read after setResultFragment, and the fragment it returns replaces
        // whatever R.id.container holds.
        val resultTransaction = activity!!.supportFragmentManager.beginTransaction()
        resultTransaction.replace(R.id.container, (activity as QuizActivity).resultFragment())
        // This commit still goes through if the activity state was already saved, but the result
        // screen may then be lost on restore.
        resultTransaction.commitAllowingStateLoss()
    }

    /**
     * Called repeatedly while a page is dragged, with position being the leftmost visible page.
     * The buttons therefore follow that page, not only the settled one.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // For position 0 with five questions this reads Question 1 of 5.
        binding!!.quizQuestion.text = "Question ${position + 1}" + " of " + (activity as QuizActivity).questions.size
        // Set Control Button Visibility
        if (position == 0) {
            if ((activity as QuizActivity).questions.size - 1 == 0) {  // Only One Question
                binding!!.submitButton.visibility = View.VISIBLE
                binding!!.nextQuestion.visibility = View.GONE
                binding!!.prevQuestion.visibility = View.GONE
            } else {
                binding!!.prevQuestion.visibility = View.GONE
                binding!!.submitButton.visibility = View.GONE
                binding!!.nextQuestion.visibility = View.VISIBLE
            }
        } else {
            // Submit appears only on the last page.
            if (position == (activity as QuizActivity).questions.size - 1) {
                binding!!.submitButton.visibility = View.VISIBLE
                binding!!.nextQuestion.visibility = View.GONE
                binding!!.prevQuestion.visibility = View.VISIBLE
            } else {
                // Middle pages show both Previous and Next.
                binding!!.prevQuestion.visibility = View.VISIBLE
                binding!!.submitButton.visibility = View.GONE
                binding!!.nextQuestion.visibility = View.VISIBLE
            }
        }
    }

    override fun onPageSelected(position: Int) {
        // For the selected page callback to ViewPager.OnPageChangeListener
    }

    override fun onPageScrollStateChanged(state: Int) {
        // For the state change callback to ViewPager.OnPageChangeListener
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearViewCache()
    }

    /**
     * Does nothing while viewCache is null.
     */
    fun clearViewCache(): Unit {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }
}
