/*
 * Base RxJava observer that turns server result codes and failures into toasts on the observer's
 * activity. Subclasses pass a response's code and message to isDataAbleToRead and read the data
 * only when it returns true.
 */
package com.pelnerel.elearning.network;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnerel.elearning.exceptionlogger.AppBasedException;
import com.pelnerel.elearning.util.MsgUtils;

import io.reactivex.SingleObserver;

/**
 * mAppCompatActivity is package-private, so the observers of other packages (the sync service, the
 * course presenter) leave it null: their messages are then not toasted.
 */
public abstract class ResponseObserver<T> implements SingleObserver<T> {

    AppCompatActivity mAppCompatActivity;

    /**
     * True only for code 0. Any other code, including unknown ones that toResponseType maps to
     * FAIL, toasts msg on the UI thread and returns false.
     */
    public boolean isDataAbleToRead(int resultCode, String msg) {
        if (NetworkCallManager.toResponseType(resultCode) == NetworkCallManager.ResponseType.SUCCESS) {
            return true;
        } else {
            if (mAppCompatActivity != null) {
                mAppCompatActivity.runOnUiThread(() ->
                        MsgUtils.showToast(mAppCompatActivity, 1, msg, MsgUtils.ToastLength.LONG));
            }
            return false;
        }
    }

    @Override
    public void onError(Throwable e) {
        new AppBasedException(e).printStackTrace();
        // showToast returns at once when mAppCompatActivity is null, so no toast appears then.
        MsgUtils.showToast(mAppCompatActivity, 1, e.getMessage(), MsgUtils.ToastLength.LONG);

    }


    @Override
    public void onSuccess(T data) {
        // A null result toasts Network error; a non-null one does nothing here.
        if (data == null && mAppCompatActivity != null) {
            mAppCompatActivity.runOnUiThread(() ->
                    MsgUtils.showToast(mAppCompatActivity, 1, "Network error", MsgUtils.ToastLength.LONG));
        }
    }
}
