/*
 * Resets stored lesson progress after failed tests. It is the RxJava observer that
 * ProgressSyncHelper.resubmitFailedCourses feeds, one CourseFailData per failed test, on the io
 * scheduler. For each item, onNext reads every stage row of that item's lesson from stagesDao and
 * sets their status back to "new". The lesson's sequence mode decides, row by row, whether the
 * first resetContentStatus argument is 1 or 0. After the whole list is delivered, onComplete sends
 * a local stop-service broadcast.
 */
package com.pelnerel.elearning.util

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnerel.elearning.downloadexecution.DownloadingManager
import com.pelnerel.elearning.exceptionlogger.AppBasedException
import com.pelnerel.elearning.model.CourseFailData
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class CourseFailObserver(private val context: Context,
                         private val downloadingManager: DownloadingManager
) : Observer<CourseFailData> {

    /**
     * Runs once after the last item, or at once for an empty list. The broadcast reaches only
     * receivers registered with LocalBroadcastManager in this process.
     */
    override fun onComplete() {

        val stopIntent = Intent("com.pelnerel.elearning.util.constant.ACTION_STOP_SERVICE")
        LocalBroadcastManager.getInstance(context).sendBroadcast(stopIntent)

    }

    /**
     * The Disposable is dropped, so nothing here can cancel the stream once it has started.
     */
    override fun onSubscribe(d: Disposable) {}

    /**
     * Example: an "order" lesson with three rows passes 1 for row 0 and 0 for rows 1 and 2. The
     * same rows under "test_restricted", typed video, quiz and test, pass 1, 0, 0. Any other mode
     * passes 1 for every row.
     */
    override fun onNext(value: CourseFailData) {

        val chapterList = downloadingManager.stagesDao().getLessonStages(value.mCourseId,value.mCourseVersion,value.mLessonId,value.mLessonVersion)
        if (!chapterList.isNullOrEmpty()) {
            val lessonSequence = chapterList[0].lessonSequence
            // Both modes are read from the first row only and apply to the whole lesson. "start"
            // is compared ignoring case, while the mode names in the when below must match
            // exactly.
            if (chapterList[0].testSequence.equals("start", true)) {
                for (i in 0 until chapterList.size) {
                    when (lessonSequence) {
                        "order" -> {
                            if (i == 0)
                                downloadingManager.stagesDao()
                                    .resetContentStatus(
                                        1, "new", chapterList[i].libraryID, chapterList[i].libraryVersion,
                                        chapterList[i].courseID, chapterList[i].courseVersion, chapterList[i].lessonID, chapterList[i].lessonVersion
                                    )
                            else
                                downloadingManager.stagesDao()
                                    .resetContentStatus(
                                        0, "new", chapterList[i].libraryID, chapterList[i].libraryVersion,
                                        chapterList[i].courseID, chapterList[i].courseVersion, chapterList[i].lessonID, chapterList[i].lessonVersion
                                    )
                        }

                        "test_restricted" -> {

                            // A lesson with a single row gets 1 whatever its type.
                            if (chapterList.size == 1)
                                downloadingManager.stagesDao()
                                    .resetContentStatus(
                                        1, "new", chapterList[i].libraryID, chapterList[i].libraryVersion,
                                        chapterList[i].courseID, chapterList[i].courseVersion, chapterList[i].lessonID, chapterList[i].lessonVersion
                                    )
                            else if (chapterList[i].type.toLowerCase() == "quiz" || chapterList[i].type.toLowerCase() == "test")
                                downloadingManager.stagesDao()
                                    .resetContentStatus(
                                        0, "new", chapterList[i].libraryID, chapterList[i].libraryVersion,
                                        chapterList[i].courseID, chapterList[i].courseVersion, chapterList[i].lessonID, chapterList[i].lessonVersion
                                    )
                            else
                                downloadingManager.stagesDao()
                                    .resetContentStatus(
                                        1, "new", chapterList[i].libraryID, chapterList[i].libraryVersion,
                                        chapterList[i].courseID, chapterList[i].courseVersion, chapterList[i].lessonID, chapterList[i].lessonVersion
                                    )

                        }

                        else ->
                            downloadingManager.stagesDao()
                                .resetContentStatus(
                                    1, "new", chapterList[i].libraryID, chapterList[i].libraryVersion,
                                    chapterList[i].courseID, chapterList[i].courseVersion, chapterList[i].lessonID, chapterList[i].lessonVersion
                                )
                    }
                }
            } else {
                // Any other test mode resets only the failed content itself, using the ids carried
                // in the CourseFailData.
                downloadingManager.stagesDao()
                    .resetContentStatus(
                        1, "new", value.mContentId, value.mContentVersion,
                        value.mCourseId, value.mCourseVersion, value.mLessonId, value.mLessonVersion
                    )
            }
        }
    }

    /**
     * Errors are only printed, and onComplete does not run after onError, so no stop broadcast is
     * sent.
     */
    override fun onError(e: Throwable) {
        AppBasedException(e).printStackTrace()

    }
}
