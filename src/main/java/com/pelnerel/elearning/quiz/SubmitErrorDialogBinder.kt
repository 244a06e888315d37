package com.pelnerel.elearning.quiz

import android.app.Dialog
import android.view.View
import androidx.databinding.DataBindingUtil
import com.pelnerel.elearning.util.CustomDialogFragment

/**
 * Same message and layout as the Next error, but raised from Submit, which stops submitQuiz from
 * running.
 */
object SubmitErrorDialogBinder : CustomDialogFragment.ViewCreatedListener {
    override fun onDialogViewCreated(dialog: Dialog, view: View) {
        val q = DataBindingUtil.bind<com.pelnerel.elearning.bindings.DialogDeleteBinding>(view)!!
        q.firstText.text = "Error"
        q.secondText.text = "You have to select one of the option."
        q.cancelText.visibility = View.GONE
        q.yesText.visibility = View.GONE

        q.okText.visibility = View.VISIBLE
        q.okText.setOnClickListener(SubmitErrorDismissListener(dialog))
    }

    /**
     * Any failure while dismissing is printed, so the click never crashes.
     */
    class SubmitErrorDismissListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(view: View) {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
