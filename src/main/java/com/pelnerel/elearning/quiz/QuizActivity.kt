/*
 * onCreate loads the chapter's quiz rows and the user's stage row. If either is missing it closes
 * at once with a message; otherwise it fixes the attempt's start date and shows the instructions.
 * The fragments drive the rest through the public setters: they move mCurrentStep, fill questions
 * and answers, set the score and result status, then call updateStatus and finishQuiz. Progress
 * goes out through ProgressSyncHelper, and every exit goes through closeQuiz, so
 * CourseSummaryActivity always receives the same result code.
 */
package com.pelnerel.elearning.quiz

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.pelnerel.elearning.ApplicationManager
import com.pelnerel.elearning.R
import com.pelnerel.elearning.activity.CourseSummaryActivity
import com.pelnerel.elearning.downloadexecution.DownloadingManager
import com.pelnerel.elearning.model.ChapterEmbedData
import com.pelnerel.elearning.model.ChapterViewModel
import com.pelnerel.elearning.model.CourseViewModel
import com.pelnerel.elearning.model.QuestionModel
import com.pelnerel.elearning.model.QuizDataModel
import com.pelnerel.elearning.model.QuizEmbededData
import com.pelnerel.elearning.model.StagesData
import com.pelnerel.elearning.util.AppUtils
import com.pelnerel.elearning.util.CustomDialogFragment
import com.pelnerel.elearning.util.ProgressSyncHelper
import com.pelnerel.elearning.util.Status
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Takes one quiz or test chapter. The instructions (QuizInstructionFragment), the question pager
 * (QuizPagerFragment) and the result (QuizResultFragment) replace each other in the container and
 * keep the quiz state here. Started for result by CourseSummaryActivity with the chapter, course
 * and lesson.
 */
class QuizActivity : AppCompatActivity() {

    /** The fragment in the container; the pager while the questions are shown. */
    @JvmField
    var currentFragment: Fragment? = null

    /** The quiz's question rows (QuizTable joined with QuestionTable). */
    var mQuizData: List<QuizEmbededData> = emptyList()

    /** Questions with their options, appended by QuizInstructionFragment on an io thread. */
    val questions: MutableList<QuestionModel> = CopyOnWriteArrayList()

    /** The answers of the last submit, sent with the COMPLETE status. */
    val answers: MutableList<QuizDataModel> = ArrayList()
    /**
     * Read from the intent in onCreate. The status methods unwrap it with !!, so they must not run
     * before onCreate has set it.
     */
    var mCourse: CourseViewModel? = null
    var mLessonID: String = ""
    var mLessonVersion: String = ""
    var mDownloadingManager: DownloadingManager? = null

    private lateinit var mChapter: ChapterViewModel
    private var mStagesData: StagesData? = null
    private var mUserId = ""
    /**
     * Set once in onCreate and sent as the start date with every status of this attempt.
     */
    private var mStartDate = ""
    /**
     * mScore and mResultStatus stay empty until the result fragment sets them. Both the completion
     * save and finishQuiz read them.
     */
    private var mScore = ""
    private var mResultStatus = ""
    /**
     * Set only from the send callback, so it turns true once the COMPLETE send has reported back.
     */
    private var mStatusSent = false

    /** -1 instructions, 0 questions, 1 result. Closing a dialog moves the pager on only at 0. */
    private var mCurrentStep = -1

    /** The question the pager starts at. */
    var mCurrentQuestion = 0
    /**
     * Kept apart from currentFragment, so the pager can still be reached after the result fragment
     * has taken the container.
     */
    private var mQuestionFragment: Fragment? = null
    private var mResultFragment: Fragment? = null

    /** The quiz rows under the name the pager and the question pages read. */
    val quizData: List<QuizEmbededData>
        get() = mQuizData

    val pagerFragment: Fragment?
        get() = mQuestionFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        // The quiz state lives in this activity, so a recreated activity starts again from the
        // instructions instead of restoring fragments without their state.
        super.onCreate(null)
        setContentView(R.layout.activity_quiz)
        AppUtils.setOrientationLock(true, this)
        val applicationManager = ApplicationManager.get(applicationContext)
        mDownloadingManager = applicationManager.downloadingManager
        mUserId = applicationManager.preferences.getString("user-pno", "")
        mCourse = intent.getParcelableExtra(CourseSummaryActivity.KEY_COURSE_DATA)
        mLessonID = intent.getStringExtra("KEY_LESSON_ID") ?: ""
        mLessonVersion = intent.getStringExtra("KEY_LESSON_VERSION") ?: ""
        // Unwrapped with !!, so a start without the quiz extra throws here, whereas the lesson
        // extras default to empty strings.
        mChapter = intent.getParcelableExtra<ChapterEmbedData>(KEY_QUIZ_DATA)!!.chapter

        // A quiz is stored under the id of the chapter that carries it.
        mQuizData = mDownloadingManager!!.getQuizDao().getQuizQuestions(mChapter.chapterId)
        // Only the first matching stage row is used. None means this user has no progress row for
        // the chapter in this lesson.
        mStagesData = mDownloadingManager!!.stagesDao().getStagesForChapter(
            mChapter.chapterId, mChapter.version, mUserId, mCourse!!.courseId,
            mCourse!!.courseVersion, mLessonID, mLessonVersion
        ).firstOrNull()
        // Both checks come before anything reads mQuizData[0] or unwraps mStagesData, so
        // contentType() and the status methods can rely on them.
        if (mStagesData == null || mQuizData.isEmpty()) {
            val message = if (mStagesData == null) R.string.chapter_msg_not_available else R.string.quiz_msg_no_questions
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            // closeQuiz sets the same result code as a normal finish, so the caller gets one code
            // either way.
            closeQuiz()
            return
        }
        val status = mStagesData!!.status
        // An attempt on a chapter started before keeps that start date.
        mStartDate = if (status == null || status.equals("new", true)) {
            AppUtils.getTodayDateString()
        } else {
            // A started chapter with no createdOn gives an empty start date.
            mStagesData!!.createdOn ?: ""
        }

        currentFragment = QuizInstructionFragment()
        supportFragmentManager.beginTransaction().replace(R.id.container, currentFragment!!).commit()
    }

    fun getQuizMode(): Int = mCurrentStep

    fun getQuestionList(): MutableList<QuestionModel> = questions

    fun getStagesData(): StagesData? = mStagesData

    fun setCurrentStep(step: Int) {
        mCurrentStep = step
    }

    fun setCurrentQuestion(index: Int) {
        mCurrentQuestion = index
    }

    fun setQuestionFragment(fragment: Fragment) {
        mQuestionFragment = fragment
        currentFragment = fragment
    }

    /**
     * Throws if called before setQuestionFragment, so the pager must have registered itself first.
     */
    fun getQuestionFragment(): Fragment = mQuestionFragment!!

    fun setResultFragment(fragment: Fragment) {
        mResultFragment = fragment
        currentFragment = fragment
    }

    fun resultFragment(): Fragment = mResultFragment!!

    fun setScore(score: String) {
        mScore = score
    }

    fun setResultStatus(status: String) {
        mResultStatus = status
    }

    /**
     * START is recorded and sent only for a chapter still new, as the other viewers do. The
     * completion (after setScore and setResultStatus) is kept locally at once, so leaving from the
     * result screen leaves it for the next pending sync; finishQuiz sends it.
     */
    fun updateStatus(status: String, isCompleted: Boolean) {
        // Both !! unwraps rely on onCreate having returned normally, which is the only path that
        // puts a fragment on screen.
        val stage = mStagesData!!
        val course = mCourse!!
        if (isCompleted) {
            // This is only a DAO write. It passes the start date, today's date, the chapter, user,
            // course and lesson keys, then the result status and score, which must already be set.
            mDownloadingManager!!.stagesDao().saveQuizStatus(
                contentType(), status, mStartDate, AppUtils.getTodayDateString(), mChapter.chapterId,
                mChapter.version, mUserId, course.course_ID, course.courseVersion, mLessonID,
                mLessonVersion, 0, false, mResultStatus, mScore
            )
        } else if (stage.status == null || stage.status.equals("new", true)) {
            // A chapter already started or completed skips this branch, so retrying a quiz sends
            // no second START.
            ProgressSyncHelper.saveAndSendQuizStatus(
                this, mDownloadingManager!!, null, mStartDate, "", status, 0, course.course_ID,
                course.courseVersion, mLessonID, mLessonVersion, mChapter.chapterId, mChapter.version,
                contentType(), mUserId, null, null, null, "", "", null,
                stage.lessonOrderSequence ?: 0, stage.chapterSequence ?: 0
            )
        }
    }

    /**
     * Records and sends COMPLETE with the answers, the result and the score, then returns to the
     * course summary. Once sent, a second call only returns.
     */
    fun finishQuiz() {
        if (mStatusSent) {
            closeQuiz()
            return
        }
        val stage = mStagesData!!
        val course = mCourse!!
        // Passes a copy of answers, so the list can change afterwards without touching what was
        // handed over. onStatusSent is passed as the callback that closes the screen.
        ProgressSyncHelper.saveAndSendQuizStatus(
            this, mDownloadingManager!!, null, mStartDate, AppUtils.getTodayDateString(),
            Status.COMPLETE.status, 0, course.course_ID, course.courseVersion, mLessonID, mLessonVersion,
            mChapter.chapterId, mChapter.version, contentType(), mUserId, null, { onStatusSent() },
            true, mResultStatus, mScore, ArrayList(answers),
            stage.lessonOrderSequence ?: 0, stage.chapterSequence ?: 0
        )
    }

    /**
     * A failed test has just cleared its lesson and put up the reset alert: the result screen
     * stays under it, and its OK button then closes the quiz.
     */
    private fun onStatusSent() {
        mStatusSent = true
        // Runs pending transactions first, so a dialog the sync has just committed is already
        // among the fragments when they are checked.
        supportFragmentManager.executePendingTransactions()
        if (supportFragmentManager.fragments.none { it is CustomDialogFragment }) {
            closeQuiz()
        }
    }

    private fun closeQuiz() {
        setResult(CourseSummaryActivity.KEY_SELECTED_CHAPTER, Intent())
        finish()
    }

    /** "quiz" or "test", the content type the server and the pending sync expect. */
    private fun contentType(): String = (mQuizData[0].type ?: "quiz").lowercase()

    companion object {
        // The intent key for the ChapterEmbedData whose chapter this screen takes; onCreate reads
        // it with !!.
        const val KEY_QUIZ_DATA = "KEY_QUIZ_DATA"
    }
}
