package com.pelnerel.elearning.quiz

import android.app.Dialog
import android.view.View
import androidx.databinding.DataBindingUtil
import com.pelnerel.elearning.bindings.DialogDeleteBinding
import com.pelnerel.elearning.util.CustomDialogFragment

/**
 * Error shown when Next is pressed with nothing selected on a mandatory question. It reuses the
 * delete-dialog layout with only the OK button visible.
 */
object NextErrorDialogBinder : CustomDialogFragment.ViewCreatedListener {
    override fun onDialogViewCreated(dialog: Dialog, view: View) {

        val q = DataBindingUtil.bind<DialogDeleteBinding>(view)!!
        q.firstText.text = "Error"
        q.secondText.text = "You have to select one of the option."
        q.cancelText.visibility = View.GONE
        q.yesText.visibility = View.GONE

        q.okText.visibility = View.VISIBLE
        q.okText.setOnClickListener(NextErrorDismissListener(dialog))
    }

    /**
     * Any failure while dismissing is printed, so the click never crashes.
     */
    class NextErrorDismissListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(view: View) {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
