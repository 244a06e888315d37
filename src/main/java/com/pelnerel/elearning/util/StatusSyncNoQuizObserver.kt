/*
 * Handles the reply to saveAndSendStatus for one content item, and both outcomes first dismiss the
 * progress dialog. On a successful response, the row is flagged as synced and the completion
 * listeners are told whether the lesson is complete, with null counting as false. On a failed
 * response or an error, only a long toast is shown, no listener is called, and the row keeps its
 * sync state.
 */
package com.pelnerel.elearning.util

import android.app.ProgressDialog
import androidx.appcompat.app.AppCompatActivity
import com.pelnerel.elearning.downloadexecution.DownloadingManager
import com.pelnerel.elearning.model.StatusResultResponse
import com.pelnerel.elearning.util.CompletionListener
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import retrofit2.HttpException

class StatusSyncNoQuizObserver(
    private val progress: ProgressDialog, private val mContext: AppCompatActivity,
    private val mDownloadingManager: DownloadingManager, private val mContentID: String,
    private val mContentVersion: String, private val mUserId: String,
    private val mCourseId: String, private val mCourseVersion: String,
    private val mLessonID: String, private val mLessonVersion: String,
    private val mCompletionListener: CompletionListener?,
    private val mIsLessonCompleted: Boolean?,
    private val mCompletionListenerKotlin: ((Boolean) -> Unit)?
) : SingleObserver<StatusResultResponse>{

    /**
     * The Disposable goes to a no-op, so the request cannot be cancelled from here.
     */
    override fun onSubscribe(d: Disposable) {
        ProgressSyncHelper.ignoreDisposable(d)
    }

    override fun onSuccess(result: StatusResultResponse) {
        progress.dismiss()
        if (ProgressSyncHelper.showResponseMessageOnUi(mContext, result.responseType, result.message)) {
            mDownloadingManager.stagesDao()
                .updateSyncStatus(true, mContentID, mContentVersion, mUserId, mCourseId, mCourseVersion, mLessonID, mLessonVersion)

            mCompletionListener?.completed(mIsLessonCompleted ?: false)
            if (mCompletionListenerKotlin != null) mCompletionListenerKotlin(
                mIsLessonCompleted ?: false
            )
        } else {
            MsgUtils.showToast(mContext, 1, result.message, MsgUtils.ToastLength.LONG)
        }
    }

    override fun onError(e: Throwable) {
        progress.dismiss()
        var errorMsg: String? = e.message
        // A 401 is reported as an expired token; other errors show the exception message.
        if (e is HttpException) {
            if (e.code() == 401) {
                errorMsg = "Please login again.Token has expired."
            }
        }
        MsgUtils.showToast(mContext, 1, errorMsg, MsgUtils.ToastLength.LONG)

    }
}
