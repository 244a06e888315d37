/*
 * Shows a short MsgUtils toast when run; showResponseMessageOnUi posts it to the UI thread.
 */
package com.pelnerel.elearning.util

import androidx.appcompat.app.AppCompatActivity

internal class ToastRunnable(private val activity: AppCompatActivity, private val message: String?) : Runnable {

    override fun run() {
        MsgUtils.showToast(activity, 1, message, MsgUtils.ToastLength.SHORT)
    }
}
