/*
 * Handles the reply to saveAndSendQuizStatus for one quiz or test item, and both outcomes first
 * dismiss the progress dialog. On a successful response, the row is flagged as synced and a "fail"
 * result clears the lesson's progress and shows the reset notice. Only then are the completion
 * listeners called with the lesson-complete flag, null counting as false. On a failed response or
 * an error, only a long toast appears and no listener runs.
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

class StatusSyncObserver(
    private val progress: ProgressDialog, private val mContext: AppCompatActivity,
    private val mDownloadingManager: DownloadingManager, private val mContentID: String,
    private val mContentVersion: String, private val mUserId: String,
    private val mCourseId: String, private val mCourseVersion: String,
    private val mLessonID: String, private val mLessonVersion: String,
    private val mQuizResult: String?, private val mCompletionListener: CompletionListener?,
    private val mIsLessonCompleted: Boolean?,
    private val mCompletionListenerKotlin: ((Boolean) -> Unit)?
) : SingleObserver<StatusResultResponse>{

    override fun onSubscribe(d: Disposable) {
        ProgressSyncHelper.ignoreDisposable(d)
    }

    override fun onSuccess(result: StatusResultResponse) {
        progress.dismiss()
        if (ProgressSyncHelper.showResponseMessageOnUi(mContext, result.responseType, result.message)) {
            mDownloadingManager.stagesDao()
                .updateSyncStatus(true, mContentID, mContentVersion, mUserId, mCourseId, mCourseVersion, mLessonID, mLessonVersion)
            // This is an exact, case-sensitive match, and a null result never matches, so passes
            // go straight to the listeners. clearLessonProgress runs synchronously here and does
            // nothing when offline.
            if(mQuizResult.equals("fail")){
                ProgressSyncHelper.clearLessonProgress(
                    mContext, mDownloadingManager, mContentID, mContentVersion, mCourseId, mCourseVersion,
                    mLessonID, mLessonVersion
                )
            }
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
        if (e is HttpException) {
            // A 401 is reported as an expired token.
            if (e.code() == 401) {
                errorMsg = "Please login again.Token has expired."
            }
        }
        MsgUtils.showToast(mContext, 1, errorMsg, MsgUtils.ToastLength.LONG)

    }
}
