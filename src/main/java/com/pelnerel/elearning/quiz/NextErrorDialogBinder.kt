/*
 * Turns the delete-dialog layout into a one-button error prompt asking the user to select an
 * option, with OK wired to close the dialog.
 */
package com.pelnerel.elearning.quiz

import android.app.Dialog
import android.view.View
import androidx.databinding.DataBindingUtil
import com.pelnerel.elearning.bindings.DialogDeleteBinding
import com.pelnerel.elearning.util.CustomDialogFragment

object NextErrorDialogBinder : CustomDialogFragment.ViewCreatedListener {
    override fun onDialogViewCreated(dialog: Dialog, view: View) {

        val binding = DataBindingUtil.bind<DialogDeleteBinding>(view)!!
        binding.firstText.text = "Error"
        binding.secondText.text = "You have to select one of the option."
        // Hiding cancel and yes leaves OK, made visible below, as the only action.
        binding.cancelText.visibility = View.GONE
        binding.yesText.visibility = View.GONE

        binding.okText.visibility = View.VISIBLE
        binding.okText.setOnClickListener(NextErrorDismissListener(dialog))
    }

    class NextErrorDismissListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(view: View) {
            // An Exception thrown by dismiss is printed and swallowed rather than propagated out
            // of the click handler.
            try {
                dialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
