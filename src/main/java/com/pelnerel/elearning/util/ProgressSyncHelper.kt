/*
 * Keeps learner progress in step between the local stages table and the server, through stagesDao
 * writes and apiManager().saveUserProgress posts. Every post carries one StatusResultModel. Its
 * courses hold lessons, and each lesson holds ChapterData contents. The single-item senders build
 * one branch of that tree, while syncPendingStatus builds it from all unsynced rows. Replies go to
 * StatusSyncObserver, StatusSyncNoQuizObserver or ResubmitObserver, which flag rows with
 * updateSyncStatus and, after failed tests, call back into clearLessonProgress or
 * resubmitFailedCourses.
 */
package com.pelnerel.elearning.util

import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.pelnerel.elearning.ApplicationManager
import com.pelnerel.elearning.R
import com.pelnerel.elearning.downloadexecution.DownloadingManager
import com.pelnerel.elearning.model.ChapterData
import com.pelnerel.elearning.model.CourseData
import com.pelnerel.elearning.model.CourseFailData
import com.pelnerel.elearning.model.LessonData
import com.pelnerel.elearning.model.QuizDataModel
import com.pelnerel.elearning.model.StagesData
import com.pelnerel.elearning.model.StatusResultModel
import com.pelnerel.elearning.network.NetworkCallManager
import com.pelnerel.elearning.util.CompletionListener
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

object ProgressSyncHelper {

    /**
     * Stores a quiz or test outcome locally, then posts it for this content item when online. The
     * local write comes before any network check, so the result is kept even offline or when the
     * request fails. Online, the progress dialog stays up until StatusSyncObserver handles the
     * reply. Offline, the listeners are told at once. It creates and shows a dialog, so it must
     * run on the activity's UI thread.
     */
    fun saveAndSendQuizStatus(
        mContext: AppCompatActivity, mDownloadingManager: DownloadingManager,
        mDisposable: Disposable?, mStartedDate: String, mModifiedDate: String,
        status: String, mLastResume: Int, mCourseId: String, mCourseVersion: String,
        mLessonID: String, mLessonVersion: String, mContentID: String, mContentVersion: String,
        mContentType: String, mUserId: String, mCompletionListener: CompletionListener?,
        mCompletionListenerKotlin: ((Boolean) -> Unit)?,
        mIsLessonCompleted: Boolean?, mQuizResult: String?, mQuizMarks: String?
        , mQuizInputs: List<QuizDataModel>?, mLessonSequence: Int, mChapterSequence: Int
    ) {
        // The DAO's argument order differs from this method's: content type and status come first,
        // and mLastResume follows the lesson ids.
        mDownloadingManager.stagesDao()
            .saveQuizStatus(
                mContentType, status, mStartedDate, mModifiedDate, mContentID, mContentVersion,
                mUserId, mCourseId, mCourseVersion, mLessonID, mLessonVersion, mLastResume,
                false, mQuizResult, mQuizMarks
            )
        if (NetworkUtils.isConnected(mContext)) {
            val progress = AppUtils.createProgressDialog(mContext)
            progress.setMessage("Sending status")
            progress.show()

            // Builds a one-branch payload: one course holding one lesson holding this single
            // content item, each list with exactly one element.
            val mainData = ArrayList<StatusResultModel>()
            val courseData = ArrayList<CourseData>()
            val lessonData = ArrayList<LessonData>()
            val chapterData = ArrayList<ChapterData>()

            val chapters = ChapterData()
            chapters.contentId = mContentID
            chapters.version = mContentVersion
            chapters.type = mContentType
            chapters.status = status
            // Timestamps are sent as null; ids, status, sequence and quiz fields describe the
            // item.
            chapters.modifiedOn = null
            chapters.createdOn = null
            // A null result or null marks are sent as empty strings.
            chapters.quizResult = mQuizResult ?: ""
            chapters.quizScore = mQuizMarks ?: ""
            // With null inputs, the quiz field keeps whatever value ChapterData starts with.
            if(mQuizInputs != null) {
                chapters.quiz = mQuizInputs
            }
            chapters.sequence = mChapterSequence

            chapterData.add(chapters)

            val lessons = LessonData()
            lessons.lessonId = mLessonID
            lessons.version = mLessonVersion
            lessons.sequence = mLessonSequence
            lessons.contents = chapterData

            lessonData.add(lessons)

            val cData = CourseData()
            cData.courseId = mCourseId
            cData.version = mCourseVersion
            cData.lessons = lessonData

            courseData.add(cData)

            val chapterResult = StatusResultModel()
            chapterResult.courses = courseData
            mainData.add(chapterResult)

            // StatusSyncObserver dismisses the dialog and flags this one row as synced. On a
            // "fail" result it clears the lesson before calling the listeners.
            mDownloadingManager.apiManager().saveUserProgress(
                mContext,
                StatusSyncObserver(
                    progress, mContext, mDownloadingManager, mContentID, mContentVersion,
                    mUserId, mCourseId, mCourseVersion, mLessonID, mLessonVersion, mQuizResult,
                    mCompletionListener, mIsLessonCompleted, mCompletionListenerKotlin
                ), mainData
            )

        } else {
            // Offline, both listeners run immediately with mIsLessonCompleted, where null counts
            // as false.
            mCompletionListener?.completed(mIsLessonCompleted ?: false)
            if (mCompletionListenerKotlin != null) mCompletionListenerKotlin(
                mIsLessonCompleted ?: false
            )
        }
    }

    /**
     * Posts a non-quiz status for one content item, using the same one-branch payload as
     * saveAndSendQuizStatus but without quiz result or score. Unlike that method, it writes
     * nothing to stagesDao first. Only a successful reply changes the database, through
     * updateSyncStatus in StatusSyncNoQuizObserver.
     */
    fun saveAndSendStatus(
        mContext: AppCompatActivity, mDownloadingManager: DownloadingManager,
        mDisposable: Disposable?, mStartedDate: String, mModifiedDate: String,
        status: String, mLastResume: Int, mCourseId: String, mCourseVersion: String,
        mLessonID: String, mLessonVersion: String, mContentID: String, mContentVersion: String,
        mContentType: String, mUserId: String, internet: Boolean,
        mCompletionListener: CompletionListener?, mCompletionListenerKotlin: ((Boolean) -> Unit)?,
        mIsLessonCompleted: Boolean?,
        mQuizInputs: List<QuizDataModel>?, mLessonSequence: Int, mChapterSequence: Int
    ) {
        if (NetworkUtils.isConnected(mContext)) {
            val progress = AppUtils.createProgressDialog(mContext)
            progress.setMessage("Sending status")
            progress.show()

            val mainData = ArrayList<StatusResultModel>()
            val courseData = ArrayList<CourseData>()
            val lessonData = ArrayList<LessonData>()
            val chapterData = ArrayList<ChapterData>()

            val chapters = ChapterData()
            chapters.contentId = mContentID
            chapters.version = mContentVersion
            chapters.type = mContentType
            chapters.status = status
            chapters.modifiedOn = null
            chapters.createdOn = null
            if(mQuizInputs != null) {
                chapters.quiz = mQuizInputs
            }
            chapters.sequence = mChapterSequence

            chapterData.add(chapters)

            val lessons = LessonData()
            lessons.lessonId = mLessonID
            lessons.version = mLessonVersion
            lessons.sequence = mLessonSequence
            lessons.contents = chapterData

            lessonData.add(lessons)

            val cData = CourseData()
            cData.courseId = mCourseId
            cData.version = mCourseVersion
            cData.lessons = lessonData

            courseData.add(cData)

            val chapterResult = StatusResultModel()
            chapterResult.courses = courseData
            mainData.add(chapterResult)

            // StatusSyncNoQuizObserver never clears lesson progress; it only flags the row and
            // notifies the listeners.
            mDownloadingManager.apiManager().saveUserProgress(
                mContext,
                StatusSyncNoQuizObserver(
                    progress, mContext, mDownloadingManager, mContentID, mContentVersion,
                    mUserId, mCourseId, mCourseVersion, mLessonID, mLessonVersion,
                    mCompletionListener, mIsLessonCompleted, mCompletionListenerKotlin
                ), mainData
            )

        } else {
            // Same offline path as the quiz variant: the listeners run at once, with null treated
            // as false.
            mCompletionListener?.completed(mIsLessonCompleted ?: false)
            if (mCompletionListenerKotlin != null) mCompletionListenerKotlin(
                mIsLessonCompleted ?: false
            )
        }
    }

    /**
     * Maps the response code through NetworkCallManager.toResponseType and returns true only for
     * SUCCESS. For any other type, the server message is shown as a toast by a ToastRunnable
     * posted to the activity's UI thread, so this can be called from a background thread.
     */
    fun showResponseMessageOnUi(
        mContext: AppCompatActivity, responseCode: Int, responseMessage: String?
    ): Boolean {
        val responseType = NetworkCallManager.toResponseType(responseCode)
        val isSuccess = responseType == NetworkCallManager.ResponseType.SUCCESS
        if (!isSuccess) {
            mContext.runOnUiThread(
                ToastRunnable(
                    mContext,
                    responseMessage
                )
            )
        }
        return isSuccess
    }

    /**
     * Same check as showResponseMessageOnUi, but for a plain Context. The toast is made on the
     * calling thread, which therefore needs a Looper. Identity comparison on an enum constant
     * gives the same result as equality.
     */
    fun checkResponseToast(
        mContext: Context, responseCode: Int, responseMessage: String?
    ): Boolean {
        val responseType = NetworkCallManager.toResponseType(responseCode)
        val isSuccess = responseType === NetworkCallManager.ResponseType.SUCCESS
        if (!isSuccess) {
            Toast.makeText(mContext, responseMessage, Toast.LENGTH_SHORT).show()
        }
        return isSuccess
    }

    fun ignoreDisposable(disposable: Disposable?) {
        // Disposables are not tracked.
    }

    /**
     * Writes status, start and modified dates and the resume position for one content row through
     * stagesDao, with no network call. The DAO takes status first and the ids after the dates.
     */
    fun saveLocalStatus(
        mDownloadingManager: DownloadingManager,
        mStartedDate: String, mModifiedDate: String, status: String, mCourseId: String,
        mCourseVersion: String, mLessonID: String, mLessonVersion: String,
        mContentID: String, mContentVersion: String, mUserId: String, mLastResume: Int
    ) {
        mDownloadingManager.stagesDao()
            .saveStatus(
                status, mStartedDate, mModifiedDate, mContentID, mContentVersion, mUserId,
                mCourseId, mCourseVersion, mLessonID, mLessonVersion, mLastResume
            )

    }

    /**
     * Updates only the status of one content row, keyed by content, user, course and lesson ids
     * and versions.
     */
    fun saveLocalContentStatus(
        mDownloadingManager: DownloadingManager,
        status: String, mCourseId: String,
        mCourseVersion: String, mLessonID: String, mLessonVersion: String,
        mContentID: String, mContentVersion: String, mUserId: String
    ) {
        mDownloadingManager.stagesDao()
            .updateContentStatus(
                status, mContentID, mContentVersion, mUserId,
                mCourseId, mCourseVersion, mLessonID, mLessonVersion
            )

    }

    /**
     * Stores a progress value for one content row; unlike the status writers, the key has no user
     * id.
     */
    fun saveLocalProgress(
        mDownloadingManager: DownloadingManager, mProgress: Int,
        mContentID: String, mContentVersion: String, mCourseId: String, mCourseVersion: String,
        mLessonID: String, mLessonVersion: String
    ) {
        mDownloadingManager.stagesDao()
            .updateProgress(
                mProgress, mContentID, mContentVersion, mCourseId,
                mCourseVersion, mLessonID, mLessonVersion
            )
    }

    /**
     * Pushes every unsynced stage row that has left the "new" state in one batched request.
     * ResubmitObserver then flags exactly those rows and resets lessons whose tests failed. DAO
     * reads run on the calling thread, and toasts are made there too.
     */
    fun syncPendingStatus(context: Context) {

        val applicationManager = ApplicationManager.get(context)
        val mDownloadingManager = applicationManager.downloadingManager
        // These are the rows whose sync flag is false. A null or empty result means nothing is
        // shown or sent.
        val statusList = mDownloadingManager.stagesDao()
            .getStagesBySyncStatus(false)
        val failCourseList = ArrayList<CourseFailData>()
        if (!statusList.isNullOrEmpty()) {

            val trackingList = ArrayList<StagesData>()
            for (item in statusList) {
                // Rows still "new" (exact, case-sensitive match) are left out of the payload and
                // stay unsynced.
                if (item.status != "new")
                    trackingList.add(item)
            }
            // groupBy keeps first-appearance order. Example: rows (C1,L1,a), (C1,L2,b), (C2,L1,c),
            // (C1,L1,d) give C1 with L1:[a,d] and L2:[b], and C2 with L1:[c], so there is one
            // course entry per course ID.
            val trackingMap = trackingList.groupBy { it.courseID }
            if (!trackingMap.isNullOrEmpty()) {
                // Empty when every unsynced row is "new"; then nothing is shown or sent.
                Toast.makeText(context, "Syncing Data...", Toast.LENGTH_LONG).show()
                val mainData = ArrayList<StatusResultModel>()
                val courseData = ArrayList<CourseData>()

                for (courseItem in trackingMap.entries) {

                    val lessonData = ArrayList<LessonData>()
                    // One entry per lesson of the course, each with its own chapters, in the order
                    // in which each lesson ID first appears.
                    for (lessonItem in courseItem.value.groupBy { it.lessonID }.values) {
                        val chapterData = ArrayList<ChapterData>()

                        for (chapterItem in lessonItem) {
                            val chapters = ChapterData()
                            chapters.contentId = chapterItem.libraryID
                            chapters.version = chapterItem.libraryVersion
                            chapters.type = chapterItem.type
                            chapters.status = chapterItem.status
                            chapters.modifiedOn = chapterItem.modifiedOn
                            chapters.sequence = chapterItem.chapterSequence
                            chapters.createdOn = chapterItem.createdOn
                            chapters.quizResult = chapterItem.quizResult
                            chapters.quizScore = chapterItem.quizMarks
                            // Every content item gets a quiz list, which stays empty for anything
                            // that is not a test.
                            val quizInputs = ArrayList<QuizDataModel>()
                            // Only rows typed "test", ignoring case, collect answers and can be
                            // queued for a lesson reset.
                            if(chapterItem.type.equals("test",true)) {

                                // A failed test, matched ignoring case, queues its lesson for
                                // resubmitFailedCourses. The same lesson can be queued more than
                                // once; ResubmitObserver removes the duplicates.
                                if(chapterItem.quizResult.equals("fail",true)) {
                                    val failChapters = CourseFailData()
                                    failChapters.mContentId = chapterItem.libraryID
                                    failChapters.mContentVersion = chapterItem.libraryVersion
                                    failChapters.mCourseId = chapterItem.courseID
                                    failChapters.mCourseVersion = chapterItem.courseVersion
                                    failChapters.mLessonId = chapterItem.lessonID
                                    failChapters.mLessonVersion = chapterItem.lessonVersion
                                    failCourseList.add(failChapters)
                                }
                                // Stored answers for this test and user are copied as question and
                                // option id pairs.
                                val resultsList = mDownloadingManager.quizResultDao().getQuizResults(
                                    chapterItem.libraryID, chapterItem.libraryVersion, chapterItem.userID,
                                    chapterItem.courseID, chapterItem.courseVersion, chapterItem.lessonID, chapterItem.lessonVersion
                                )
                                if(!resultsList.isNullOrEmpty()) {
                                    for (quizItem in resultsList) {
                                        val quizData = QuizDataModel().apply {
                                            this.optionId = quizItem.optionID
                                            this.questionId = quizItem.questionID
                                        }
                                        quizInputs.add(quizData)
                                    }
                                }
                            }
                            chapters.quiz = quizInputs

                            chapterData.add(chapters)

                        }

                        // Lesson fields come from the first row of the lesson's group.
                        val lessons = LessonData()
                        lessons.lessonId = lessonItem[0].lessonID
                        lessons.version = lessonItem[0].lessonVersion
                        lessons.sequence = lessonItem[0].lessonOrderSequence
                        lessons.contents = chapterData

                        lessonData.add(lessons)
                    }

                    val cData = CourseData()
                    // Course id and version are taken from the first row of the group.
                    cData.courseId = courseItem.value[0].courseID
                    cData.version = courseItem.value[0].courseVersion
                    cData.lessons = lessonData

                    courseData.add(cData)

                }

                val chapterResult = StatusResultModel()
                chapterResult.courses = courseData
                mainData.add(chapterResult)

                // The payload is built in any case but posted only when connected. Offline,
                // nothing here changes the rows' sync flag, so the next call picks them up again.
                if (NetworkUtils.isConnected(context)) {
                    // trackingList is handed over so that only the rows in this payload are
                    // flagged as synced on success.
                    mDownloadingManager.apiManager().saveUserProgress(ResubmitObserver(context,failCourseList,trackingList), mainData)

                }
            }
        }
    }

    /**
     * Resets lessons of failed tests off the main thread. The list is emitted item by item on the
     * io scheduler into CourseFailObserver, which broadcasts a stop action when finished. The
     * toast is made on the calling thread before that work starts.
     */
    fun resubmitFailedCourses(
        context: Context, mDownloadingManager: DownloadingManager,
        mCourseList: List<CourseFailData>
    ) {

        Toast.makeText(context, "Clear Progress...", Toast.LENGTH_LONG).show()
        val courseList = Observable.fromIterable(mCourseList)
        courseList.subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())

            .subscribe(CourseFailObserver(context, mDownloadingManager))
    }


    /**
     * Resets a lesson after a failed test and tells the learner with a dialog; when offline it
     * does nothing at all. Stage reads and resets run synchronously on the calling UI thread,
     * between showing and dismissing the progress dialog. The rules match
     * CourseFailObserver.onNext. For test mode "start", every row of the lesson is reset, with the
     * first argument chosen by the sequence mode. Otherwise only the given content is reset, with
     * 1.
     */
    fun clearLessonProgress(
        mContext: AppCompatActivity, mDownloadingManager: DownloadingManager, contentId: String,
        contentVersion: String, courseId: String, courseVersion: String,
        mLessonID: String, mLessonVersion: String
    ) {

        if (NetworkUtils.isConnected(mContext)) {

            val progress = AppUtils.createProgressDialog(mContext)
            progress.setMessage("Clear Progress")
            progress.show()

            // Example for "test_restricted" with rows video, quiz, test: 1, 0, 0; with a single
            // row: 1. For "order": 1 on the first row and 0 on the rest.
            val chapterList = mDownloadingManager.stagesDao().getLessonStages(courseId,courseVersion,mLessonID,mLessonVersion)
            if (!chapterList.isNullOrEmpty()) {
                val lessonSequence = chapterList[0].lessonSequence
                // Both modes come from the first row; "start" ignores case, while the when matches
                // sequence names exactly.
                if (chapterList[0].testSequence.equals("start", true)) {
                    for (i in 0 until chapterList.size) {
                        when (lessonSequence) {
                            "order" -> {
                                if (i == 0)
                                    mDownloadingManager.stagesDao()
                                        .resetContentStatus(
                                            1, "new", chapterList[i].libraryID, chapterList[i].libraryVersion,
                                            chapterList[i].courseID, chapterList[i].courseVersion, chapterList[i].lessonID, chapterList[i].lessonVersion
                                        )
                                else
                                    mDownloadingManager.stagesDao()
                                        .resetContentStatus(
                                            0, "new", chapterList[i].libraryID, chapterList[i].libraryVersion,
                                            chapterList[i].courseID, chapterList[i].courseVersion, chapterList[i].lessonID, chapterList[i].lessonVersion
                                        )
                            }

                            "test_restricted" -> {

                                if (chapterList.size == 1)
                                    mDownloadingManager.stagesDao()
                                        .resetContentStatus(
                                            1, "new", chapterList[i].libraryID, chapterList[i].libraryVersion,
                                            chapterList[i].courseID, chapterList[i].courseVersion, chapterList[i].lessonID, chapterList[i].lessonVersion
                                        )
                                else if (chapterList[i].type.toLowerCase() == "quiz" || chapterList[i].type.toLowerCase() == "test")
                                    mDownloadingManager.stagesDao()
                                        .resetContentStatus(
                                            0, "new", chapterList[i].libraryID, chapterList[i].libraryVersion,
                                            chapterList[i].courseID, chapterList[i].courseVersion, chapterList[i].lessonID, chapterList[i].lessonVersion
                                        )
                                else
                                    mDownloadingManager.stagesDao()
                                        .resetContentStatus(
                                            1, "new", chapterList[i].libraryID, chapterList[i].libraryVersion,
                                            chapterList[i].courseID, chapterList[i].courseVersion, chapterList[i].lessonID, chapterList[i].lessonVersion
                                        )

                            }

                            else ->
                                mDownloadingManager.stagesDao()
                                    .resetContentStatus(
                                        1, "new", chapterList[i].libraryID, chapterList[i].libraryVersion,
                                        chapterList[i].courseID, chapterList[i].courseVersion, chapterList[i].lessonID, chapterList[i].lessonVersion
                                    )
                        }
                    }
                } else {
                    // This fallback resets only the content passed in, not the lesson's other
                    // rows.
                    mDownloadingManager.stagesDao()
                        .resetContentStatus(
                            1, "new", contentId, contentVersion,
                            courseId, courseVersion, mLessonID, mLessonVersion
                        )
                }
            }
            // The progress dialog closes and the reset notice appears even when no lesson rows
            // were found.
            progress.dismiss()
            showResetDialog(mContext)
        }
    }

    /**
     * Shows the reset notice as a CustomDialogFragment laid out from dialog_delete and filled in
     * by ResetAlertBinder, with outside touches set not to cancel it.
     */
    fun showResetDialog(activity: AppCompatActivity) {
        val builder = CustomDialogFragment.Builder(activity, ResetAlertBinder)
        builder.setCanceledOnTouchOutside(false)
        builder.setLayoutResId(R.layout.dialog_delete)
        CustomDialogFragment.newInstance(builder)
            .show(activity.supportFragmentManager, "")
    }


}
