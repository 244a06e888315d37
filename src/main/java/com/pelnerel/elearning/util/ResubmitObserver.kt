/*
 * Handles the server reply to the batched sync from syncPendingStatus. On success it flags each
 * row that was sent as synced. It then passes the failed-test lessons, with duplicates removed, to
 * resubmitFailedCourses for a reset. On a failed response or an error it only shows a toast,
 * leaving every row unsynced so the next sync sends it again.
 */
package com.pelnerel.elearning.util

import android.content.Context
import android.widget.Toast
import com.pelnerel.elearning.ApplicationManager
import com.pelnerel.elearning.model.CourseFailData
import com.pelnerel.elearning.model.StagesData
import com.pelnerel.elearning.model.StatusResultResponse
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import retrofit2.HttpException

class ResubmitObserver(
    private val context: Context,
    private var mCourseList : List<CourseFailData>?,
    private val mSentRows: List<StagesData>
) : SingleObserver<StatusResultResponse> {

    override fun onSubscribe(d: Disposable) {
        ProgressSyncHelper.ignoreDisposable(d)
    }

    override fun onSuccess(result: StatusResultResponse) {

        val isProceed = ProgressSyncHelper.checkResponseToast(context, result.responseType, result.message)
        if (isProceed) {
            val applicationManager = ApplicationManager.get(context)
            val mDownloadingManager = applicationManager.downloadingManager
            // Marks only the rows that were sent, so rows written after the payload was built
            // wait for the next sync.
            for (row in mSentRows) {
                mDownloadingManager.stagesDao().updateSyncStatus(true, row.libraryID, row.libraryVersion, row.userID,
                    row.courseID, row.courseVersion, row.lessonID, row.lessonVersion)
            }
            if (!mCourseList.isNullOrEmpty()) {

                // Duplicates are dropped as CourseFailData's equals and hashCode judge them,
                // keeping first-seen order.
                val processed = HashSet<CourseFailData>()
                val unique = ArrayList<CourseFailData>()

                for (remainingCouse in mCourseList!!) {
                    if (processed.add(remainingCouse)) {
                        unique.add(remainingCouse)
                    }
                }

                ProgressSyncHelper.resubmitFailedCourses(context, mDownloadingManager, unique)
            }
        } else {
            Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onError(e: Throwable) {
        var errorMsg = e.message
        // A 401 is reported as an expired token asking the user to log in again; any other error
        // shows the exception's message, which may be null.
        if (e is HttpException) {
            if (e.code() == 401) {
                errorMsg = "Please login again.Token has expired."
            }
        }
        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show()
    }
}
