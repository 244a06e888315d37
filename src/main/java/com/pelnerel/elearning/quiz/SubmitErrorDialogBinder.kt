/*
 * Sets up the delete-dialog layout as a one-button prompt with the same error texts as
 * NextErrorDialogBinder, closing the dialog when OK is tapped.
 */
package com.pelnerel.elearning.quiz

import android.app.Dialog
import android.view.View
import androidx.databinding.DataBindingUtil
import com.pelnerel.elearning.util.CustomDialogFragment

object SubmitErrorDialogBinder : CustomDialogFragment.ViewCreatedListener {
    override fun onDialogViewCreated(dialog: Dialog, view: View) {
        // The `!!` throws a NullPointerException if bind returns null for this view.
        val binding = DataBindingUtil.bind<com.pelnerel.elearning.bindings.DialogDeleteBinding>(view)!!
        binding.firstText.text = "Error"
        binding.secondText.text = "You have to select one of the option."
        binding.cancelText.visibility = View.GONE
        binding.yesText.visibility = View.GONE

        binding.okText.visibility = View.VISIBLE
        binding.okText.setOnClickListener(SubmitErrorDismissListener(dialog))
    }

    /**
     * Keeps the dialog it closes; an Exception from dismiss is printed, not thrown.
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
